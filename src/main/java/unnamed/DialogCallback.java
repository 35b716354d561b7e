/*
 * Receives a dialog, the clicked button id and an extra value.
 */
package unnamed;

import android.content.DialogInterface;

public interface DialogCallback {
    void onAction(DialogInterface dialogInterface, int i, Object obj);
}
