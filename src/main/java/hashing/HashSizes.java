/*
 * Rounds capacities up to powers of two, e.g. 17 becomes 32.
 */
package hashing;

public abstract class HashSizes {

    /**
     * 返回不小于capacity的最小的2的幂
     */
    public static int tableSizeFor(int capacity) {
        return 1 << (32 - Integer.numberOfLeadingZeros(capacity - 1));
    }
}
