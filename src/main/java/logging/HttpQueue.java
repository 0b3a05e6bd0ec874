/*
 * Keeps one process-wide Volley request queue, built from the application context, and feeds
 * requests into it with caching off. getInstance creates the instance on its first call; later
 * calls return that instance and ignore their context. addRequest marks each request as not
 * cacheable, and the queue's cache is also cleared after every finished request. newRequest builds
 * a GET StringRequest whose response and error listeners do nothing, so any reply is dropped.
 */
package logging;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class HttpQueue {
    private static final String TAG = "SysLogger";
    private static Context appContext;

    private RequestQueue requestQueue;

    private static HttpQueue instance;


    private HttpQueue(Context context) {
        appContext = context;
        requestQueue = Volley.newRequestQueue(
                context.getApplicationContext());

        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                HttpQueue.this.requestQueue.getCache().clear();
            }
        });
    }

    public static StringRequest newRequest(String url) {
        return new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public static synchronized HttpQueue getInstance(Context context) {
        if(instance == null) {
            // Passes the application context, so the singleton holds that context and not whatever
            // context the caller handed in.
            instance = new HttpQueue(context.getApplicationContext());
        }

        return instance;
    }

    public void addRequest(Request request) {
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
