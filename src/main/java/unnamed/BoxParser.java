package unnamed;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;

/**
 * Reads one box from the data source's current position and attaches it to the given parent.
 */
public interface BoxParser extends com.coremedia.iso.BoxParser {
    /**
     * Parses a <code>Box</code> from a <code>DataSource</code>.
     *
     * @param dataSource the data source to read the box from
     * @param parent    the container the parsed box is attached to
     * @return a freshly parsed <code>Box</code>
     * @throws java.io.IOException if reading from the <code>DataSource</code> fails
     */
    Box parseBox(DataSource dataSource, Container parent) throws IOException;
}
