/*
 * Shows an about screen: once the view exists it fills one label with the installed version code
 * and another with a contact string, and a tap on the contact label hands that string to
 * AppUtils2.sendEmail. The toolbar title is set in onCreate through the base class.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;

public class AboutUsFragment extends AppBaseFragment implements View.OnClickListener{

    private TextView abtEmail;
    private TextView verCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so baseActivity is already set when this forwards the
        // title.
        setToolbarTitle(R.string.drawer_about_us);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        abtEmail = (TextView) view.findViewById(R.id.abtEmail);
        verCode = (TextView) view.findViewById(R.id.verCode);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int vCode = new DeviceInfo(getActivity()).getVersionCode();
        // A version code of 12, for example, shows as "Version: 12".
        verCode.setText("Version: "+vCode);
        abtEmail.setText("info@studio.example");
        abtEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.abtEmail) {

            // Passes the same contact string shown on screen, together with two blank strings and
            // 0.0F.
            AppUtils2.sendEmail(baseActivity, "info@studio.example", "", "", 0.0F);
        }
    }
}
