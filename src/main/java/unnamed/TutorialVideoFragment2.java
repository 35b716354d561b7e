/*
 * Shows the page at ServerConfig.privacyPolicyUrl in a JavaScript-enabled WebView, with a progress
 * dialog while it loads and a tap-to-retry error view. The isShowErrorWiew flag links the
 * WebViewClient callbacks: onReceivedError sets it and shows the error view, and onPageFinished
 * hides that view only when the flag is clear, because a failed load still finishes. Tapping the
 * error view clears the flag and loads the same URL again.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;

public class TutorialVideoFragment2 extends AppBaseFragment {

    private final String TAG = "TutorialVideoFragment";
    private WebView webView;
    private ProgressDialog progress;
    private RelativeLayout errorView;
    /**
     * True from an error until the next retry, and keeps the error view visible after the page
     * finishes.
     */
    private boolean isShowErrorWiew = false;

    public TutorialVideoFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tutorial_video, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        TextView labelError = (TextView) view.findViewById(R.id.labelError);
        // The error label text is set in code, not in the layout.
        labelError.setText(getString(R.string.err_process_webView));
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Shown before the first load and hidden in onPageFinished.
        showProgressBarWithoutHide();

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowErrorWiew = false;
                showProgressBarWithoutHide();
                // Retries the same URL. The flag is cleared first so a successful reload can hide
                // the error view.
                webView.loadUrl(ServerConfig.privacyPolicyUrl);
            }
        });

        try {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "Processing webview url click...");
                    // Every link is loaded inside this WebView, and returning true tells the
                    // WebView the host already handled the navigation.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i(TAG, "Finished loading URL: " + url);
                    if (!isShowErrorWiew)
                        errorView.setVisibility(View.GONE);
                    // The dialog is dismissed on every finish, whether or not an error occurred.
                    hideProgressBar();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e(TAG, "Error: " + description);
                    isShowErrorWiew = true;
                    errorView.setVisibility(View.VISIBLE);
                }
            });
            webView.loadUrl(ServerConfig.privacyPolicyUrl);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils2.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's lifecycle so the WebView pauses and resumes its own work along
        // with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
}
