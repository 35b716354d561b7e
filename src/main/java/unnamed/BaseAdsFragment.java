package unnamed;

import androidx.fragment.app.Fragment;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class BaseAdsFragment extends Fragment {

    /**
     * Host activity reference.
     */
    protected Activity activity;

    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;

    /**
     * Capture host activity on attach.
     *
     * @param context attached context
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        setActivity(context);
    }

    /**
     * Legacy attach hook for pre-M devices.
     *
     * @param activity attached activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and up, onAttach(Context) already sets activity, so this overload sets it only
        // on older devices.
        if (Build.VERSION.SDK_INT < 23) {
            setActivity(activity);
        }
    }

    /**
     * Track activity instance when available.
     *
     * @param context attached context
     */
    private void setActivity(Context context) {
        // A non-Activity context leaves the field unchanged.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            Log.e("DefaultFragment", "******   onAttach   *******");
        }
    }

    /**
     * Clear activity reference on detach.
     */
    @Override
    public void onDetach() {
        // References are cleared before super.onDetach runs.
        this.activity = null;
        this.progressDialog = null;
        this.loadingDialog = null;
        super.onDetach();
    }

    /**
     * Dismiss dialogs before destruction.
     */
    @Override
    public void onDestroy() {
        // Dialogs are dismissed while the fragment is still intact, before super.onDestroy.
        dismissDialogs();
        super.onDestroy();
    }

    /**
     * Dismiss progress and loading dialogs.
     */
    public void dismissDialogs() {
        dismissProgressDialog();
        dismissLoadingDialog();
    }

    /**
     * Dismiss progress dialog if showing.
     */
    public void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Reset and dismiss loading dialog if showing.
     */
    private void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            // Progress is reset to 0 so the next showing starts empty.
            this.loadingDialog.setProgress(0);
            this.loadingDialog.dismiss();
        }
    }
}
