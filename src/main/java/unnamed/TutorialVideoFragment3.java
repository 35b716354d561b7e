/*
 * Loads ServerConfig.tutorialVideoUrl into a WebView, with JavaScript on and every link followed
 * inside the same view. A progress indicator is shown before loading and hidden when a page
 * finishes. A load error shows a tappable error view, and tapping it starts the load again. The
 * isShowErrorWiew flag keeps a finished but failed load from hiding that error view. Pause and
 * resume are forwarded to the WebView.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.digitalvideobusinesscardmakes.R;

/**
 * Shows ServerConfig.tutorialVideoUrl in a WebView, with a progress indicator and an error view that
 * retries when tapped.
 */
public class TutorialVideoFragment3 extends AppBaseFragment {

    private final String TAG = "TutorialVideoFragment";
    private WebView webView;
    private ProgressDialog progress;
    private RelativeLayout errorView;
    /**
     * Set by onReceivedError and cleared only by a retry tap. onPageFinished still fires after a
     * failure, and this flag stops it from hiding the error view in that case.
     */
    private boolean isShowErrorWiew = false;

    public TutorialVideoFragment3() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set in onCreate, before any view exists.
        setToolbarTitle(R.string.drawer_tutorial_video);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tutorial_video, container, false);

        webView = (WebView) rootView.findViewById(R.id.webview);
        errorView = (RelativeLayout) rootView.findViewById(R.id.errorView);
        TextView errorLabel = (TextView) rootView.findViewById(R.id.labelError);
        errorLabel.setText(getString(R.string.err_process_webView));
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The indicator stays up until onPageFinished calls hideProgressBar. onReceivedError does
        // not hide it.
        showProgressBarWithoutHide();

        // Tapping the error view retries loading the page.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowErrorWiew = false;
                showProgressBarWithoutHide();
                webView.loadUrl(ServerConfig.tutorialVideoUrl);
            }
        });

        try {
            webView.setWebViewClient(new WebViewClient() {

                // Loading every clicked URL here and returning true keeps all navigation inside
                // this WebView rather than handing it to another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "Processing webview url click...");
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i(TAG, "Finished loading URL: " + url);
                    if (!isShowErrorWiew) {
                        errorView.setVisibility(View.GONE);
                    }
                    hideProgressBar();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e(TAG, "Error: " + description);
                    isShowErrorWiew = true;
                    errorView.setVisibility(View.VISIBLE);
                }
            });

            webView.loadUrl(ServerConfig.tutorialVideoUrl);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils2.logException(e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwarding the fragment's lifecycle lets the WebView pause and resume the processing it
        // can suspend, so the page does not keep working while the screen is not showing.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
}
