/*
 * Sorts Ranked items in place into ascending compareTo order by insertion sort, for both arrays
 * and Vectors.
 */
package unnamed;

import java.util.Vector;

public final class SortUtil {
    private SortUtil() {
    }

    public static void sortArray(Ranked[] arr) {
        for (int i = 1; i < arr.length; i++) {
            Ranked temp = arr[i];
            int j;
            // The strict < 0 test stops at equal items, so equal elements keep their original
            // order.
            for (j = i; j > 0 && temp.compareTo(arr[j - 1]) < 0; j--) {
                arr[j] = arr[j - 1];
            }
            arr[j] = temp;
        }
    }

    public static void sortVector(Vector vec) {
        int size = vec.size();
        for (int i = 1; i < size; i++) {
            Ranked temp = (Ranked) vec.elementAt(i);
            int j;
            for (j = i; j > 0; j--) {
                Ranked other = (Ranked) vec.elementAt(j - 1);
                // Same stable rule as sortArray: the shift stops at the first element that is not
                // greater than temp.
                if (temp.compareTo(other) >= 0) {
                    break;
                }
                vec.setElementAt(other, j);
            }
            vec.setElementAt(temp, j);
        }
    }
}
