/*
 * Binary search over a Vector kept sorted by the subclass's compare, which returns a byte below,
 * at or above zero. findIndex returns the matching index, or the position where the key would be
 * inserted, and records a match in found.
 */
package unnamed;

import java.util.Vector;

public abstract class BinarySearch {
    private Vector values;
    private boolean found = false;

    public BinarySearch(Vector values) {
        this.values = values;
    }

    public int findIndex(Object key) {
        found = false;
        int low = 0;
        int high = values.size() - 1;
        if (high == -1) {
            return 0;
        }
        while (low <= high) {
            int mid = low + (high - low) / 2;
            byte cmp = compare(values.elementAt(mid), key);
            if (cmp == 0) {
                found = true;
                return mid;
            } else {
                if (cmp < 0) {
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
            // When the range narrows, one more compare picks the insertion point; for example,
            // [10,20,30] with key 25 ends at index 2.
            if (low >= high) {
                if (high == low) {
                    mid = low;
                }
                byte cmp2 = compare(values.elementAt(mid), key);
                if (cmp2 == 0) {
                    found = true;
                }
                return cmp2 == -1 ? mid + 1 : mid;
            }
        }
        return 0;
    }

    public abstract byte compare(Object element, Object key);
}
