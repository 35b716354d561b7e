/*
 * Shows quotes read from the quote.json asset and returns the one the user taps. onViewCreated
 * parses the asset with Gson, copies the parsed lists into the fragment's own fields and shows
 * either a flat list or an expandable category list; both inner adapters read those fields
 * directly. Tapping a quote sets RESULT_OK on the host activity with the text under
 * EXTRA_SELECTED_QUOTE and finishes the activity. When the asset holds both lists, the category
 * block runs second and leaves only the category list visible.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.ui.template.ExpandableRecyclerView;

import java.util.ArrayList;

public class TemplateListFragment extends AppBaseFragment {
    private static String logTag = "TemplateListFragment";

    private RecyclerView listQuoteBtCat;
    private RecyclerView listQuote;
    /**
     * Intent extra key that carries the chosen quote text in the activity result.
     */
    public final static String EXTRA_SELECTED_QUOTE = "selected_quote";
    /**
     * Backing data for QuoteAdapter and CategoryAdapter. It is refilled in place with clear and
     * then addAll, so the adapters keep seeing the same list objects.
     */
    ArrayList<String> quoteList = new ArrayList<>();
    ArrayList<QuoteCategory> quoteByCatList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Sample Wishes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists are inflated here; onViewCreated decides which one is visible.
        View view = inflater.inflate(R.layout.fragment_template_list, container, false);
        listQuoteBtCat = (RecyclerView) view.findViewById(R.id.listQuoteBtCat);
        listQuote = (RecyclerView) view.findViewById(R.id.listQuote);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Each list gets a vertical LinearLayoutManager before any adapter is set.
        listQuoteBtCat.setLayoutManager(new LinearLayoutManager(getActivity()));
        listQuote.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Gson returns null for null or empty JSON text. The null checks below then show neither
        // list, leaving both with the visibility the layout gives them.
        String quoteJson = AppUtils.readAssetText(getActivity(),"quote.json");
        Gson gson = new Gson();
        QuoteResponse quoteResponse = gson.fromJson(quoteJson, QuoteResponse.class);
        // Flat-list branch. The list is filled before the adapter is created, because getItemCount
        // reads quoteList directly.
        if (quoteResponse != null && quoteResponse.getQuoteList() != null) {
            listQuoteBtCat.setVisibility(View.GONE);
            listQuote.setVisibility(View.VISIBLE);
            quoteList.clear();
            quoteList.addAll(quoteResponse.getQuoteList());
            Log.i(logTag, "quoteList:" + (quoteList != null ? quoteList.toString() : ""));
            QuoteAdapter quoteAdapter = new QuoteAdapter(getActivity());
            listQuote.setAdapter(quoteAdapter);

        }

        Log.i(logTag, "quoteByCatList:" + (quoteByCatList != null ? quoteByCatList.toString() : ""));
        // Runs after the flat branch, so when both keys are present its visibility settings win
        // and the category list is shown.
        if (quoteResponse != null && quoteResponse.getQuoteByCatList() != null) {
            listQuoteBtCat.setVisibility(View.VISIBLE);
            listQuote.setVisibility(View.GONE);
            quoteByCatList.clear();
            quoteByCatList.addAll(quoteResponse.getQuoteByCatList());
            CategoryAdapter categoryAdapter = new CategoryAdapter();
            listQuoteBtCat.setAdapter(categoryAdapter);
            categoryAdapter.setOnChildClickListener(new ExpandableRecyclerView.OnChildClickListener() {
                @Override
                public void onChildClick(int groupPosition, int childPosition) {
                    // Only a non-empty quote is returned. Positions are expected to come from this
                    // adapter, whose counts are taken from the same list.
                    if (quoteByCatList != null && quoteByCatList.get(groupPosition) != null &&
                            quoteByCatList.get(groupPosition).getQuote_list() != null &&
                            quoteByCatList.get(groupPosition).getQuote_list().get(childPosition) != null &&
                            quoteByCatList.get(groupPosition).getQuote_list().get(childPosition).length() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_SELECTED_QUOTE, quoteByCatList.get(groupPosition).getQuote_list().get(childPosition));
                        // The result is set before finish so the caller receives the quote in its
                        // activity result.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                    }
                }
            });
        }
    }

    /**
     * Flat-list adapter over the fragment's quoteList, with one text row per quote. It uses the
     * same child layout as the category list.
     */
    public class QuoteAdapter extends RecyclerView.Adapter {
        private Context context;

        public QuoteAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindQuoteViewHolder((QuoteViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createQuoteViewHolder(parent, viewType);
        }

        class QuoteViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public QuoteViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.txtQuote);
            }
        }

        /**
         * The quote is captured when the row binds, so a click returns the text shown in that row.
         */
        public void bindQuoteViewHolder(final QuoteViewHolder holder, int position) {
            final String quote = quoteList.get(position);
            holder.textView.setText(quote);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SELECTED_QUOTE, quote);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }

        public QuoteViewHolder createQuoteViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View convertView = inflater.inflate(R.layout.template_expandable_child_item, parent, false);
            return new QuoteViewHolder(convertView);
        }

        @Override
        public int getItemCount() {
            return quoteList.size();
        }


    }

    /**
     * Expandable adapter over quoteByCatList. Categories are groups titled by quot_category, and
     * their quotes are the children.
     */
    public class CategoryAdapter extends ExpandableRecyclerView.ExpandableAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
            return createGroupViewHolder(parent);
        }

        @Override
        public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        @Override
        public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
            bindGroupViewHolder((ExpandableRecyclerView.GroupHolder) holder, groupPosition);
        }

        @Override
        public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
            bindChildViewHolder((CategoryChildViewHolder) holder, groupPosition, childPosition);
        }

        @Override
        public int getGroupCount() {

            return quoteByCatList.size();
        }

        /**
         * Each category must carry a quote_list, because size() is called on it with no null
         * check.
         */
        @Override
        public int getChildCount(int groupPosition) {

            return quoteByCatList.get(groupPosition).getQuote_list().size();
        }

        /**
         * All children share one view type, so a single CategoryChildViewHolder layout serves
         * every quote.
         */
        @Override
        public int getChildViewType(int groupPosition, int childPosition) {

            return 1;
        }

        public String getCategoryTitle(int groupPosition) {

            String category = quoteByCatList.get(groupPosition).getQuot_category();
            return category;
        }

        public String getQuoteText(int groupPosition, int childPosition) {

            return quoteByCatList.get(groupPosition).getQuote_list().get(childPosition);
        }

        protected ExpandableRecyclerView.GroupHolder createGroupViewHolder(ViewGroup parent) {

            // Group rows are built in code from the parent's context rather than inflated from a
            // layout.
            return new ExpandableRecyclerView.GroupHolder(parent.getContext());
        }

        class CategoryChildViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            CategoryChildViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.txtQuote);
            }
        }

        protected CategoryChildViewHolder createChildViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View convertView = inflater.inflate(R.layout.template_expandable_child_item, parent, false);
            return new CategoryChildViewHolder(convertView);
        }

        /**
         * The base adapter's group binding runs before the title is set on the holder.
         */
        public void bindGroupViewHolder(ExpandableRecyclerView.GroupHolder holder, int groupPosition) {
            super.onBindGroupViewHolder(holder, groupPosition);
            holder.setTitle(getCategoryTitle(groupPosition));

        }

        /**
         * Binds through the base adapter first, then writes the quote text taken from the same
         * group and child indices.
         */
        public void bindChildViewHolder(CategoryChildViewHolder holder, int groupPosition, int childPosition) {
            super.onBindChildViewHolder(holder, groupPosition, childPosition);
            holder.textView.setText(getQuoteText(groupPosition, childPosition));
        }
    }
}
