/*
 * Request callback pair: a JSONObject on success, or an int request code with error text.
 */
package com.dravitia.prayertimes.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface IResponse {
    void jsonResponse(JSONObject response) throws JSONException;

    void errorResponse(int requestCode, String error);
}
