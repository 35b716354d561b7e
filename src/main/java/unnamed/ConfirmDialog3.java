/*
 * Builds a non-cancelable confirmation alert from a title, a message and button texts carried in
 * the fragment arguments, and passes each button press to the base class's result dispatch.
 * newInstance stores the texts, onCreate copies them into fields, and createDialog reads those
 * fields, so onCreate must run before createDialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ConfirmDialog3 extends ConfirmDialogBase {
    private String title = "";
    private String message = "";
    private String okText = "";
    private String cancelText = "";
    private String neutralText = "";

    /**
     * Stores the neutral text as an empty string, so a dialog made here shows at most the positive
     * and negative buttons.
     */
    public static ConfirmDialog3 newInstance(String title, String message, String okText,
                                             String cancelText) {
        ConfirmDialog3 fragment = new ConfirmDialog3();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MSG", message);
        args.putString("OK", okText);
        args.putString("CANCEL", cancelText);
        args.putString("NEUTRAL", "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for an instance built without newInstance, and this line
        // would then throw.
        title = getArguments().getString("TITLE");
        message = getArguments().getString("MSG");
        okText = getArguments().getString("OK");
        cancelText = getArguments().getString("CANCEL");
        neutralText = getArguments().getString("NEUTRAL");
    }

    @Override
    protected Dialog createDialog(Context context) {
        final AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(message);

        // Back-press cancel and outside-touch cancel are both turned off, so the dialog closes
        // through its buttons, and each button is wired to onClick.
        builder.setCancelable(false);

        // Each text must be non-null. An empty string leaves its button out; for example,
        // cancelText "" gives a one-button dialog.
        if (okText.length() != 0) {
            builder.setPositiveButton(okText, this);
        }
        if (cancelText.length() != 0) {
            builder.setNegativeButton(cancelText, this);
        }
        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, this);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.i("ObStockVidConfirmDialog", "Confirm Clicked " + which);
        // The button id is passed both as which and as the extra, so the listener receives, for
        // example, BUTTON_POSITIVE (-1) twice.
        super.dispatchResult(dialog, which, which);
    }
}
