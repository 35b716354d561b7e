package unnamed;

/**
 * A downloaded or on-device track, one row of AUDIO_TABLE (AudioDao). album_name is kept in the
 * ARTIST column, data is the file path and duration is display text.
 */
public class AudioItem {

    private long id;
    private String title;
    private String album_name;
    private String data;
    private String duration;
    private String url;

    public AudioItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
