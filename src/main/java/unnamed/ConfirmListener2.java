/*
 * Receives a dialog's pressed button id together with an extra value.
 */
package unnamed;

import android.content.DialogInterface;

public interface ConfirmListener2 {
    void onResult(DialogInterface dialog, int which, Object extra);
}
