/*
 * Reads an unsigned big-endian integer whose width of 1, 2, 3, 4 or 8 bytes is picked at run time,
 * delegating to IsoTypeReader.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class IsoTypeReaderVariable {

    public static long readUIntOfSize(ByteBuffer bb, int size) {
        switch (size) {
                case 1:
                    return IsoTypeReader.readUInt8(bb);
                case 2:
                    return IsoTypeReader.readUInt16(bb);
                case 3:
                    return IsoTypeReader.readUInt24(bb);
                case 4:
                    return IsoTypeReader.readUInt32(bb);
                case 8:
                    return IsoTypeReader.readUInt64(bb);
                default:
                    // Widths such as 0 or 5 to 7 have no reader and throw.
                    throw new RuntimeException("I don't know how to read " + size + " bytes");
        }
    }
}
