package unnamed;

/**
 * A saved recording, one row of Recording_table (RecordingDao). data is the file path, duration is
 * display text and createTime the DateHelper timestamp.
 */
public class AudioItem2 {

    private long id;
    private String title;
    private String data;
    private String duration;
    private String createTime;

    public AudioItem2() {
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
