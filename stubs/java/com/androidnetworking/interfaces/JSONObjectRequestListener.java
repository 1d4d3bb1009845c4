package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

/**
 * Stand-in for Fast Android Networking's JSONObjectRequestListener: receives, on the main thread,
 * a reply parsed as a JSON object or the error.
 */
public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
