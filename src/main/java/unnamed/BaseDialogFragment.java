/*
 * Base for dialog fragments where each subclass builds its Dialog in createDialog. That one method
 * serves both the fragment's onCreateDialog, which passes the host activity as the context, and
 * the static showDialog, which shows the dialog directly without a fragment transaction. Button
 * clicks reach the DialogCallback set by setCallback through dispatchClick, and are dropped while
 * no callback is set.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    protected DialogCallback callback;

    protected abstract Dialog createDialog(Context context);

    protected BaseDialogFragment() {
    }

    /**
     * Only logs when createDialog returns null, for example when a subclass is missing its
     * arguments, so nothing is shown in that case.
     */
    public static void showDialog(BaseDialogFragment baseDialogFragment, Context context) {
        Dialog createDialog = baseDialogFragment.createDialog(context);
        if (createDialog != null) {
            createDialog.show();
        } else {
            Log.e("BaseDialogFragment", "show: dialog getting null.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        return createDialog(getActivity());
    }

    public void setCallback(DialogCallback dialogCallback) {
        this.callback = dialogCallback;
    }

    public void dispatchClick(DialogInterface dialogInterface, int i, Object obj) {
        if (this.callback != null) {
            this.callback.onAction(dialogInterface, i, obj);
        }
    }
}
