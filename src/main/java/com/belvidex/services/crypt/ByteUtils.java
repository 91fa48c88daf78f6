/*
 * Static helpers for byte arrays: zero-filling, packing narrow integers into wider ones,
 * big-endian conversion between ints, shorts and bytes, equality, unsigned ordering and a check
 * for text-like content. The only shared state is the zero buffer that fillRange copies from.
 */
package com.belvidex.services.crypt;

class ByteUtils {
    private static final int BUFFER_SIZE = 500;

    /**
     * Nothing writes to this array after it is allocated, so it stays all zeros. It is the source
     * of every fill, and all callers share it.
     */
    private static byte[] buffer = new byte[BUFFER_SIZE];

    /**
     * Prevent default constructor from being used.
     */
    private ByteUtils() {

    }

    /**
     * Fill an array with 0.
     */
    public static void fill(byte[] array) {
        fillRange(array, 0, array.length);
    }

    /**
     * Fill a range of an array with 0.
     * This method use the arraycopy vm to be efficient.
     */
    public static void fillRange(byte[] array, int begin, int len) {
        // Up to BUFFER_SIZE bytes come straight from the zero buffer. If begin + len runs past the
        // end of array, arraycopy throws IndexOutOfBoundsException.
        if (len <= BUFFER_SIZE) {
            System.arraycopy(buffer, 0, array, begin, len);
        } else {
            System.arraycopy(buffer, 0, array, begin, BUFFER_SIZE);

            final int limit = len / 2;
            int totalCopied = BUFFER_SIZE;

            // Each pass copies the already-zeroed prefix onto the next stretch, which doubles the
            // zeroed length, and the last pass copies only the remainder. For len 1200: 500 bytes
            // are copied first, then 500 more (500 <= 600) to reach 1000, then 200. totalCopied
            // then becomes 2000 and the loop ends.
            while (totalCopied < len) {
                final int copyLength = (totalCopied <= limit) ? totalCopied : (len - totalCopied);
                System.arraycopy(array, begin, array, begin + totalCopied, copyLength);
                totalCopied += totalCopied;
            }
        }
    }

    /**
     * Masking low is needed because a negative short sign-extends and would otherwise set the
     * upper half. Example: low -1 and high 1 give 0x0001FFFF.
     */
    public static int packShorts(short low, short high) {
        int i = low;
        i &= 0xffff;
        i |= (high << 16);
        return i;
    }

    public static short packBytes(byte low, byte high) {
        int i = low;
        i &= 0xff;
        i |= (high << 8);
        return (short) i;
    }


    /**
     * Filling from the last index, low byte first, makes the result big-endian: 0x01020304 becomes
     * {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int v) {
        byte[] b = new byte[4];
        for (int i = b.length - 1; i >= 0; i--) {
            b[i] = (byte) (v & 0xff);
            v >>>= 8;
        }
        return b;
    }

    public static byte[] shortsToBytesRange(short[] v, int offset, int len) {
        byte[] b = new byte[2 * len];

        int j = 0;
        for (int i = offset; i < offset + len; i++) {
            b[j++] = (byte) ((v[i] >>> 8) & 0xff);
            b[j++] = (byte) (v[i] & 0xff);
        }
        return b;
    }

    public static byte[] shortsToBytes(short[] v) {
        return ByteUtils.shortsToBytesRange(v, 0, v.length);
    }

    /**
     * The result holds len / 2 shorts and the loop stops before a lone last byte, so an odd len
     * leaves the trailing byte unread. For len 5, two shorts are built from the first four bytes.
     */
    public static short[] bytesToShortsRange(byte[] v, int offset, int len) {
        short[] s = new short[len / 2];

        int j = 0;

        for (int i = offset; i < (offset + len - 1); i += 2)
            s[j++] = (short) (((v[i] & 0xff) << 8) | (v[i + 1] & 0xff));

        return s;
    }

    public static short[] bytesToShorts(byte[] v) {
        return bytesToShortsRange(v, 0, v.length);
    }


    public static boolean equalBytes(byte[] a, byte[] b) {
        final int lenBytes = a.length;
        if (lenBytes != b.length) return false;
        for (int i = 0; i < lenBytes; ++i) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    public static boolean equalInts(int[] a, int[] b) {
        final int lenInts = a.length;
        if (lenInts != b.length) return false;
        for (int i = 0; i < lenInts; ++i) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * Length is compared first, so a shorter array always sorts before a longer one. With equal
     * lengths, bytes compare unsigned from the most significant end. Example: {0x01, 0x80} against
     * {0x02, 0x00} gives 1 when little-endian and -1 when big-endian.
     */
    public static int compareBytes(byte[] a, byte[] b, boolean isLittleEndian) {
        final int lenBytes = a.length;
        if (lenBytes < b.length) return -1;
        if (lenBytes > b.length) return 1;

        if (isLittleEndian) {
            for (int i = lenBytes - 1; i >= 0; --i) {
                final int ua = a[i] & 0xff;
                final int ub = b[i] & 0xff;
                if (ua < ub) return -1;
                if (ua > ub) return 1;
            }
        } else {
            for (int i = 0; i < lenBytes; ++i) {
                final int ua = a[i] & 0xff;
                final int ub = b[i] & 0xff;
                if (ua < ub) return -1;
                if (ua > ub) return 1;
            }
        }
        return 0;
    }

    /**
     * An empty array counts as not printable. Otherwise every unsigned byte must lie in 32 to 127
     * or be one of 7 to 13, 26, 27 or 155.
     */
    public static boolean isPrintable(byte[] data) {
        final int size = data.length;
        if (size == 0) return false;
        for (int i = 0; i < size; ++i) {
            final int b = data[i] & 0xff;
            if (b >= 32 && b <= 127) continue;
            switch (b) {
                 case 7:
                 case 8:
                 case 9:
                 case 10:
                 case 11:
                 case 12:
                 case 13:
                 case 27:
                 case 155:
                 case 26:
                     break;
                 default:
                     return false;
            }
        }
        return true;
    }

}
