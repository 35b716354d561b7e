/*
 * Serializable group of quotes under one category title. The fields have no SerializedName
 * annotations, so Gson maps the JSON keys quot_category and quote_list by field name; renaming a
 * field breaks parsing of the quote asset.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoteCategory implements Serializable {

    private String quot_category;

    private ArrayList<String> quote_list = null;


    public String getQuot_category() {
        return quot_category;
    }

    public void setQuot_category(String quot_category) {
        this.quot_category = quot_category;
    }

    public ArrayList<String> getQuote_list() {
        return quote_list;
    }

    public void setQuote_list(ArrayList<String> quote_list) {
        this.quote_list = quote_list;
    }

    /**
     * Used when logging the category list.
     */
    @Override
    public String toString() {
        return "Quote{" +
                "quot_category='" + quot_category + '\'' +
                ", quote_list=" + quote_list +
                '}';
    }
}
