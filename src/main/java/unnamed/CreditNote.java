/*
 * Gson model of a credit note whose four string fields map to the capitalized JSON keys Artist,
 * Instruments, Site_name and Music_Promoted; @Expose only has an effect when Gson is built to skip
 * fields that lack it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreditNote implements Serializable {
    @Expose
    @SerializedName("Artist")
    private String artist;
    @Expose
    @SerializedName("Instruments")
    private String instruments;
    @Expose
    @SerializedName("Site_name")
    private String siteName;
    @Expose
    @SerializedName("Music_Promoted")
    private String musicPromoted;

    /**
     * All fields start as empty strings, so an instance made here returns "" rather than null from
     * every getter until a setter stores something else.
     */
    public CreditNote() {
        this.artist = "";
        this.instruments = "";
        this.siteName = "";
        this.musicPromoted = "";
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getInstruments() {
        return instruments;
    }

    public void setInstruments(String instruments) {
        this.instruments = instruments;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getMusicPromoted() {
        return musicPromoted;
    }

    public void setMusicPromoted(String musicPromoted) {
        this.musicPromoted = musicPromoted;
    }

    @Override
    public String toString() {
        // Quotes each value, so a fresh instance prints as CreditNote{artist='', instruments='',
        // siteName='', musicPromoted=''}.
        return "CreditNote{" +
                "artist='" + artist + '\'' +
                ", instruments='" + instruments + '\'' +
                ", siteName='" + siteName + '\'' +
                ", musicPromoted='" + musicPromoted + '\'' +
                '}';
    }
}
