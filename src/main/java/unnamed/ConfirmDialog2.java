/*
 * Two-button confirmation dialog whose title, message and button labels travel in the fragment's
 * arguments bundle. onCreate copies them into fields, createDialog builds a non-cancelable
 * AlertDialog from them, and each button click goes to the listener through onDialogResult.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ConfirmDialog2 extends ResultDialogFragment {

    public static ConfirmDialog2 newInstance(String title, String msg, String positive, String negative) {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MSG", msg);
        args.putString("OK", positive);
        args.putString("CANCEL", negative);
        // The neutral label is always empty, so dialogs from this factory get no neutral button.
        args.putString("NEUTRAL", "");
        confirmDialog.setArguments(args);
        return confirmDialog;
    }

    private String title = "";
    private String message = "";
    private String positiveText = "";
    private String negativeText = "";
    private String neutralText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("TITLE");
        message = getArguments().getString("MSG");
        positiveText = getArguments().getString("OK");
        negativeText = getArguments().getString("CANCEL");
        neutralText = getArguments().getString("NEUTRAL");
    }

    @Override
    protected Dialog createDialog(Context context) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // An empty label skips its button. For example, newInstance with negative "" yields a
        // dialog with only the positive button.
        if(positiveText.length() != 0) {
            builder.setPositiveButton(positiveText, this);
        }
        if(negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, this);
        }
        if(neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, this);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.i("ConfirmDialog", "Confirm Clicked " + i);
        // The button constant (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is -2) is passed as both
        // which and result.
        super.onDialogResult(dialogInterface, i, i);
    }
}
