/**
 * The Swing front end's window as its listeners see it: update redraws what it shows, refresh
 * reloads it from its lists.
 */
interface Controller {

    /**
     * Redraws only; refresh is the call that reloads from the lists.
     */
    void update();

    void refresh();
}
