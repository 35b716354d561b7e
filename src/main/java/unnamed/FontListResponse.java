/*
 * Wraps a reply whose data object carries fonts under the result key, read and replaced through
 * getFontList and setFontList. The list stays null when the key is missing, so check it before
 * use.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FontListResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private FontListData data;

    public FontListData getData() {
        return data;
    }

    public void setData(FontListData data) {
        this.data = data;
    }

    public class FontListData implements Serializable {
        @SerializedName("result")
        @Expose
        private ArrayList<Font> result = null;

        public ArrayList<Font> getFontList() {
            return result;
        }

        public void setFontList(ArrayList<Font> fontList) {
            this.result = fontList;
        }
    }
}
