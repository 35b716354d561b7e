/*
 * Concrete confirmation dialog whose title, message and button labels travel in its arguments
 * Bundle. newInstance stores them, onCreate copies them into fields, and createDialog builds a
 * non-cancelable AlertDialog with one button per non-empty label. Every button click is passed to
 * the listener with the button id as the data.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ConfirmDialog extends BaseConfirmDialog {

  private String title = "";
  private String message = "";
  private String positive_label = "";
  private String negative_label = "";
  private String neutral_label = "";

  public ConfirmDialog() {
  }

  public static ConfirmDialog newInstance(String ttl, String msg, String positive_btn,
                                          String negative_btn) {
    ConfirmDialog instance = new ConfirmDialog();

    Bundle arg = new Bundle();
    arg.putString("TITLE", ttl);
    arg.putString("MSG", msg);
    arg.putString("OK", positive_btn);
    arg.putString("CANCEL", negative_btn);
    // Always empty here, so dialogs made by newInstance never get a neutral button.
    arg.putString("NEUTRAL", "");

    instance.setArguments(arg);
    return instance;
  }

  /**
   * Needs the arguments set by newInstance; createDialog reads the fields filled in here.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    title = getArguments().getString("TITLE");
    message = getArguments().getString("MSG");
    positive_label = getArguments().getString("OK");
    negative_label = getArguments().getString("CANCEL");
    neutral_label = getArguments().getString("NEUTRAL");
  }

  @Override protected Dialog createDialog(Context context) {
    AlertDialog.Builder builder;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
    } else {
      builder = new AlertDialog.Builder(context);
    }

    builder.setTitle(title);
    builder.setMessage(message);
    // Together with setCanceledOnTouchOutside(false) below, neither the back key nor an outside
    // touch closes the dialog, so it ends only through a button.
    builder.setCancelable(false);

    if (positive_label.length() != 0) {
      builder.setPositiveButton(positive_label, this);
    }

    if (negative_label.length() != 0) {
      builder.setNegativeButton(negative_label, this);
    }

    if (neutral_label.length() != 0) {
      builder.setNeutralButton(neutral_label, this);
    }

    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    Log.i("ConfirmDialog", "Confirm Clicked " + which);

    // The button id is passed as both which and the data object, so listeners receive it boxed as
    // an Integer.
    super.dispatchDialogAction(dialog, which, which);
  }
}
