/*
 * Reads bit fields from a byte array taken as one big-endian number, with field positions counted
 * from the most significant end of a layout that is capacity bits wide.
 */
package app.syrotix.util;

import java.util.BitSet;

public class BitFieldReader extends BitSet {

    private BitSet bits;
    private static final String TAG = BitFieldReader.class.getSimpleName();
    private int totalBits;

    public BitFieldReader(byte[] bytes, int capacity) {
        final byte[] bytesReversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            bytesReversed[i] = bytes[bytes.length - i - 1];
        bits = BitSet.valueOf(bytesReversed);
        totalBits = capacity;
    }

    public long readBits(int startBit, int size) {
        try {
            // Leading zero bits shorten bits.length(), so that gap is added back; endBit works out
            // to totalBits minus startBit. Example: {0x12,0x34} with capacity 16 and readBits(4,4)
            // gives length 13, layoutSize 3 and endBit 12, and the slice [8,12) reads 2. Any
            // exception returns -1.
            int layoutSize = totalBits - bits.length();
            startBit -= layoutSize;// to exclude 0's in rear sections
            int endBit = bits.length() - startBit;
            long[] longs = bits.get(endBit - size, endBit).toLongArray();
            long realValue = 0;
            if (longs.length > 0)
                realValue = longs[0];
            return realValue;
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage());
            return -1;
        }
    }

    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bits.length(); i++) {
            if (i % 8 == 0) {
                s.append("\n");
            }
            s.append(bits.get(i) ? 1 : 0);
        }
        AppLog.debug(TAG, "Bitset After processing and reversing bits" + s.toString());
        return s.toString();
    }

    public int readInt(int firstBit, int lastBit) {
        return (int) readBits(firstBit, lastBit);
    }
}
