/*
 * Carries a single audio URL that Gson reads from the audio_url key; the field is null when that
 * key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioData implements Serializable {

    @SerializedName("audio_url")
    @Expose
    private String audio_url;


    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

}
