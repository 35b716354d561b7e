/*
 * Confirmation dialog whose texts travel in the fragment arguments. newInstance stores the title,
 * message and button labels, and createDialog reads them back into an AlertDialog that only a
 * button can close. An empty label leaves that button out. Each button click is logged and passed
 * on through dispatchClick to the registered callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ConfirmDialog4 extends BaseDialogFragment {
    private String cancelText = "";
    private String message = "";
    private String neutralText = "";
    private String okText = "";
    private String title = "";

    /**
     * Offers OK and cancel buttons; the neutral label is stored empty, so no neutral button
     * appears.
     */
    public static ConfirmDialog4 newInstance(String title, String message, String okText, String cancelText) {
        ConfirmDialog4 confirmDialog = new ConfirmDialog4();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("MSG", message);
        bundle.putString("OK", okText);
        bundle.putString("CANCEL", cancelText);
        bundle.putString("NEUTRAL", "");
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    /**
     * Gives only an OK button, since both the cancel and neutral labels are stored empty.
     */
    public static ConfirmDialog4 newInstance(String title, String message, String okText) {
        ConfirmDialog4 confirmDialog = new ConfirmDialog4();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("MSG", message);
        bundle.putString("OK", okText);
        bundle.putString("CANCEL", "");
        bundle.putString("NEUTRAL", "");
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    @Override
    protected Dialog createDialog(Context context) {
        Bundle arguments = getArguments();
        // Without arguments no dialog is built, null is returned and only an error is logged.
        if (arguments != null) {
            this.title = arguments.getString("TITLE");
            this.message = arguments.getString("MSG");
            this.okText = arguments.getString("OK");
            this.cancelText = arguments.getString("CANCEL");
            this.neutralText = arguments.getString("NEUTRAL");
            // From API 21 the Material light alert theme is set explicitly; older versions use the
            // context's default dialog theme.
            AlertDialog.Builder builder = Build.VERSION.SDK_INT >= 21 ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(context);
            builder.setTitle(this.title);
            builder.setMessage(this.message);
            // Together with setCanceledOnTouchOutside(false) below, this stops back presses and
            // outside taps from closing the dialog.
            builder.setCancelable(false);
            // Each label is checked separately, so any mix of the three buttons can appear, and
            // all of them report to this fragment's onClick.
            if (this.okText.length() != 0) {
                builder.setPositiveButton(this.okText, this);
            }
            if (this.cancelText.length() != 0) {
                builder.setNegativeButton(this.cancelText, this);
            }
            if (this.neutralText.length() != 0) {
                builder.setNeutralButton(this.neutralText, this);
            }
            Dialog create = builder.create();
            create.setCanceledOnTouchOutside(false);
            return create;
        }
        Log.e("ConfirmDialog", "show: bundle getting null.");
        return null;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.i("ConfirmDialog", "Confirm Clicked " + i);
        // i is DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3);
        // it is sent both as the id and, boxed, as the extra value.
        super.dispatchClick(dialogInterface, i, Integer.valueOf(i));
    }
}
