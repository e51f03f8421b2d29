/*
 * Comparator that returns 0 for every pair, so all elements compare as equal.
 */
package common;

import java.util.Comparator;

class AlphabeticComparator1 implements Comparator {

    public int compare(Object o1, Object o2) {
        return 0;
    }
}
