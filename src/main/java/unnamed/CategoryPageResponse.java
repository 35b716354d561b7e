package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryPageResponse extends BaseResponse {
    /**
     * The field is called response but maps the JSON key data.
     */
    @SerializedName("data")
    @Expose
    private CategoryPageData response;

    public CategoryPageData getResponse() {
        return response;
    }

    public void setResponse(CategoryPageData response) {
        this.response = response;
    }

    public class CategoryPageData{
        /**
         * Gson fills the paging fields, but they have no getters; only categoryList is reachable
         * from outside.
         */
        @SerializedName("total_record")
        @Expose
        private Integer totalRecord;
        @SerializedName("is_next_page")
        @Expose
        private Boolean isNextPage;

        @SerializedName("link_list")
        @Expose
        private ArrayList<Object> linkList ;

        @SerializedName("category_list")
        @Expose
        private ArrayList<CatalogItem> categoryList ;

        public ArrayList<CatalogItem> getCategoryList() {
            return categoryList;
        }

    }

}
