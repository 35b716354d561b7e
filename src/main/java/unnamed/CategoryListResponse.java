/*
 * Wraps a response whose "data" object carries a "category_list" array of CardObject. Callers
 * reach the list through getData().getCardObjects(), and either step can be null if the key is
 * missing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryListResponse {
    @SerializedName("data")
    @Expose
    private CategoryListData data;
    public CategoryListData getData() {
        return data;
    }

    public class CategoryListData{
        @SerializedName("category_list")
        @Expose
        private ArrayList<CardObject> categoryList ;

        /**
         * Returns the list parsed from "category_list" directly, or null if that key was absent.
         */
        public ArrayList<CardObject> getCardObjects() {
            return categoryList;
        }
    }
}
