/*
 * Wraps a font-family list reply. Its data object holds the families under result and a
 * last_sync_time string, which are read through getFontFamilies and getSyncTime. Either may be
 * null when the reply omits the key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FontFamilyListResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private FontFamilyListData data;

    public FontFamilyListData getData() {
        return data;
    }

    public void setData(FontFamilyListData data) {
        this.data = data;
    }

    public class FontFamilyListData {
        @SerializedName("result")
        @Expose
        private ArrayList<FontFamily> fontFamilies;

        @SerializedName("last_sync_time")
        @Expose
        private String lastSyncTime;

        public ArrayList<FontFamily> getFontFamilies() {
            return fontFamilies;
        }

        public String getSyncTime() {
            return lastSyncTime;
        }
    }
}
