/*
 * Inflates the language screen, sets the toolbar title, and sends the install button to the speech
 * engine's voice-data installer.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.digitalvideobusinesscardmakes.R;

/**
 * Opened from the text-to-speech language list ("select other language"): explains that more voices
 * come from the device's speech engine and opens the engine's voice-data installer.
 */
public class RecorderFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.obaudiopicker_fragment_tts_language, container, false);
        Button btnInstall = view.findViewById(R.id.btnInstallVoiceData);
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installVoiceData();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(getString(R.string.tts_select_other_language));
    }

    private void installVoiceData() {
        try {
            // ACTION_INSTALL_TTS_DATA is handled by the installed speech engine; with no engine
            // installed, starting it throws ActivityNotFoundException.
            startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        } catch (ActivityNotFoundException e) {
            // The toast needs baseActivity; when that is null, the failure passes without a
            // message.
            if (baseActivity != null) {
                Toast.makeText(baseActivity, R.string.obaudiopicker_err_no_tts_engine, Toast.LENGTH_LONG).show();
            }
        }
    }
}
