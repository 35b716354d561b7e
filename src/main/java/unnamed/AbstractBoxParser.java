/*
 * Reads one ISO base media box header from a DataSource, works out the box's real size and type,
 * and hands the rest of the box to a Box made by the subclass. parseBox reads the 8-byte size and
 * type into a per-thread 32-byte buffer. It widens the buffer to 16 bytes when a 64-bit size
 * follows, and by 16 more bytes for a uuid user type. It then calls createBox and passes the
 * rewound header and the remaining content length to Box.parse. Subclasses supply only createBox,
 * which maps type, user type and parent type to a Box instance.
 */
package unnamed;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public abstract class AbstractBoxParser implements BoxParser {
    private static Logger LOG = Logger.getLogger(AbstractBoxParser.class.getName());

    /**
     * One buffer per thread, so parses on different threads never share position or limit. 32
     * bytes is the largest header read here: 8 bytes plus an 8-byte large size plus a 16-byte user
     * type.
     */
    ThreadLocal<ByteBuffer> headerBuffer = new ThreadLocal<ByteBuffer>() {
        @Override
        protected ByteBuffer initialValue() {
            return allocateBuffer();
        }

        protected ByteBuffer allocateBuffer() {
            return ByteBuffer.allocate(32);
        }
    };

    /**
     * Parses a <code>Box</code> from a <code>DataSource</code>.
     *
     * @param in          the data source to read the box from
     * @param parent      the container the parsed box is attached to
     * @return a freshly parsed <code>Box</code>, or null if the size check fails
     * @throws java.io.IOException if reading from the <code>DataSource</code> fails
     */
    @SuppressWarnings("unchecked")
    public Box parseBox(DataSource in, Container parent) throws IOException {

        // Kept so that hitting the end of data before a full header puts the source back where
        // this call began.
        long start = in.position();

        ((Buffer) headerBuffer.get()).rewind().limit(8);
        // A single read may return fewer bytes than asked for, so reads repeat until 8 header
        // bytes are in. A negative count means the data has ended.
        do {
            int bytesRead = in.read(headerBuffer.get());
            if (headerBuffer.get().position() == 8) {
                ((Buffer) headerBuffer.get()).rewind();
                long size = IsoTypeReader.readUInt32(headerBuffer.get());
                byte[] usertype = null;

                // do plausibility check
                if (size < 8 && size > 1) {
                    // Sizes 2 to 7 cannot even hold the 8-byte header, so parsing stops. Size 0
                    // and size 1 pass on as special markers.
                    LOG.severe("Plausibility check failed: size < 8 (size = " + size + "). Stop parsing!");
                    return null;
                }

                String type = IsoTypeReader.readFourCC(headerBuffer.get());

                long contentSize;
                // Size 1 means the real 64-bit size sits in header bytes 8 to 15 and includes the
                // 16-byte header, so a large size of 100 gives 84 content bytes.
                if (size == 1) {
                    ((Buffer) headerBuffer.get()).limit(16);
                    in.read(headerBuffer.get());
                    ((Buffer) headerBuffer.get()).position(8);
                    size = IsoTypeReader.readUInt64(headerBuffer.get());
                    contentSize = size - 16;
                } else if (size == 0) {
                    // Size 0 means the box runs to the end of the source. The position is already
                    // past the header, so the whole remainder is content.
                    size = in.size() - in.position();
                    contentSize = size;
                } else {
                    // Ordinary case: a size of 24 leaves 16 content bytes after the 8-byte header.
                    contentSize = size - 8;
                }
                // A uuid box carries 16 more header bytes. The limit grows to 24 or 32, those
                // bytes are copied out as usertype, and contentSize drops by 16, so size 40 gives
                // 16.
                if ("uuid".equals(type)) {
                    ((Buffer) headerBuffer.get()).limit(headerBuffer.get().limit() + 16);
                    in.read(headerBuffer.get());
                    usertype = new byte[16];
                    for (int i = headerBuffer.get().position() - 16; i < headerBuffer.get().position(); i++) {
                        usertype[i - (headerBuffer.get().position() - 16)] = headerBuffer.get().get(i);
                    }
                    contentSize -= 16;
                }

                // The parent's type is passed only when the parent is itself a Box; otherwise an
                // empty string is passed.
                Box box = createBox(type, usertype, parent instanceof Box ? ((Box) parent).getType() : "");
                box.setParent(parent);
                ((Buffer) headerBuffer.get()).rewind();
                // Box.parse gets the full rewound header bytes. Any nested parseBox call on this
                // thread reuses the same buffer.
                box.parse(in, headerBuffer.get(), contentSize, this);
                return box;
            } else if (bytesRead < 0) {
                // Rewinds before throwing, so the caller sees the source unchanged.
                in.position(start);
                throw new EOFException();
            }
        }
        while (true);
    }

    /**
     * Must return a non-null Box, since parseBox calls setParent on the result straight away.
     */
    public abstract Box createBox(String type, byte[] usertype, String parentType);
}
