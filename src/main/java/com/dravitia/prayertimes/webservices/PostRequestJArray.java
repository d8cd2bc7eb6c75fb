/*
 * Fetches a JSON array over HTTP GET and delivers it to an IResponseJArray callback, using either
 * a full URL or a path under Constants.BASE_URL. The constructor stores the callback and URL.
 * postDataWithoutParameters builds the address, sends the request asynchronously with a 30-second
 * timeout, and routes the result to jsonResponse or errorResponse.
 */
package com.dravitia.prayertimes.webservices;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dravitia.prayertimes.interfaces.IResponseJArray;
import com.dravitia.prayertimes.utils.Constants;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* PostRequest for JSON Array
* */
public class PostRequestJArray {

    private Context context;
    private IResponseJArray response;
    private String postParams;
    private String relativeUrl;
    private int repeatCount = 0;

    public PostRequestJArray(Context context, IResponseJArray response, String relativeUrl, String postParams) {
        this.context = context;
        this.response = response;
        this.relativeUrl = relativeUrl;
        this.postParams = postParams;
    }

    /*
    * Requests a JSON Array; relativeUrl is used as a full URL when isHeadUrl is set,
    * otherwise it is appended to Constants.BASE_URL
    * */
    public void postDataWithoutParameters(final boolean isHeadUrl) {

        String url = "";
        if (isHeadUrl) {
            url = relativeUrl.replaceAll("%", "%25");
        } else {
            // For example, relativeUrl "GetDuasByCategory?CategoryID=5" becomes BASE_URL followed
            // by that path. In both branches a "%" is sent as "%25".
            url = Constants.BASE_URL + relativeUrl.replaceAll("%", "%25");
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(30000);

        client.get(context, url, new JsonHttpResponseHandler() {
            // Only a body that parses as a JSON array lands here; a JSON object body is not
            // delivered to this callback.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseArray) {
                try {

                    response.jsonResponse(responseArray);

                } catch (JSONException e) {
                    // A JSONException from the callback is printed and then reported with its
                    // message, keeping the status code of the successful response.
                    e.printStackTrace();
                    response.errorResponse(statusCode, e.getMessage());
                }
            }

            // An error body that parses as JSON is not forwarded; the callback gets only the
            // status and "Failure".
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

            // For a failure whose body is not JSON, the raw response text becomes the error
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

}
