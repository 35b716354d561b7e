/*
 * Callback that receives the clicked button and a result from a ResultDialogFragment.
 */
package unnamed;

import android.content.DialogInterface;

public interface DialogResultListener {

    void onResult(DialogInterface dialog, int which, Object result);
}
