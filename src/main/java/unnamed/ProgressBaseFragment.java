/*
 * Base fragment that keeps its host Activity while attached and manages a spinner progress dialog
 * for it. The dialog is built once, non-cancelable, on the first show and reused afterward. Each
 * show also dismisses a second dialog field, and onDestroy dismisses both so neither outlives the
 * fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;

public class ProgressBaseFragment extends Fragment {

    /**
     * Set to 0 and dismissed whenever the main dialog is shown or dismissAllProgress runs.
     */
    private ProgressDialog secondaryProgressDialog;
    private ProgressDialog progressDialog;
    /**
     * Null before attach and after onDetach; the show methods build the dialog from it, so they
     * need an attached fragment.
     */
    protected Activity activity;

    public ProgressBaseFragment() {
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    
        attachActivity(context);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 this overload sets the field; from 23 on the Context overload does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachActivity(activity);
        }
    }
    
    private void attachActivity(Context context){
        if (context instanceof Activity) {
            this.activity =  (Activity) context;
            Log.e("DefaultFragment", "******   onAttach   *******");
        }
    }
    
    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Log.i("DefaultFragment", "Default fragment :");
        dismissAllProgress();
        super.onDestroy();
    }

    public void dismissAllProgress() {
        hideProgress();
        dismissSecondaryProgress();
    }

    /**
     * The default message is applied only on creation; if showProgressWithMessage created the
     * dialog, its message stays.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog =  new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        dismissSecondaryProgress();
    }

    /**
     * Unlike showProgress, this replaces the message on every call, whether or not the dialog is
     * showing.
     */
    public void showProgressWithMessage(String message) {
        if (progressDialog == null) {
            progressDialog =  new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } else if (progressDialog.isShowing()) {
            progressDialog.setMessage(message);

        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }

        dismissSecondaryProgress();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void dismissSecondaryProgress() {
        if (secondaryProgressDialog!= null) {
            // Resets the bar to 0 before dismissing, so a later show starts from empty.
            secondaryProgressDialog.setProgress(0);
            secondaryProgressDialog.dismiss();
        }
    }
}
