package unnamed;

/**
 * The photo picker's side of the selection check.
 */
public interface SelectionCentral extends SelectionCheckListener {
}
