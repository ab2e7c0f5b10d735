/*
 * Sends the device's FCM token and a profile of the install to a server as a JSON POST through
 * Volley, and reports the result through ResultCallback. register builds a RegisterRequest, whose
 * constructor does all the work. It reads preferences, assembles the body, creates a new request
 * queue and adds the request. The queue is kept in a static field so that cancelRequests can stop
 * it and drop any request tagged with PushRegistrar.class.
 */
package bible.offline.push;

import android.content.Context;
import android.content.SharedPreferences;

import bible.offline.BibleApp;
import bible.offline.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import helper.AppHelper;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public enum PushRegistrar {
    INSTANCE;

    /**
     * Null until the first request is queued, and replaced by a new queue on every request.
     * cancelRequests does nothing while it is null.
     */
    private static RequestQueue requestQueue = null;

    public void cancelRequests() {
        if (requestQueue != null) {
            // The queue is stopped first, then requests carrying this class as tag are cancelled.
            // A later register creates a fresh queue, so stopping here does not block future
            // registrations.
            requestQueue.stop();
            requestQueue.cancelAll(PushRegistrar.class);
        }
    }

    void register(String fcmToken, final ResultCallback callback) {
        // The object is not kept. Its constructor queues the request, or reports failure, as a
        // side effect.
        new RegisterRequest(fcmToken, callback);
    }

    private static class RegisterRequest {
        /**
         * Holds the HTTP status of the last response parsed for this request.
         */
        int statusCode;

        RegisterRequest (final String registration_id, final ResultCallback callback) {

            AppHelper appHelper = AppHelper.INSTANCE;

            Context cxt = BibleApp.getAppContext();

            SharedPreferences prefs = cxt.getSharedPreferences("BiblePreferences",Context.MODE_PRIVATE);
            // A missing purchaseInfo is sent as an empty string, and a missing removeAds as 0.
            String purchase_info = prefs.getString("purchaseInfo","");
            int fads = prefs.getInt("removeAds", 0);

            // The final URL is this resource value followed by "push/api-user/".
            String baseUri = cxt.getResources().getString(R.string.btreatedPeoples);
            baseUri += "push/";

            JSONObject params = new JSONObject();

            // Any exception while building the body or queueing the request, and a request that
            // fails after its retries, is reported through onFailure.
            try {
                params.put("gcm_regid", registration_id);
                params.put("name", appHelper.getDeviceName());
                params.put("package", cxt.getPackageName());
                params.put("version", appHelper.getOsVersion());
                params.put("language", Locale.getDefault().toString());
                params.put("country", appHelper.getCountry(cxt));
                params.put("ver_code", appHelper.getVersionCode(cxt));
                params.put("ver_name", appHelper.getVersionName(cxt));
                params.put("source", appHelper.getInstallSource(cxt));
                params.put("billing", purchase_info);
                // Indices 1 to 5 select the flag sent under fb, tw, ig, wa and ch respectively.
                params.put("fb", appHelper.getSocialFlag(1, cxt));
                params.put("tw", appHelper.getSocialFlag(2, cxt));
                params.put("ig", appHelper.getSocialFlag(3, cxt));
                params.put("wa", appHelper.getSocialFlag(4, cxt));
                params.put("ch", appHelper.getSocialFlag(5, cxt));
                params.put("ads", fads);
                params.put("uid", appHelper.getUserId(cxt));
                // "*" is sent when no install referrer has been stored.
                params.put("ref", prefs.getString("installReferer", "*"));
                // Both booleans are sent as the integers 1 or 0.
                params.put("debug", appHelper.isDebuggable(cxt) ? 1 : 0);
                params.put("emulator", (appHelper.isEmulator(cxt)) ? 1 : 0);

                String url = baseUri + "api-user/";

                // method 1 is a POST request
                JsonObjectRequest postRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        params,
                        new Response.Listener<JSONObject>(){
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null parsed response still counts as success, and the caller
                                // receives the fixed text "Volley Ok".
                                if (response != null) {
                                    callback.onSuccess(response.toString());
                                }
                                else callback.onSuccess("Volley Ok");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Receives the error after the retry policy is exhausted, for
                                // example a timeout on every attempt, or an HTTP error response.
                                callback.onFailure(error.toString());
                            }
                        })
                {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                        // Runs on a Volley worker thread before the JSON is parsed by the
                        // superclass.
                        statusCode = response.statusCode;

                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public String getBodyContentType() {
                        // The body type and the explicit Content-Type header both declare UTF-8
                        // JSON.
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type","application/json; charset=utf-8");
                        return headers;
                    }

                };

                // Each attempt waits 12500 ms, with 3 retries and a backoff multiplier of 0, so
                // the timeout never grows. That allows up to 4 attempts, about 50 seconds in the
                // worst case.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 3, 0.0f));
                // The tag is what cancelRequests matches with cancelAll.
                postRequest.setTag(PushRegistrar.class);
                // newRequestQueue creates and starts a new queue. The static field then points at
                // it, and any previous queue is left as it was.
                requestQueue = Volley.newRequestQueue(BibleApp.getAppContext());
                PushRegistrar.requestQueue.add(postRequest);


            } catch (Exception e) {
                // Invoked synchronously on the caller's thread, unlike the Volley listeners, which
                // are called back later.
                callback.onFailure(e.toString());
            }

        }

    }

}
