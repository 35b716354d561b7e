/*
 * Wraps a response whose "data" object carries two integer id lists, "json_id_list" and
 * "catalog_id_list". Either list, or data itself, can be null when its key is missing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IdListResponse extends BaseResponse {
    @SerializedName("data")
    @Expose
    private IdListData data ;

    public IdListData getData() {
        return data;
    }

    public void setData(IdListData data) {
        this.data = data;
    }

    /**
     * Has no setters, so its lists come only from deserialization. The getters return those lists
     * directly.
     */
    public class IdListData{
        @SerializedName("json_id_list")
        @Expose
        private ArrayList<Integer> jsonIdList;

        @SerializedName("catalog_id_list")
        @Expose
        private ArrayList<Integer> catalogIdList;

        public ArrayList<Integer> getJsonIdList() {
            return jsonIdList;
        }

        public ArrayList<Integer> getCatalogIdList() {
            return catalogIdList;
        }
    }

}
