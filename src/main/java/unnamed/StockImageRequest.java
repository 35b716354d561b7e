package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson request body for the server's Pixabay video search: the page and the search text.
 */
public class StockImageRequest {

    @SerializedName("page")
    @Expose
    private Integer page;
    @SerializedName("search_query")
    @Expose
    private String searchQuery;

    public void setPage(int page) {
        this.page = page;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
