/*
 * Marker type extending Serializable, with no methods of its own.
 */
package unnamed;

import java.io.Serializable;

public interface FontSerializable extends Serializable {
}
