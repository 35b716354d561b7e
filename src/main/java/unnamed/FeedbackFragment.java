/*
 * Shows a feedback form whose submit button sends the entered text by email through
 * AppUtils2.sendEmail. A blank entry is rejected with a snackbar instead.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;

public class FeedbackFragment extends AppBaseFragment implements View.OnClickListener {

    private final String TAG = "FeedbackFragment";
    private Button btnSubmit;
    private EditText feedback;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title is set in onCreate, before any view exists, through the base fragment.
        setToolbarTitle(R.string.drawer_feedback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        feedback = view.findViewById(R.id.feedback);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit) {
            // Text made only of whitespace is rejected, but accepted text is sent untrimmed.
            if (feedback.getText().toString().trim().length() > 0) {
                String mailId = "support@feedback.example";
                String msg = feedback.getText().toString();
                // The subject carries the app name from resources so messages can be told apart by
                // app.
                String subj = "FeedBack Support (" + getString(R.string.app_name) + ")";
                // baseActivity comes from AppBaseFragment and is passed as the context for
                // sending.
                AppUtils2.sendEmail(baseActivity, mailId, subj, msg, 0f);
            } else {
                // The snackbar is anchored to the feedback field so it appears within this
                // fragment's layout.
                Snackbar.make(feedback, "Write your feedback.", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
