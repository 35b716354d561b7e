/*
 * Base for confirmation dialogs. A subclass supplies createDialog, which serves both the fragment
 * path through onCreateDialog and the direct showDialog path. Button clicks are reported to an
 * optional ConfirmListener2 through dispatchResult.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class ConfirmDialogBase extends BaseDialogFragment implements DialogInterface.OnClickListener {
    protected ConfirmListener2 listener;

    protected ConfirmDialogBase() {
    }

    /**
     * Shows the dialog without a FragmentManager. onCreate(null) runs first so a subclass can read
     * its arguments before createDialog builds the popup.
     */
    public static void showDialog(final ConfirmDialogBase dialog, final Context context) {
        dialog.onCreate(null);
        final Dialog popup = dialog.createDialog(context);
        popup.show();
    }

    /**
     * showDialog calls onCreate on a fragment no FragmentManager holds; AndroidX's Fragment.onCreate
     * then fails ("No activity"), so it runs only for an attached fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getHost() != null) {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity());
    }

    protected abstract Dialog createDialog(final Context context);

    public void setListener(ConfirmListener2 listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void dispatchResult(DialogInterface dialogInterface, int i, Object extra) {
        ConfirmListener2 listener = this.listener;
        if (listener != null) {
            listener.onResult(dialogInterface, i, extra);
        }
    }
}
