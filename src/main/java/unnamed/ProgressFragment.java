/*
 * Base fragment that remembers its host Activity and manages a horizontal percentage progress
 * dialog. The Activity is captured on attach. showProgress creates the dialog once and afterwards
 * updates or re-shows it, and hideProgress dismisses it while keeping the instance. onDestroy
 * hides the dialog and onDetach drops every reference.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;

public abstract class ProgressFragment extends Fragment {

    protected Activity activity;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        captureActivity(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Context overload captures the activity on every API level. This deprecated overload
        // adds a capture only below API 23, and a repeat capture just reassigns the same field.
        if (Build.VERSION.SDK_INT < 23) captureActivity(activity);
    }

    private void captureActivity(Context context) {
        // A non-Activity context leaves activity unchanged.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            Log.e("DefaultFragment", "******   onAttach   *******");
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        spinner = null;
        progressDialog = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    private ProgressDialog spinner;
    private ProgressDialog progressDialog;


    public void hideProgress() {
        dismissSpinner();
        dismissProgressDialog();
    }

    public void dismissSpinner() {
        if (spinner != null) {
            spinner.dismiss();
        }
    }

    public void showProgress(String title, String subtitle, int progress) {
        try {
            if (AppUtils.isContextAlive(activity)) {
                // The first call builds a dialog with max 100, so progress is a percentage:
                // showProgress("Import", "Copying", 40) shows a bar at 40 of 100.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    setProgressTitle(title);
                    setProgressSubtitle(subtitle);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(progress);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else if (progressDialog.isShowing()) {
                    setProgressTitle(title);
                    setProgressSubtitle(subtitle);
                    progressDialog.setProgress(progress);
                } else if (!progressDialog.isShowing()) {
                    setProgressTitle(title);
                    setProgressSubtitle(subtitle);
                    progressDialog.setProgress(progress);
                    progressDialog.show();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        dismissSpinner();
    }

    private void setProgressTitle(String title) {
        // An empty string keeps the previous title, so callers may pass "" to update only the bar.
        if (progressDialog != null && !title.isEmpty()) {
            progressDialog.setTitle(title);
        }
    }

    private void setProgressSubtitle(String subtitle) {
        if (progressDialog != null && !subtitle.isEmpty()) {
            progressDialog.setMessage(subtitle);
        }
    }


    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // The bar is reset to 0 before dismissing; the instance stays for the next
            // showProgress.
            progressDialog.setProgress(0);
            progressDialog.dismiss();
        }
    }

}
