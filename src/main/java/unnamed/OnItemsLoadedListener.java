/*
 * Callback that receives a tab's loaded page items with an offset.
 */
package unnamed;

import java.util.ArrayList;

public interface OnItemsLoadedListener {
    void onItemsLoaded(String tabName, ArrayList<ImagePage.PageItem> list, int offSet);
}
