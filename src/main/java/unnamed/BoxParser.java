package unnamed;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;

import java.io.IOException;

/**
 * Reads one box from the data source's current position and attaches it to the given parent.
 */
public interface BoxParser {
    /**
     * Parses a <code>Box</code> from a <code>DataSource</code>.
     *
     * @param dataSource the data source to read the box from
     * @param parent    the container the parsed box is attached to
     * @return a freshly parsed <code>Box</code>
     * @throws java.io.IOException if reading from the <code>DataSource</code> fails
     */
    Box readBox(DataSource dataSource, Container parent) throws IOException;
}
