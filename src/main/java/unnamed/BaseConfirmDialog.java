/*
 * Base for confirmation dialogs that can be shown either through a FragmentManager, which calls
 * onCreateDialog, or directly from any Context with showDialog; both paths build the dialog
 * through the subclass's createDialog. Button clicks reach the listener given to setListener
 * through dispatchDialogAction.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class BaseConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {

    protected ConfirmListener listener;

    protected BaseConfirmDialog() {
    }

    public static void showDialog(BaseConfirmDialog dialog, Context context) {
        // Runs first so that subclasses can load their arguments before createDialog reads them.
        dialog.onCreate(null);
        dialog.createDialog(context).show();
    }

    /**
     * showDialog calls onCreate on a fragment no FragmentManager holds; AndroidX's Fragment.onCreate
     * then fails ("No activity"), so it runs only for an attached fragment.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        if (getHost() != null) {
            super.onCreate(savedInstanceState);
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity());
    }

    protected abstract Dialog createDialog(Context context);

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * If no listener is set, the action is dropped.
     */
    public void dispatchDialogAction(DialogInterface dialog, int which, Object data) {
        if (listener != null) {
            listener.onDialogAction(dialog, which, data);
        }
    }
}
