/*
 * Fetches a JSON object over HTTP GET and hands it to an IResponse callback. The constructor
 * stores the callback and URL. Each fetch method then starts an asynchronous request with a
 * 30-second timeout. It routes the outcome to jsonResponse for a parsed object, or to
 * errorResponse for a parse or network failure. The two methods differ only in whether relativeUrl
 * is a full URL or a path on a fixed catalog host.
 */
package com.dravitia.prayertimes.webservices;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dravitia.prayertimes.interfaces.IResponse;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * GET request that delivers a JSON object response
 * */
public class PostRequest {

    private Context context;
    private IResponse response;
    private String postParams;
    private String relativeUrl;
    private int repeatCount = 0;

    public PostRequest(Context context, IResponse response, String relativeUrl, String postParams) {
        this.context = context;
        this.response = response;
        this.relativeUrl = relativeUrl;
        this.postParams = postParams;
    }


    /*
     * Requests relativeUrl as a full URL
     * and passes the Json Response on */
    public void postDataWithoutParameters1() {
        // Each call builds its own client, so the 30000 ms timeout applies to this request only.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // Only "%" is escaped, so a literal percent sign reaches the server intact. Text that is
        // already encoded gets escaped again, e.g. "a%20b" is sent as "a%2520b".
        client.get(context, relativeUrl.replaceAll("%", "%25"), new JsonHttpResponseHandler() {
            // Runs when the body parses as a JSON object. A JSONException thrown by the callback
            // is turned into an errorResponse carrying its message and the success status code.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {
                    response.jsonResponse(responseObject);
                } catch (JSONException e) {
                    response.errorResponse(statusCode, e.getMessage());
                }


            }

            // Runs on failure when the error body is JSON. The callback gets the status code and
            // the fixed text "Failure" rather than the body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("POST_SERVICE_FAIL", "POST_SERVICE_FAIL");

                // Exceptions from the callback are caught and printed so they do not escape into
                // the library's response handling.
                try {
                    response.errorResponse(statusCode, "Failure");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on failure when the body is not JSON, and passes the raw body text on as the
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("POST_SERVICE_FAIL", "POST_SERVICE_FAIL");
                try {
                    response.errorResponse(statusCode, responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void postDataWithoutParameters() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // Unlike postDataWithoutParameters1, relativeUrl is appended to a fixed catalog service
        // address rather than to Constants.BASE_URL. For example, "Items" becomes
        // ".../FeaturedProducts.asmx/Items".
        client.get(context, "https://rest.catalog-host.example/FeaturedProducts.asmx/" + relativeUrl.replaceAll("%","%25"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {

                    response.jsonResponse(responseObject);

                } catch (JSONException e) {
                    // Here the parse error is also printed before it is reported.
                    e.printStackTrace();
                    response.errorResponse(statusCode, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("POST_SERVICE_FAIL", "POST_SERVICE_FAIL");

                try {
                    response.errorResponse(statusCode, "Failure");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("POST_SERVICE_FAIL", "POST_SERVICE_FAIL");
                try {
                    response.errorResponse(statusCode, responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });
    }


}
