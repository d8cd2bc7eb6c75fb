/*
 * Request callback pair: a raw String on success, or a code with error text.
 */
package com.dravitia.prayertimes.interfaces;

import org.json.JSONException;

public interface IResponseString {
    void jsonResponse(String response) throws JSONException;

    void errorResponse(int requestCode, String error);
}
