/**
 * Callback that receives progress reported as a percentage.
 */
interface Borderable {
    public void onProgress(int percent);
}
