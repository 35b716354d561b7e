/*
 * Carries the fields of one saved text row between the database and the screens; it only stores
 * and returns them.
 */
package unnamed;

/**
 * A saved text-to-speech entry, one row of TextToSpeech_table (TextToSpeechDao). data is the text
 * to speak.
 */
public class TextFileItem {

    /**
     * Stays 0 until setId is called, as on an item not yet stored.
     */
    private long id;
    private String title;
    private String data;
    /**
     * Both times are kept as strings, in the form the table stores them.
     */
    private String createTime;
    private String updateTime;

    public TextFileItem() {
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
