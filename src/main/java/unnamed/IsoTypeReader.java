/*
 * Static helpers that decode big-endian unsigned integers, fixed-point numbers, strings and
 * four-character codes from a ByteBuffer. Each read moves the buffer's position past the bytes it
 * uses. A buffer without enough bytes left throws BufferUnderflowException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class IsoTypeReader {

    public static long readUInt32(ByteBuffer bb) {
        long a = bb.getInt();
        if (a < 0) {
            // MAX_VALUE minus MIN_VALUE plus 1 is 2^32, so a stored 0xFFFFFFFF that reads as -1
            // becomes 4294967295.
            a += (long) Integer.MAX_VALUE - Integer.MIN_VALUE + 1;
        }
        return a;
    }

    public static int readUInt24(ByteBuffer bb) {
        // Java evaluates the left operand first, so the two high bytes are read before the low
        // byte and byte order is kept.
        return (readUInt16(bb) << 8) + readUInt8(bb);
    }

    public static int readUInt16(ByteBuffer bb) {
        return (readUInt8(bb) << 8) + readUInt8(bb);
    }

    public static int readUInt8(ByteBuffer bb) {
        return toUnsignedByte(bb.get());
    }

    public static String readNullTerminatedString(ByteBuffer bb) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte b;
        // Stops at the first zero byte, which is used up but not included. With no zero byte,
        // reading runs to the end and throws.
        while ((b = bb.get()) != 0) {
            bos.write(b);
        }
        return com.coremedia.iso.Utf8.convert(bos.toByteArray());
    }

    public static String readString(ByteBuffer bb, int size) {
        byte[] data = new byte[size];
        bb.get(data);
        return com.coremedia.iso.Utf8.convert(data);
    }


    public static long readUInt64(ByteBuffer bb) {
        long result = 0;
        // Shifts the high word up by 32. A high word of 0x80000000 or more makes the result
        // negative and throws, so the largest value read is 2^63 - 1.
        result += readUInt32(bb) << 32;
        if (result < 0) {
            throw new RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }
        result += readUInt32(bb);
        return result;
    }


    /**
     * Reads 16.16 fixed point value.
     */
    public static double readFixed1616(ByteBuffer bb) {
        byte[] buffer = new byte[4];
        bb.get(buffer);
        int result = 0;
        result |= (buffer[0] << 24) & 0xFFFFFFFF000000L;
        result |= (buffer[1] << 16) & 0xFF0000L;
        result |= (buffer[2] << 8) & 0xFF00L;
        result |= (buffer[3]) & 0xFFL;
        // The lower 16 bits are the fraction, so 0x00018000 gives 98304 / 65536 = 1.5.
        return result / 65536.0;

    }

    /**
     * Reads 2.30 fixed point value.
     */
    public static double readFixed2030(ByteBuffer bb) {
        byte[] buffer = new byte[4];
        bb.get(buffer);
        int result = 0;
        result |= (buffer[0] << 24) & 0xFFFFFFFF000000L;
        result |= (buffer[1] << 16) & 0xFF0000L;
        result |= (buffer[2] << 8) & 0xFF00L;
        result |= (buffer[3]) & 0xFFL;
        // The lower 30 bits are the fraction, so 0x40000000 gives 1.0.
        return result / 1073741824.;

    }

    public static float readFixed88(ByteBuffer bb) {
        byte[] buffer = new byte[2];
        bb.get(buffer);
        short result = 0;
        result |= (buffer[0] << 8) & 0xFF00;
        result |= (buffer[1]) & 0xFF;
        // The short keeps the sign: 0x0180 gives 384 / 256 = 1.5, and 0xFF80 gives -128 / 256 =
        // -0.5.
        return (float) result / 256;
    }

    public static String readIso639Language(ByteBuffer bb) {
        int bits = readUInt16(bb);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Three 5-bit fields come from bits 14 to 10, 9 to 5 and 4 to 0, each added to 0x60.
            // So 0x15C7 splits into 5, 14 and 7 and gives eng.
            int c = (bits >> (2 - i) * 5) & 0x1f;
            sb.append((char) (0x60 + c));
        }
        return sb.toString();
    }

    /**
     * Reads four bytes as an ISO-8859-1 string.
     *
     * @return a four character <code>String</code>
     * @throws RuntimeException if fewer than 4 bytes remain
     */
    public static String readFourCC(ByteBuffer bb) {
        byte[] codeBytes = new byte[4];
        bb.get(codeBytes);
        try {
            // ISO-8859-1 maps each byte to one char, so the result always has exactly 4
            // characters.
            return new String(codeBytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }


    }

    public static long readUInt64Split(ByteBuffer bb) {
        long result = 0;
        // Reads 6 bytes: a 16-bit high part placed above a 32-bit low part.
        result += ((long) readUInt16(bb)) << 32;
        if (result < 0) {
            throw new RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }
        result += readUInt32(bb);
        return result;
    }

    public static int toUnsignedByte(byte b) {
        int a = b;
        if (a < 0) {
            // Turns a signed byte into 0 to 255, so -1 becomes 255.
            a += 0x100;
        }
        return a;
    }
}
