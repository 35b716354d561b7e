package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.talrono.audiopicker.ui.activity.ObBaseAudioActivity;

/**
 * Base of the fragments hosted by ObBaseAudioActivity: keeps the host while attached, forwards
 * toolbar changes to it and owns one reusable, non-cancelable progress dialog.
 */
public class BaseFragment extends Fragment {

    protected ObBaseAudioActivity baseActivity;
    private ProgressDialog progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other host throws ClassCastException.
        baseActivity = (ObBaseAudioActivity) context;
    }

    public void setToolbarTitle(String title) {
        if (baseActivity != null) {
            baseActivity.setToolbarTitle(title);
        }
    }

    /** colorResId is a color resource id. */
    public void setToolbarTitleColor(int colorResId) {
        if (baseActivity != null) {
            baseActivity.setToolbarTitleColor(colorResId);
        }
    }

    /** Shows the spinner with msg until hideProgressBar; nothing happens while the host is gone. */
    public void showDefaultProgressBarWithoutHide(String msg) {
        if (AppUtils.isContextAlive(baseActivity)) {
            if (progress == null) {
                progress = new ProgressDialog(baseActivity);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
            }
            progress.setMessage(msg);
            if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    public void hideProgressBar() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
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
