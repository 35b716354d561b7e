/*
 * Callback for events on the item at a given index: toggled, selected with data, named, or one of
 * its views clicked.
 */
package unnamed;

import android.view.View;

public interface ItemCallback {

    void onItemToggled(int index, Boolean enabled);

    void onItemSelected(int index, Object data);

    void onItemNamed(int index, String name);

    void onItemViewClick(View clickedView, int index);

}
