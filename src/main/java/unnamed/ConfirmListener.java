/*
 * Receives a dialog button click, its button id and accompanying data.
 */
package unnamed;

import android.content.DialogInterface;

public interface ConfirmListener
{
	void onDialogAction(DialogInterface dialog, int which, Object data);
}
