/*
 * Callbacks for a clicked list file and for list status changes; TextToSpeechFragment implements
 * both.
 */
package unnamed;

import android.view.View;

public interface FileSelectionListener {
    void onFileClicked(View view, long pos, String filePath, String data);
    void onListStatusChanged(View view, String key, String value, String message);
}
