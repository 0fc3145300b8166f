/*
 * Wraps one process-wide Volley request queue for JSON POST requests with Basic authorization, and
 * reports each response or error through the caller's VolleyCallBack. getInstance creates the
 * instance lazily, and the constructor builds the queue. Both request methods set the given retry
 * policy and a tag before queuing. They differ only in the Authorization header: one encodes a
 * username and password, the other sends a token as given.
 */
package in.prilerex.driverapp;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class HttpConnection {
    private static HttpConnection mInstance;
    private RequestQueue mRequestQueue;
    private Context mCtx;

    public interface VolleyCallBack {
        void onSuccess(JSONObject response);
        void onFailure(VolleyError error);
    }

    private HttpConnection(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that racing first calls build one instance; the context passed on later
     * calls is ignored.
     */
    static synchronized HttpConnection getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpConnection(context);
        }
        return mInstance;
    }

    void jsonObjectRequest(final Map credentials, String url, JSONObject jsonRequest, DefaultRetryPolicy retryPolicy, VolleyCallBack callback) {

        JsonObjectRequest jsonRequestPOST = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                response -> {
                    callback.onSuccess(response);
                }, error -> {
                     callback.onFailure(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {

                String auth = "Basic ";
                // credentials must hold username and password keys, or toString throws when Volley
                // asks for headers. For example, a and b give a:b, which is encoded as YTpi.
                String authString = String.format("%s:%s",
                                credentials.get("username").toString(),
                                credentials.get("password").toString());
                // NO_WRAP keeps the encoded value on one line, as a header value needs.
                auth += Base64.encodeToString(authString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", auth);
                return headers;
            }
        };

        jsonRequestPOST.setRetryPolicy(retryPolicy);
        addToRequestQueue(jsonRequestPOST);
    }

    void objectRequest(final String authToken, String url, JSONObject jsonObject, DefaultRetryPolicy retryPolicy, VolleyCallBack callback) {
        JsonObjectRequest jsonRequestPOST = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> callback.onSuccess(response), error -> callback.onFailure(error)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // authToken goes after the Basic prefix unchanged, so it must already be encoded.
                headers.put("Authorization", "Basic " + authToken);
                return headers;
            }
        };

        jsonRequestPOST.setRetryPolicy(retryPolicy);
        addToRequestQueue(jsonRequestPOST);
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context rather than the context passed in.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    private <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    private String TAG = "HttpConnection";
}
