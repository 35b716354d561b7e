/*
 * Marker interface that makes implementing models Java-Serializable without adding any methods.
 */
package unnamed;

import java.io.Serializable;

public interface SerializableModel extends Serializable {
}
