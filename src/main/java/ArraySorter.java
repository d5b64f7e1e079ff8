/**
 * Sorts an object array in place with a stable top-down merge sort, ordering elements through the
 * subclass's index-based compare. sort parks the array and a same-sized scratch buffer in fields
 * for sortRange and merge, then clears them, so one instance can run only one sort at a time.
 */
public abstract class ArraySorter {
    protected Object data[];
    protected Object buffer[];

    public abstract int compare(int i, int j);

    protected void merge(int i, int j, int k) {
        int l = i;
        int i1 = i;
        int j1 = j + 1;
        for (; i1 <= j && j1 <= k; ) {
            // The right run wins only when strictly smaller, which keeps equal elements in their
            // input order.
            if (compare(j1, i1) < 0) {
                buffer[l++] = data[j1++];
                continue;
            }
            buffer[l++] = data[i1++];
        }

        if (i1 <= j) {
            for (; i1 <= j; )
                buffer[l++] = data[i1++];

        } else {
            for (; j1 <= k; )
                buffer[l++] = data[j1++];

        }
        for (int k1 = i; k1 <= k; k1++)
            data[k1] = buffer[k1];

    }

    protected void sortRange(int i, int j) {
        if (i != j) {
            int k = (i + j) / 2;
            sortRange(i, k);
            sortRange(k + 1, j);
            merge(i, k, j);
        }
    }

    public void sort(Object aobj[]) {
        if (aobj != null && aobj.length > 1) {
            int i = aobj.length;
            buffer = new Object[i];
            data = aobj;
            sortRange(0, i - 1);
            buffer = null;
            data = null;
        }
    }
}
