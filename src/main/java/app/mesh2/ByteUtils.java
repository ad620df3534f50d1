/*
 * Static helpers that pack and unpack integers of zero to four (int) or eight (long) bytes in
 * either byte order, reverse or copy byte ranges, and render bytes as hex. A reader and a writer
 * given the same flag undo each other: writeInt(v, t, 0, n, f) followed by readIntFromBytes(t, 0,
 * n, f) returns the low n bytes of v.
 */
package app.mesh2;

public final class ByteUtils {

    public static int readIntFromBytes(byte[] data, int begin, int length, boolean bigEndian) {
        if (length < 0 | length > 4) {
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        }

        int result = 0;
        // With bigEndian true the byte at the highest index lands in the top position, so {0x12,
        // 0x34} with length 2 reads as 0x3412; with false it reads as 0x1234. Length 0 makes shift
        // -8, but neither loop runs and 0 is returned.
        int shift = 8 * (length - 1);
        if (bigEndian) {
            for (int i = begin + length - 1; i >= begin; i--) {
                // The & 0xFF mask stops a negative byte from sign-extending over the bits already
                // set; at length 4 the result itself may still be negative.
                result |= ((data[i] & 0xFF) << shift);
                shift -= 8;
            }
        } else {
            for (int i = begin; i < begin + length; i++) {
                result |= ((data[i] & 0xFF) << shift);
                shift -= 8;
            }
        }
        return result;
    }

    public static long readLong(byte[] data, int begin, int length, boolean bigEndian) {
        if (length > 8 | length < 0) {
            throw new IndexOutOfBoundsException("Length must be between 0 and 8");
        }
        int shift = 8 * (length - 1);
        long result = 0;
        if (bigEndian) {
            for (int i = begin + length - 1; i >= begin; i--) {
                // 0xFFL keeps the shift in long arithmetic, so shifts of 32 to 56 reach the upper
                // half instead of wrapping as an int shift would.
                result |= ((data[i] & 0xFFL) << shift);
                shift -= 8;
            }
        } else {
            for (int i = begin; i < begin + length; i++) {
                result |= ((data[i] & 0xFFL) << shift);
                shift -= 8;
            }
        }
        return result;
    }

    public static void writeInt(int data, byte[] target, int offset,
                                int size, boolean bigEndian) {
        if (size < 0 | size > 4) {
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        }
        if (bigEndian) {
            // True writes the least significant byte first: 0x1234 with size 2 gives {0x34, 0x12},
            // and false gives {0x12, 0x34}.
            for (int i = 0, shift = 0; i <= size-1; shift += 8, i++) {
                target[i + offset] = (byte) ((0xFF << shift & data) >> shift);
            }
        } else {
            for (int i = 0, shift = 8 * (size-1); i < size; shift -= 8, i++) {
                target[i + offset] = (byte) ((0xFF << shift & data) >> shift);
            }
        }
    }

    public static void writeLong(long data, byte[] target, int offset,
                                 int size, boolean bigEndian) {
        if (size < 0 | size > 8) {
            throw new IndexOutOfBoundsException("Length must be between 0 and 8");
        }
        if (bigEndian) {
            for (int i = 0, shift = 0; i <= size-1; shift += 8, i++) {
                target[i + offset] = (byte) (int) ((0xFFL << shift & data) >> shift);
            }
        } else {
            for (int i = 0, shift = 8 * (size-1); i < size; shift -= 8, i++) {
                target[i + offset] = (byte) (int) ((0xFFL << shift & data) >> shift);
            }
        }
    }

    public static void reverse(byte[] array) {
        if (array == null) return;
        int i = 0;
        int j = array.length - 1;
        byte t;
        while (j > i) {
            t = array[j];
            array[j] = array[i];
            array[i] = t;
            i++;
            j--;
        }
    }

    static long toLong(int msb, int lsb) {
        // The lsb half is masked to 32 bits so its sign cannot spill into the high word: toLong(1,
        // -1) is 0x00000001FFFFFFFF.
        return (((long)(int)msb << 32)
                | ((long)(int)lsb & 0xFFFFFFFFL));
    }

    public static void copyBytes(byte[] src, int begin, byte[] target, int offset, int length, boolean reverse) {
        if (reverse) {
            int j = 0;
            // Fills target from offset forward while walking src from its last byte back to begin.
            for (int i = begin + length - 1; i >= begin; i--, j++) {
                target[offset + j] = src[i];
            }
        } else {
            System.arraycopy(src, begin, target, offset, length);
        }
    }

    static byte[] reversed(byte[] input) {
        byte[] result = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            result[i] = input[input.length-i-1];
        }
        return result;
    }

    public static String toHexString(byte[] bytes){
        if (bytes == null)
            return "null";
        String s = "";
        for (byte b : bytes)
            s += String.format("%02x ", b);
        return s;
    }

    public static byte[] copyOfRange(byte[] source, int start, int length, boolean reverse) {
        byte[] result = new byte[length];
        System.arraycopy(source, start, result, 0, length);
        // Reversal runs on the fresh copy, so source keeps its order.
        if (reverse) reverse(result);
        return result;
    }
}
