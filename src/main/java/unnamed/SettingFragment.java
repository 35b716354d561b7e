/*
 * Runs the app's settings screen, with every row and social icon handled by one onClick that
 * dispatches on the view id. A tap either opens BaseFragmentActivity with an integer key, opens an
 * external page or activity, shares text, or shows a rating dialog. The notification switch is
 * read from SessionManager in onCreate, shown in onViewCreated, and each change is written back
 * with the OneSignal subscription set to match. Views are found in onCreateView, and their
 * listeners are attached in onViewCreated, so that order must hold. onDestroyView detaches the row
 * and switch listeners and drops those references.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.ui.activity.BaseFragmentActivity;
import com.ui.user_guide.UserGuideActivity;
import com.codemybrainsout.ratingdialog.RatingDialog;

public class SettingFragment extends AppBaseFragment implements View.OnClickListener{
    /**
     * Static, so every instance of this fragment shares it. clearLogTag sets it to null for all of
     * them, and any later log call uses that null tag.
     */
    private static String logTag = "SettingFragment";
    /**
     * A snapshot taken in onCreate. The switch listener writes the new value to SessionManager but
     * not to this field, so a view recreated without a new onCreate starts from the older value.
     */
    private boolean isSwitchOpenNotification;
    private Gson gson;
    private LinearLayout btnAboutUs;
    private LinearLayout btnShare;
    private LinearLayout btnRateUs;
    private LinearLayout btnFeedBack;
    private LinearLayout btnMoreApp;
    private LinearLayout btnPremium;
    private LinearLayout btnUserGuide;
    private LinearLayout btnVideoTutorial;
    private LinearLayout btnPrivacyPolicy;
    private SwitchCompat switchNotification;
    private ImageView btnYouTube;
    private ImageView btnLinkIn;
    private ImageView btnTwitter;
    private ImageView btnInstagram;
    private ImageView btnFacebook;
    /**
     * Kept after it is shown. Each Rate Us tap builds a new dialog and overwrites this reference.
     */
    private RatingDialog ratingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onViewCreated, so the value loads once per fragment instance
        // and not once per view.
        isSwitchOpenNotification = SessionManager.getInstance().isOpenNotification();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        btnYouTube = rootView.findViewById(R.id.btnYouTube);
        btnLinkIn = rootView.findViewById(R.id.btnLinkIn);
        btnTwitter = rootView.findViewById(R.id.btnTwitter);
        btnInstagram = rootView.findViewById(R.id.btnInstagram);
        btnFacebook = rootView.findViewById(R.id.btnFacebook);
        btnMoreApp = rootView.findViewById(R.id.btnMoreApp);
        btnFeedBack = rootView.findViewById(R.id.btnFeedBack);
        btnRateUs = rootView.findViewById(R.id.btnRateUs);
        btnShare = rootView.findViewById(R.id.btnShare);
        btnAboutUs = rootView.findViewById(R.id.btnAboutUs);
        btnPremium = rootView.findViewById(R.id.btnPremium);
        btnUserGuide = rootView.findViewById(R.id.btnUserGuide);
        btnVideoTutorial = rootView.findViewById(R.id.btnVideoTutorial);
        btnPrivacyPolicy = rootView.findViewById(R.id.btnPrivacyPolicy);
        switchNotification = rootView.findViewById(R.id.switchNotification);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("Settings");

        btnPrivacyPolicy.setOnClickListener(this);
        btnMoreApp.setOnClickListener(this);
        btnFeedBack.setOnClickListener(this);
        btnRateUs.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnAboutUs.setOnClickListener(this);
        btnPremium.setOnClickListener(this);
        btnUserGuide.setOnClickListener(this);
        btnVideoTutorial.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnLinkIn.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnYouTube.setOnClickListener(this);

        Log.i(logTag, "isSwitchOpenNotification " + isSwitchOpenNotification);

        // The checked state is set before the listener is attached, so restoring it writes nothing
        // back and makes no OneSignal call.
        switchNotification.setChecked(isSwitchOpenNotification);
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(logTag, "switchNotification " + isChecked);

                // The value is read back from SessionManager after being stored, so the OneSignal
                // subscription follows whatever SessionManager holds, not the raw switch state.
                SessionManager.getInstance().setOpenNotification(isChecked);
                if (SessionManager.getInstance().isOpenNotification()) {
                    OneSignal.setSubscription(true);
                }else {
                    OneSignal.setSubscription(false);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Every button registered in onViewCreated lands here. An id with no case does nothing.
        switch (view.getId()) {
            case R.id.btnPrivacyPolicy:
                // The key goes to BaseFragmentActivity in the EXTRA_FRAGMENT_SIGNUP extra, and
                // that activity decides which screen it opens.
                openFragment(6);
                break;

            case R.id.btnMoreApp:
                AppUtils2.openDeveloperPage(baseActivity, getString(R.string.OB_LAB_DEVELOPER_ID));
                break;

            case R.id.btnFeedBack:
                openFragment(2);
                break;

            case R.id.btnRateUs:
                // The dialog is only built when AppUtils2.isContextAlive reports true for the host
                // activity.
                if (AppUtils2.isContextAlive(baseActivity)) {
                    showRatingDialog();
                }
                break;

            case R.id.btnShare:
                AppUtils2.shareText(baseActivity, "", "Share Application", "Share with..");
                break;

            case R.id.btnAboutUs:
                openFragment(3);
                break;

            case R.id.btnPremium:
                // Both branches open key 4. The branch for users who have not bought ad-free also
                // adds an empty Bundle under the "bundle" extra, which BaseFragmentActivity can
                // use to tell the two cases apart.
                if (SessionManager.getInstance().isAdFreePurchased()) {
                    openFragment(4);
                }else {
                    Bundle bundle=new Bundle();
                    openFragment(4,bundle);
                }
                break;

            case R.id.btnUserGuide:
                // The user guide is its own activity rather than a key passed to
                // BaseFragmentActivity.
                Intent intent = new Intent(baseActivity, UserGuideActivity.class);
                startActivity(intent);
                break;

            case R.id.btnVideoTutorial:
                openFragment(5);
                break;

            case R.id.btnFacebook:
                // Each social icon fires an ACTION_VIEW intent for its page. If nothing on the
                // device can handle it, startActivity throws ActivityNotFoundException, which is
                // not caught here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio/")));
                break;

            case R.id.btnInstagram:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplestudio/")));
                break;

            case R.id.btnLinkIn:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://in.linkedin.com/showcase/examplestudio")));
                break;

            case R.id.btnTwitter:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplestudio")));
                break;

            case R.id.btnYouTube:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")));
                break;


        }
    }

    /**
     * Builds and shows a star-rating dialog with a threshold of 4. A rating that clears the
     * threshold opens the app's store page. Otherwise the user is offered a feedback form, which
     * is emailed with the last rating picked. Either path marks feedback as given in
     * SessionManager.
     */
    private void showRatingDialog() {
        Log.e(logTag, "Show Rating Dialog");

        // Any failure while building or showing the dialog is printed and swallowed, so a Rate Us
        // tap never brings down the screen.
        try {
            // A one-element array lets the anonymous listeners below write to a captured local
            // that must stay effectively final.
            final float[] ratings = {0};

            ratingDialog = new RatingDialog.Builder(baseActivity)
                    .icon(ContextCompat.getDrawable(baseActivity, R.drawable.app_logo_with_shadow))
                    .threshold(4f)
                    .title("How was your experience with us?")
                    .titleTextColor(R.color.black)
                    .positiveButtonText("Not Now")
                    .negativeButtonText("Never")
                    .positiveButtonTextColor(R.color.colorPrimary)
                    .negativeButtonTextColor(R.color.grey_500)
                    .feedbackTextColor(R.color.black)
                    .formTitle("Submit Feedback")
                    .formHint("Tell us where we can improve")
                    .formSubmitText("Submit")
                    .formCancelText("Cancel")
                    .ratingBarColor(R.color.colorPrimary)
                    .playstoreUrl("http://play.google.com/store/apps/details?id=" + baseActivity.getPackageName())
                    .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                        @Override
                        public void onThresholdCleared(RatingDialog dialog, float rating, boolean thanksToShow) {
                            // The store page opens before the dialog is dismissed, so the dialog
                            // does not stay behind it.
                            AppUtils2.openPlayStore(baseActivity, baseActivity.getPackageName());
                            SessionManager.getInstance().setFeedbackGiven(true);
                            dialog.dismiss();
                        }
                    })
                    .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                        @Override
                        public void onRatingSelected(float rating, boolean thanksToShow) {
                            ratings[0] = rating;
                            Log.i(logTag, "RatingChanged :" + ratings[0]);
                        }
                    })
                    .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String feedback) {
                            // Sends whatever rating onRatingSelected last stored. For example,
                            // picking 2 and then 3 stars sends 3, and if no rating was ever picked
                            // the value is still 0.
                            AppUtils2.sendEmail(baseActivity, "feedback@studio.example", "FeedBack (" + getString(R.string.app_name) + ")", feedback, ratings[0]);
                            SessionManager.getInstance().setFeedbackGiven(true);
                        }
                    }).build();
            ratingDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts BaseFragmentActivity with only the key extra.
     */
    private void openFragment(int key) {
        Intent intent = new Intent(baseActivity, BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", key);
        startActivity(intent);
    }


    /**
     * Same as the single-key version but also puts the bundle under the "bundle" extra before the
     * key.
     */
    private void openFragment(int key, Bundle bundle) {
        Intent intent = new Intent(baseActivity, BaseFragmentActivity.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", key);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(logTag, "onDestroyView: ");
        // Runs after super.onDestroyView, so the listeners set in onViewCreated are removed and
        // the view fields are null until onCreateView runs again.
        clearViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestroy: ");
        // onDestroy and onDetach both clear the shared tag, and the null check makes the second
        // call a no-op.
        clearLogTag();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(logTag, "onDetach: ");
        clearLogTag();
    }

    // Detaches listeners and drops view references when the view is destroyed.
    private void clearViews() {
        if (btnAboutUs != null) {
            btnAboutUs.setOnClickListener(null);
            btnAboutUs = null;
        }
        if (btnShare != null) {
            btnShare.setOnClickListener(null);
            btnShare = null;
        }
        if (btnRateUs != null) {
            btnRateUs.setOnClickListener(null);
            btnRateUs = null;
        }
        if (btnFeedBack != null) {
            btnFeedBack.setOnClickListener(null);
            btnFeedBack = null;
        }
        if (btnMoreApp != null) {
            btnMoreApp.setOnClickListener(null);
            btnMoreApp = null;
        }
        if (btnPremium != null) {
            btnPremium.setOnClickListener(null);
            btnPremium = null;
        }
        if (btnUserGuide != null) {
            btnUserGuide.setOnClickListener(null);
            btnUserGuide = null;
        }
        if (btnVideoTutorial != null) {
            btnVideoTutorial.setOnClickListener(null);
            btnVideoTutorial = null;
        }
        if (btnPrivacyPolicy != null) {
            btnPrivacyPolicy.setOnClickListener(null);
            btnPrivacyPolicy = null;
        }
        if (switchNotification != null) {
            switchNotification.setOnCheckedChangeListener(null);
            switchNotification = null;
        }
    }

    private void clearLogTag() {
        if (logTag != null) {
            logTag = null;
        }
    }
}
