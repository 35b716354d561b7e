/*
 * Gson target for the quote asset: quote_list holds a flat list of quotes, and all_quotes holds a
 * list of categories. A field stays null when its key is absent, and TemplateListFragment checks
 * for that to choose which list to show.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoteResponse implements Serializable {

    @SerializedName("quote_list")
    @Expose
    private ArrayList<String> quoteList = null;

    @SerializedName("all_quotes")
    @Expose
    private ArrayList<QuoteCategory> quoteByCatList = null;

    public ArrayList<String> getQuoteList() {
        return quoteList;
    }

    public void setQuoteList(ArrayList<String> quoteList) {
        this.quoteList = quoteList;
    }

    public ArrayList<QuoteCategory> getQuoteByCatList() {
        return quoteByCatList;
    }

    public void setQuoteByCatList(ArrayList<QuoteCategory> quoteByCatList) {
        this.quoteByCatList = quoteByCatList;
    }



}
