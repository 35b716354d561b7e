/*
 * Base fragment that reaches its host activity for toolbar control and keeps one lazily built,
 * non-cancelable spinner dialog. onAttach stores the host, the toolbar and progress methods use
 * it, and onDetach drops both references, so those methods only work while the fragment is
 * attached.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrono.obfontpicker.ui.activity.ObFontBaseFragmentActivity;

public class BaseFragment3 extends Fragment implements Persistable {

    protected ObFontBaseFragmentActivity baseActivity;
    private ProgressDialog progress;

    public BaseFragment3 createFragment(Bundle bundle) {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ObFontBaseFragmentActivity; any other context makes this cast throw
        // ClassCastException.
        baseActivity = (ObFontBaseFragmentActivity) context;
    }

    public void setToolbarTitle(String title) {
        baseActivity.setToolbarTitle(title);
    }

    public void setToolbarTitle(int titleId) {
        baseActivity.setToolbarTitle(titleId);
    }

    public void hideToolbar() {
        baseActivity.hideActionBar();
    }

    /**
     * Dismisses the dialog but keeps the instance so it can be reused.
     */
    public void hideProgressBar() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    public void showProgressBarWithoutHide() {
        if (AppUtils.isContextAlive(baseActivity)) {
            // The dialog is built once; later calls just re-show the same instance if it was
            // dismissed, so repeated calls never stack dialogs.
            if (progress == null) {
                progress = new ProgressDialog(baseActivity);
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
            } else if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressBar();
    }

    @Override
    public void onDetach() {
        baseActivity = null;
        progress = null;
        super.onDetach();
    }
}
