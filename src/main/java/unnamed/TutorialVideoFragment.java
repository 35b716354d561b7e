/*
 * Shows a fixed YouTube tutorial page in a WebView with JavaScript enabled. A progress bar is
 * shown while the page loads, and an error view appears on load failure; tapping it retries the
 * same URL. The isShowErrorWiew flag carries a failure from onReceivedError to onPageFinished,
 * which still runs after an error and would otherwise hide the error view. The WebView is paused
 * and resumed with the fragment and destroyed with its view.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialVideoFragment extends BaseFragment3 {

    private WebView webView;
    private RelativeLayout errorView;
    private String TAG = "TutorialVideoFragment";
    /**
     * Set on a load error and cleared only by a tap on the error view.
     */
    private boolean isShowErrorWiew = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_font_tutorial_video_fragment, container, false);
        webView = view.findViewById(R.id.webview);
        errorView = view.findViewById(R.id.errorView);
        TextView labelError = view.findViewById(R.id.labelError);
        labelError.setText(getString(R.string.ob_font_err_process_webView));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        showProgressBarWithoutHide();

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowErrorWiew = false;
                showProgressBarWithoutHide();
                // Retries the same URL that onViewCreated loads first.
                webView.loadUrl("https://www.youtube.com/watch?v=a8ShdflDmIc");
            }
        });
        try {

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "Processing webview url click...");
                    // Every link is loaded inside this WebView. Returning true tells the WebView
                    // that the app has handled the navigation itself.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i(TAG, "Finished loading URL: " + url);
                    // onPageFinished also fires for failed loads, so the error view is hidden only
                    // when no error was reported. The progress bar is hidden either way.
                    if (!isShowErrorWiew)
                        errorView.setVisibility(View.GONE);
                    hideProgressBar();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e(TAG, "Error: " + description);
                    isShowErrorWiew = true;
                    errorView.setVisibility(View.VISIBLE);
                }
            });
            webView.loadUrl("https://www.youtube.com/watch?v=a8ShdflDmIc");

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.ob_font_tutorial_video);
        // Forwarding the lifecycle makes the WebView pause and resume its work along with the
        // fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        releaseTag();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        releaseTag();
    }

    private void releaseViews() {
        if (errorView != null) {
            errorView.removeAllViews();
            errorView = null;
        }
        if (webView != null) {
            webView.removeAllViews();
            // destroy() runs after the child views are removed, and the field is then nulled so
            // nothing uses the destroyed WebView.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * onDestroy and onDetach both call this, and the null check makes the second call a no-op.
     */
    private void releaseTag() {
        // Release TAG
        if (TAG != null) {
            TAG = null;
        }
    }
}
