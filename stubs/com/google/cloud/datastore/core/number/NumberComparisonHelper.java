// Stand-in for NumberComparisonHelper (Datastore core): Firestore's ordering of doubles and longs.
package com.google.cloud.datastore.core.number;

public final class NumberComparisonHelper {

    /** NaN sorts before every number and equals NaN; -0.0 equals 0.0. */
    public static int firestoreCompareDoubles(double left, double right) {
        if (left < right) {
            return -1;
        }
        if (left > right) {
            return 1;
        }
        if (left == right) {
            return 0;
        }
        return Double.isNaN(right) ? (Double.isNaN(left) ? 0 : 1) : -1;
    }

    public static int compareLongs(long left, long right) {
        return Long.compare(left, right);
    }

    /** Compares by exact value: no long is rounded to a double. */
    public static int compareMixed(double left, long right) {
        if (Double.isNaN(left) || left < -0x1p63) {
            return -1;
        }
        if (left >= 0x1p63) {
            return 1;
        }
        int cmp = compareLongs((long) left, right);
        // Equal integer parts: right is then exact as a double, and the fraction decides.
        return cmp != 0 ? cmp : firestoreCompareDoubles(left, (double) right);
    }
}
