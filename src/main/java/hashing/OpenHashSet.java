/*
 * Keeps distinct objects in a power-of-two array using linear probing: add and remove mask spread
 * hashes to a home slot and step forward until a match or an empty slot. Reaching threshold makes
 * add double the array via resize; removal shifts later entries back so probe chains stay
 * unbroken.
 */
package hashing;

public final class OpenHashSet {
    // 乘以黄金分割常数并混合高位，打散哈希值
    static int spread(int h) {
        h *= 0x9e3779b9;
        return h ^ (h >>> 16);
    }

    public boolean add(Object o) {
        Object[] tab = table;
        int mask = this.mask;
        int i = spread(o.hashCode()) & mask;
        Object e = tab[i];
        if (e != null) {
            if (e.equals(o)) return false;
            while (true) {
                // Probing ends only at an empty slot, so the table must never fill completely.
                i = (i + 1) & mask;
                Object e2 = tab[i];
                if (e2 == null) break;
                if (e2.equals(o)) return false;
            }
        }
        tab[i] = o;
        // With the defaults, capacity 16 gives threshold 12, so the twelfth add grows the table to
        // 32 with threshold 24.
        if (++size >= threshold) {
            resize();
        }
        return true;
    }

    public Object[] getTable() {
        return table;
    }

    /**
     * 将数组扩容为两倍并重新散列所有元素
     */
    void resize() {
        Object[] oldTab = table;
        int newCapacity = oldTab.length << 1;
        int newMask = newCapacity - 1;
        Object[] newTab = new Object[newCapacity];

        int j = oldTab.length;
        // Walks the old array backward, skipping empty slots, until size elements have been moved.
        for (int n = size; n != 0; n--) {
            do {
                j--;
            } while (oldTab[j] == null);

            int i = spread(oldTab[j].hashCode()) & newMask;
            if (newTab[i] != null) {
                do {
                    i = (i + 1) & newMask;
                } while (newTab[i] != null);
            }
            newTab[i] = oldTab[j];
        }

        mask = newMask;
        threshold = (int) (newCapacity * loadFactor);
        table = newTab;
    }

    public boolean remove(Object o) {
        Object[] tab = table;
        int mask = this.mask;
        int i = spread(o.hashCode()) & mask;
        Object e = tab[i];
        if (e == null) return false;
        if (e.equals(o)) return shiftBack(i, tab, mask);
        while (true) {
            i = (i + 1) & mask;
            e = tab[i];
            if (e == null) return false;
            if (e.equals(o)) return shiftBack(i, tab, mask);
        }
    }

    /**
     * 删除元素
     */
    boolean shiftBack(int i, Object[] tab, int mask) {
        size--;
        int p = i;
        do {
            Object o = tab[p = (p + 1) & mask];
            if (o == null) break;
            // 理想位置不在(i, p]区间内的元素可前移到空位i
            int k = spread(o.hashCode()) & mask;
            // Checks whether k lies outside the cyclic range (i, p]; e.g. mask 7, i 6, p 1, k 5
            // gives 6 >= 5 and 5 > 1, so the entry moves.
            if (i <= p ? (i >= k || k > p) : (i >= k && k > p)) {
                tab[i] = o;
                i = p;
            }
        } while (true);

        // The last vacated slot becomes the new gap.
        tab[i] = null;
        return true;
    }

    public OpenHashSet(int initialCapacity, float loadFactor) {
        this.loadFactor = loadFactor;
        int cap = HashSizes.tableSizeFor(initialCapacity);
        mask = cap - 1;
        threshold = (int) (loadFactor * cap);
        table = new Object[cap];
    }

    public OpenHashSet() {
        this(16, 0.75f);
    }

    int size;
    final float loadFactor;
    Object[] table;
    int mask;
    int threshold;

}
