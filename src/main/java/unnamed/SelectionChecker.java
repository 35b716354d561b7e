/*
 * Parcelable contract for checking a list of selected paths against an optional limit, so an
 * implementation can travel in a Bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;

public interface SelectionChecker extends Parcelable{

    boolean checkSelection(Context context, ArrayList<String> selectedItems, boolean isLimit, int limit, SelectionCheckListener selectionChecked);
}
