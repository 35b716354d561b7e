package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for one page of server music in a category: the payload sits under "data", with
 * "is_next_page" and the tracks under "result", like the other paged responses.
 */
public class MusicResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private MusicData response;

    public MusicData getResponse() {
        return response;
    }

    public void setResponse(MusicData response) {
        this.response = response;
    }

    public static class MusicData implements Serializable {

        @SerializedName("is_next_page")
        @Expose
        private Boolean isNextPage;

        @SerializedName("result")
        @Expose
        private ArrayList<MusicItem> musicArrayList = new ArrayList<>();

        public Boolean getIsNextPage() {
            return isNextPage;
        }

        public void setIsNextPage(Boolean isNextPage) {
            this.isNextPage = isNextPage;
        }

        public ArrayList<MusicItem> getMusicArrayList() {
            return musicArrayList;
        }

        public void setMusicArrayList(ArrayList<MusicItem> musicArrayList) {
            this.musicArrayList = musicArrayList;
        }
    }
}
