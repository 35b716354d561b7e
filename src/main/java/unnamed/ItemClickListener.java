/*
 * Callback for a click identified by group position, child position and label.
 */
package unnamed;

public interface ItemClickListener {
    void onItemClick(int groupPosition, int childPosition, String label);
}
