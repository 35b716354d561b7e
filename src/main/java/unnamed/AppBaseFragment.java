/*
 * Base fragment that keeps a typed reference to its host BaseFragmentActivity while attached,
 * forwards toolbar calls to it, and owns one reusable progress dialog. The reference is set in
 * onAttach and cleared in onDetach, so the toolbar and dialog helpers only work between those two
 * calls. onDestroy dismisses any dialog still shown.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.BaseFragmentActivity;

public class AppBaseFragment extends Fragment implements FontSerializable{

    /**
     * Null when the host is not a BaseFragmentActivity, and again after onDetach.
     */
    protected BaseFragmentActivity baseActivity;
    /**
     * Created on the first show and reused afterward; its message is fixed when it is created.
     */
    private ProgressDialog progress;

    public AppBaseFragment() {
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    
        if(context instanceof BaseFragmentActivity)
            baseActivity = ((BaseFragmentActivity)context);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 the assignment is made here; from 23 on the Context overload makes it, so
        // both paths leave the same value in the field.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof BaseFragmentActivity)
                baseActivity = ((BaseFragmentActivity) activity);
        }
    }

    /**
     * The base version returns null; a caller gets a fragment only from an override.
     */
    public AppBaseFragment createFragment(Bundle bundle) {
        return null;
    }

    @Override
    public void onDetach() {
        baseActivity = null;
        super.onDetach();
    }

    /**
     * Needs an attached BaseFragmentActivity; while baseActivity is null this call throws a
     * NullPointerException.
     */
    public void setToolbarTitle(String title) {
        baseActivity.setToolbarTitle(title);
    }

    public void setToolbarTitle(int resId) {
        baseActivity.setToolbarTitle(resId);
    }

    public void hideToolbar() {
        baseActivity.hideActionBar();
    }

    public void hideProgressBar() {
        if (progress != null)
            progress.dismiss();
    }

    public void showProgressBarWithoutHide() {
        // Does nothing when AppUtils2 reports the host context is not alive.
        if (AppUtils2.isContextAlive(baseActivity)) {

            if (progress == null) {
                progress = new ProgressDialog(baseActivity);
                progress.setMessage(getString(R.string.please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();

            } else if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    public void showProgressBarWithoutHide(int resId) {
        // The resId is used only when the dialog is first created; a later call with another resId
        // just reshows the earlier message.
        if (progress == null) {
            progress = new ProgressDialog(baseActivity);
            progress.setMessage(getString(resId));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

        } else if (!progress.isShowing()) {
            progress.show();
        }
    }

    @Override
    public void onDestroy() {
        hideProgressBar();
        super.onDestroy();
    }
}
