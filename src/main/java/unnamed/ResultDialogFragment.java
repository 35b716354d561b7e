/*
 * Base for dialog fragments that report button clicks to a DialogResultListener. Subclasses supply
 * createDialog, which is used both by the framework through onCreateDialog and by the static
 * showDialog, which bypasses any FragmentManager.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public abstract class ResultDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public static void showDialog(ResultDialogFragment dialog, Context context) {
        // onCreate fills subclass state before the dialog is built, and the Dialog is then shown
        // directly without adding the fragment to any FragmentManager.
        dialog.onCreate(null);
        Dialog d = dialog.createDialog(context);
        d.show();
    }

    protected DialogResultListener listener;

    protected ResultDialogFragment() {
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

    public void setListener(DialogResultListener listener) {
        this.listener = listener;
    }

    public void onDialogResult(DialogInterface dialog, int which, Object result) {
        // With no listener set, clicks are dropped.
        if(listener != null) {
            listener.onResult(dialog, which, result);
        }
    }

    protected abstract Dialog createDialog(Context context);

}
