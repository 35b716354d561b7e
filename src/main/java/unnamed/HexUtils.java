package unnamed;

public class HexUtils {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Converts an array of <tt>byte</tt> to a String containing
     * the upper-case hexadecimal representation of the input array.
     */
    public static String toHex(byte[] array) {
        // A group size of 0 means no dashes.
        return toHex(array, 0);
    }

    /**
     * Same as <tt>toHex(byte[])</tt>, but separating every group of
     * <tt>groupSize</tt> bytes with a dash.
     */
    public static String toHex(byte[] array, int groupSize) {
        int arrayLen = array.length;
        // A dash goes before each group but the first. For example, 5 bytes with group size 2 give
        // 10 + 2 = 12 chars: "0102-0304-05".
        char[] buf = new char[2 * arrayLen + (groupSize > 0 && arrayLen > 0 ? (arrayLen - 1) / groupSize : 0)];
        int bufIndex = 0;
        for (int arrayIndex = 0; arrayIndex < arrayLen; arrayIndex++) {
            if (groupSize > 0 && arrayIndex % groupSize == 0 && bufIndex > 0) {
                buf[bufIndex++] = '-';
            }
            // The high nibble is written first, then the low nibble, in upper-case digits.
            buf[bufIndex++] = HEX_DIGITS[(array[arrayIndex] & 0xF0) >>> 4];
            buf[bufIndex++] = HEX_DIGITS[array[arrayIndex] & 0x0F];
        }
        return new String(buf);
    }
}
