/*
 * Gson model for a catalog reply: the JSON object under "data" becomes a CatalogData, and its
 * "category_list" array becomes a list of MusicCatalog.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CatalogResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private CatalogData response;

    public CatalogResponse() {
    }

    public CatalogData getResponse() {
        return response;
    }

    public void setResponse(CatalogData response) {
        this.response = response;
    }

    public class CatalogData implements Serializable {
        @SerializedName("category_list")
        @Expose
        private ArrayList<MusicCatalog> CatalogList = new ArrayList<>();

        public CatalogData() {
        }

        public ArrayList<MusicCatalog> getCatelogList() {
            return CatalogList;
        }

        public void setCatelogList(ArrayList<MusicCatalog> catelogList) {
            this.CatalogList = catelogList;
        }
    }
}
