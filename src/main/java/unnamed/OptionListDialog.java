/*
 * Builds an alert dialog listing the given strings plus a Cancel button, and passes each click on
 * to BaseDialogFragment.dispatchClick with the chosen string. The list, title and cancel flag
 * travel in the arguments Bundle set by newInstance and are read back in createDialog. onClick
 * relies on the options field that createDialog fills.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class OptionListDialog extends BaseDialogFragment{

    private ArrayList<String> options;
    private String title;
    /**
     * Used as the default when the argument is absent.
     */
    private boolean cancelable = true;

    public static OptionListDialog newInstance(ArrayList<String> stockOptions, String title, boolean cancelable) {
        OptionListDialog dialog = new OptionListDialog();
        Bundle args = new Bundle();
        args.putSerializable("stockOptions",stockOptions);
        args.putSerializable("title",title);
        args.putSerializable("cancelable",cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Dialog createDialog(Context context) {
        Bundle arg = getArguments();
        if (arg!= null){
            options = (ArrayList<String>) arg.getSerializable("stockOptions");
            title = arg.getString("title");
            cancelable = arg.getBoolean("cancelable", true);
            // A null or empty list logs an error and yields a null dialog, as a missing Bundle
            // does.
            if (options != null && options.size() > 0){
                AlertDialog.Builder builder;
                // From API 21 the dialog uses the platform Material light alert theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(title);
                String[] optionArray = new String[options.size()];
                for (int i = 0; i < options.size(); i++) {
                    optionArray[i] = options.get(i);
                }
                // This fragment handles the item clicks and the Cancel button below.
                builder.setItems(optionArray, this);
                builder.setNegativeButton("Cancel", this);
                builder.setCancelable(cancelable);
                return builder.create();
            }else
                Log.e("OptionListDialog", "show: option list size getting null." );
        }else
            Log.e("OptionListDialog", "show: bundle getting null." );
        return null;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Item positions 0 to size-1 send their string, -2 (the negative button) sends null, and
        // any other value is ignored. With three options, position 2 sends the third string.
        if(i > -1 && i < options.size())
            super.dispatchClick(dialogInterface,i,options.get(i));
        else if(i == -2)
            super.dispatchClick(dialogInterface,i,null);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }
}
