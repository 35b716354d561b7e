/*
 * A marker interface that adds no methods and only makes implementers Serializable.
 */
package unnamed;

import java.io.Serializable;

public interface Persistable extends Serializable {
}
