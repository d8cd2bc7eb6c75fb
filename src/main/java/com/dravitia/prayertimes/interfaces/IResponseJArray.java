/*
 * Request callback pair: a JSONArray on success, or an int request code with error text.
 */
package com.dravitia.prayertimes.interfaces;

import org.json.JSONArray;
import org.json.JSONException;

public interface IResponseJArray {
    void jsonResponse(JSONArray response) throws JSONException;

    void errorResponse(int requestCode, String error);
}
