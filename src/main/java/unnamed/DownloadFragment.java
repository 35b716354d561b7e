/*
 * Loads the music categories with one POST request and lists them in a RecyclerView, then passes
 * the chosen track back to whoever opened this screen. onViewCreated builds the adapter on the
 * categories list and calls loadCategories. The Volley callbacks of loadCategories either refill
 * that list or put a message in emptyView. A tap on a category opens the audio list screen for
 * that catalog. onActivityResult hands result codes 44444 and 66666, with their data, to the host
 * activity and finishes it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.digitalvideobusinesscardmakes.R;
import com.talrono.audiopicker.ui.activity.ObBaseAudioActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * "Download more music": the music categories from the server (PickerConfig's server api path and
 * request json, Bearer token). A category opens ObBaseAudioActivity{1} AudioListFragment; the track
 * it returns (44444) is passed on to this screen's caller.
 */
public class DownloadFragment extends BaseFragment implements ItemClickListener {

    private static final String TAG = "DownloadMoreMusic";

    private RecyclerView categoryList;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * The adapter is built on this list in onViewCreated. onResponse clears and refills the list
     * and then notifies the adapter, so the rows follow its contents.
     */
    private final ArrayList<MusicCatalog> categories = new ArrayList<>();
    private MusicCategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obaudiopicker_fragment_download_more, container, false);
        categoryList = view.findViewById(R.id.recyclerMusicCategory);
        progressBar = view.findViewById(R.id.progressMusicCategory);
        emptyView = view.findViewById(R.id.txtMusicCategoryEmpty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(getString(R.string.obaudiopicker_download_more_title));
        adapter = new MusicCategoryAdapter(baseActivity, categories);
        adapter.setItemClickListener(this);
        categoryList.setLayoutManager(new LinearLayoutManager(baseActivity));
        categoryList.setAdapter(adapter);
        loadCategories();
    }

    private void loadCategories() {
        // The three PickerConfig values are used as the Bearer token, the POST URL and the request
        // body. They are read again on every call, so a token stored by the 401 branch is the one
        // the retry sends.
        String token = PickerConfig.getInstance().getAlbumName();
        String apiToCall = PickerConfig.getInstance().getTabTitle();
        String requestJson = PickerConfig.getInstance().getSearchHint();
        // Without a token or a URL no request is made: only the message is shown, and progressBar
        // is not touched.
        if (token == null || token.isEmpty() || apiToCall == null || apiToCall.isEmpty()) {
            showEmpty(getString(R.string.obaudiopicker_err_server_enable));
            return;
        }
        // Hides any earlier message, for example after a 401 retry, so only the spinner shows
        // while waiting.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        Log.i(TAG, "API_TO_CALL: " + apiToCall + "\tRequest: \n" + requestJson);

        // A null body is sent as {}, so the POST always carries a JSON object. The reply is parsed
        // into CatalogResponse.
        GsonRequest<CatalogResponse> request = new GsonRequest<CatalogResponse>(Request.Method.POST, apiToCall,
                requestJson == null ? "{}" : requestJson, CatalogResponse.class, headers,
                new Response.Listener<CatalogResponse>() {
                    @Override
                    public void onResponse(CatalogResponse response) {
                        // Volley may answer after the fragment is detached. Without this check,
                        // getString would throw IllegalStateException and the views would be
                        // updated for nothing.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        categories.clear();
                        // Any level of the reply may be null. A missing level leaves the list
                        // empty, and the no-category message is shown.
                        if (response != null && response.getResponse() != null && response.getResponse().getCatelogList() != null) {
                            categories.addAll(response.getResponse().getCatelogList());
                        }
                        adapter.notifyDataSetChanged();
                        if (categories.isEmpty()) {
                            showEmpty(getString(R.string.obaudiopicker_no_music_category));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (error instanceof ApiError && ((ApiError) error).getCode() == 401) {
                    // A 401 that carries a new token stores it and asks again, as the track list does.
                    String newToken = ((ApiError) error).getErrCause();
                    // A 401 with an empty or absent token falls through to the ordinary error
                    // message.
                    if (newToken != null && !newToken.isEmpty()) {
                        PickerConfig.getInstance().setAlbumName(newToken);
                        loadCategories();
                        return;
                    }
                }
                // Every other failure is shown as the text VolleyErrorHelper builds for it.
                showEmpty(VolleyErrorHelper.getErrorMessage(error, baseActivity));
            }
        });
        // Caching is off, so every visit asks the server again.
        request.setShouldCache(false);
        // First timeout 60 s, one retry, backoff 1.0. Volley adds the timeout times the multiplier
        // to itself, so the retry waits 60000 + 60000 × 1.0 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        VolleyQueue.getInstance(baseActivity).add(request);
    }

    /**
     * Only sets and shows the message; the list and the progress bar are left alone, so callers
     * hide the spinner first.
     */
    private void showEmpty(String message) {
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(int position, int catalogId, String catalogName) {
        // The catalog id and name travel in a nested bundle under the extra bundle, beside the
        // extra 1 that picks the screen.
        Bundle bundle = new Bundle();
        bundle.putInt("CATEGORY_ID_PASS", catalogId);
        bundle.putString("CATEGORY_NAME_PASS", catalogName);
        Intent intent = new Intent(baseActivity, ObBaseAudioActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 1);
        intent.putExtra("bundle", bundle);
        // Started from the activity: ObBaseAudioActivity hands its onActivityResult to this fragment.
        baseActivity.startActivityForResult(intent, 44444);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen track (44444) or a session error (66666) goes back to the picker.
        if (baseActivity != null && (resultCode == 44444 || resultCode == 66666)) {
            // The result code and intent go back unchanged, so the caller reads the same extras
            // the track screen set. Any other code leaves this screen open.
            baseActivity.setResult(resultCode, data);
            baseActivity.finish();
        }
    }
}
