/*
 * Static helpers for 7-bit varints, unpadded Base64 decoding, and 4-byte little-endian integers in
 * byte arrays.
 */
package unnamed;

public class ByteCodec {
    /**
     * Negative values take 5 bytes because writeVarint writes all 32 bits; for example, 300 needs
     * 2 bytes.
     */
    public static int varintSize(int value) {
        if (value < 0) {
            return 5;
        }
        int count = 0;
        do {
            count++;
            value >>= 7;
        } while (value > 0);
        return count;
    }

    public static int writeVarint(int value, byte[] bs, int offset) {
        int written = 0;
        do {
            byte b = (byte) (value & 127);
            // Masking to 25 bits makes the shift unsigned, so a negative value ends after 5 bytes
            // instead of repeating sign bits. For example, 300 is written as 0xAC 0x02.
            value = value >> 7 & 33554431;
            if (value > 0) {
                b = (byte) (b | 128);
            }
            bs[offset + written] = b;
            written++;
        } while (value > 0);
        return written;
    }

    /**
     * Decodes into value[0] and puts the byte count in value[1]. Returns false past the end of
     * source, after 5 bytes, or when the fifth byte carries more than the 4 bits left of 32.
     */
    public static boolean readVarint(byte[] source, int offset, int[] value) {
        if (offset >= source.length) {
            return false;
        }
        value[0] = 0;
        value[1] = 0;
        int shift = 0;
        int current;
        do {
            if (value[1] > 4) {
                return false;
            }
            if (offset >= source.length) {
                return false;
            }
            if (value[1] == 4 && (source[offset] & 127) > 15) {
                return false;
            }
            current = source[offset] & 255;
            value[1]++;
            offset++;
            value[0] += (current & 127) << shift;
            shift += 7;
        } while ((current & 128) != 0);
        return true;
    }

    /**
     * Accepts only unpadded Base64, since '=' gives null like any other character outside the
     * alphabet. A length that leaves 1 extra character is invalid, and 2 or 3 extra characters add
     * 1 or 2 bytes; for example, "TWE" gives 2 bytes.
     */
    public static byte[] decodeBase64(String encoded) {
        int pad = encoded.length() % 4;
        if (pad == 1) {
            return null;
        }
        if (pad > 0) {
            pad--;
        }
        byte[] bs = new byte[pad + encoded.length() / 4 * 3];
        int acc = 0;
        int bitCount = 0;
        int out = 0;
        for (int k = 0; k < encoded.length(); k++) {
            int v = base64Value(encoded.charAt(k));
            if (v < 0) {
                return null;
            } else {
                if (k % 4 == 0) {
                    acc = v;
                    bitCount = 6;
                } else {
                    bs[out] = (byte) ((acc << 8 - bitCount)
                            + (v >> bitCount - 2));
                    out++;
                    bitCount -= 2;
                    acc = v & 63 >> 6 - bitCount;
                }
            }
        }
        return bs;
    }

    private static int base64Value(char ch) {
        if (ch == 43) {
            return 62;
        }
        if (ch == 47) {
            return 63;
        }
        if (ch >= 65 && ch <= 90) {
            return ch - 65;
        }
        if (ch >= 97 && ch <= 122) {
            return 26 + ch - 97;
        }
        if (ch >= 48 && ch <= 57) {
            return 52 + ch - 48;
        }
        return -1;
    }

    /**
     * Writes the least significant byte first; readInt reads in the same order.
     */
    public static void writeInt(int value, byte[] target, int offset) {
        target[offset++] = (byte) (value & 255);
        target[offset++] = (byte) (value >> 8 & 255);
        target[offset++] = (byte) (value >> 16 & 255);
        target[offset] = (byte) (value >> 24 & 255);
    }

    public static int readInt(byte[] source, int offset) {
        return (source[offset++] & 255) + (source[offset++] << 8 & 65280)
                + (source[offset++] << 16 & 16711680) + (source[offset] << 24);
    }
}
