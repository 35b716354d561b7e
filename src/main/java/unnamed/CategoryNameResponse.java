/*
 * Models a paged response for one category. The "data" object, held in the field named response,
 * adds a total count, a next-page flag and the category name on top of what ImageListResponse
 * holds.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryNameResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private CategoryNameData response;

    public CategoryNameData getResponse() {
        return response;
    }

    public void setResponse(CategoryNameData response) {
        this.response = response;
    }

    /**
     * Inherits the image list fields of ImageListResponse and adds paging data. totalRecord and
     * isNextPage have getters only, so outside code gets them only through deserialization.
     */
    public class CategoryNameData extends ImageListResponse{

        @SerializedName("total_record")
        @Expose
        private Integer totalRecord;

        /**
         * Boxed Boolean. A missing "is_next_page" gives null, and unboxing it in a condition
         * throws.
         */
        @SerializedName("is_next_page")
        @Expose
        private Boolean isNextPage;

        @SerializedName("category_name")
        @Expose
        private String categoryName;

        public Integer getTotalRecord() {
            return totalRecord;
        }
        public Boolean getIsNextPage() {
            return isNextPage;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }

}
