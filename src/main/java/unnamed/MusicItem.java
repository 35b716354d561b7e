/*
 * Gson model for one track in a music list, holding its audio file reference, title, tag,
 * duration, size and credit note as read from JSON. Besides the JSON fields it carries a local
 * isDownloaded flag. List code reads that flag to choose between local and network handling of a
 * tap. Because the class is Serializable, a whole item can be put into an Android Bundle.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MusicItem implements Serializable {

    @SerializedName("img_id")
    @Expose
    private Integer imgId;

    @SerializedName("audio_file")
    @Expose
    private String audioFile;

    @SerializedName("is_json_data")
    @Expose
    private Integer isJsonData;

    @SerializedName("content_type")
    @Expose
    private Integer contentType;

    /**
     * Typed as String, unlike the Integer flags around it, so comparisons must use string values.
     */
    @SerializedName("is_featured")
    @Expose
    private String isFeatured;

    @SerializedName("is_free")
    @Expose
    private Integer isFree;

    @SerializedName("is_portrait")
    @Expose
    private Integer isPortrait;

    @SerializedName("format_name")
    @Expose
    private String formatName;

    /**
     * Kept as the received text; MusicListAdapter passes it to its listener unchanged.
     */
    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("size")
    @Expose
    private Double size;

    @SerializedName("bit_rate")
    @Expose
    private String bitRate;

    @SerializedName("genre")
    @Expose
    private String genre;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("tag")
    @Expose
    private String tag;

    private boolean isDownloaded = false;

    /**
     * Java serialization of a MusicItem writes this object as well, so its type must be
     * Serializable for that to succeed.
     */
    @Expose
    @SerializedName("credit_note")
    private CreditNote creditNote;

    /**
     * Creates an item with every field at its default; the argument is not stored.
     */
    public MusicItem(int i) {
    }

    public Integer getImgId() {
        return imgId;
    }

    public void setImgId(Integer imgId) {
        this.imgId = imgId;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public Integer getIsJsonData() {
        return isJsonData;
    }

    public void setIsJsonData(Integer isJsonData) {
        this.isJsonData = isJsonData;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public String getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public Integer getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(Integer isPortrait) {
        this.isPortrait = isPortrait;
    }

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Double getSize() {
        return size;
    }

    public void setSize(Double size) {
        this.size = size;
    }

    public String getBitRate() {
        return bitRate;
    }

    public void setBitRate(String bitRate) {
        this.bitRate = bitRate;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * Returns this so the call can be chained, as in list.add(item.setDownloaded(true)).
     */
    public MusicItem setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
        return this;
    }

    public CreditNote getCreditNote() {
        return creditNote;
    }

    public void setCreditNote(CreditNote creditNote) {
        this.creditNote = creditNote;
    }

    /**
     * Prints only the fields useful for logging; flags such as isFree and contentType are left
     * out.
     */
    @Override
    public String toString() {
        return "ObMusicList{" +
                "imgId=" + imgId +
                ", audioFile='" + audioFile + '\'' +
                ", duration='" + duration + '\'' +
                ", size='" + size + '\'' +
                ", title='" + title + '\'' +
                ", tag='" + tag + '\'' +
                ", isDownloaded=" + isDownloaded +
                ", CreditNote=" + creditNote +
                '}';
    }
}
