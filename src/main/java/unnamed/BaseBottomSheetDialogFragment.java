package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the audio bottom sheets: keeps the host Activity while attached and owns one reusable,
 * non-cancelable progress dialog. The subclasses name the host differently (baseActivity,
 * activity, v, context); all four fields hold the same Activity.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    protected Activity baseActivity;
    protected Activity activity;
    protected Activity v;
    protected Activity context;
    private ProgressDialog progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity host = context instanceof Activity ? (Activity) context : getActivity();
        baseActivity = host;
        activity = host;
        v = host;
        this.context = host;
    }

    /** Shows the "Please wait..." spinner until hideLoading or hideProgressBar. */
    public void showLoading() {
        if (AppUtils.isContextAlive(baseActivity)) {
            if (progress == null) {
                progress = new ProgressDialog(baseActivity);
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
            }
            if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    public void hideLoading() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void hideProgressBar() {
        hideLoading();
    }

    @Override
    public void onDetach() {
        hideLoading();
        baseActivity = null;
        activity = null;
        v = null;
        context = null;
        progress = null;
        super.onDetach();
    }
}
