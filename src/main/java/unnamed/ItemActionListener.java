/*
 * Receives an action on a list item as an int type plus the item's model object.
 */
package unnamed;

public interface ItemActionListener {
    void onItemAction(int type, Object model);
}
