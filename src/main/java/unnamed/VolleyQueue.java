package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley RequestQueue, on the application context. getInstance and init both record
 * the context that GsonRequest reads for its headers.
 */
public class VolleyQueue {

    private static VolleyQueue instance;
    private static Context context;
    private RequestQueue requestQueue;

    private VolleyQueue(Context ctx) {
        context = appContext(ctx);
        // What Volley.newRequestQueue builds on API 9+, without its legacy HttpClient branch
        // (org.apache.http is not on the platform's class path).
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    private static Context appContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        return app != null ? app : ctx;
    }

    public static synchronized VolleyQueue getInstance(Context ctx) {
        if (instance == null) {
            instance = new VolleyQueue(ctx);
        }
        return instance;
    }

    /** Creates the queue if needed; safe to call more than once. */
    public static void init(Context ctx) {
        getInstance(ctx);
    }

    public static Context getContext() {
        return context;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void add(Request<T> request) {
        requestQueue.add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        add(request);
    }
}
