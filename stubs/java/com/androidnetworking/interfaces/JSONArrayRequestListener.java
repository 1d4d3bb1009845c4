package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

/**
 * Stand-in for Fast Android Networking's JSONArrayRequestListener: receives, on the main thread,
 * a reply parsed as a JSON array or the error.
 */
public interface JSONArrayRequestListener {
    void onResponse(JSONArray response);

    void onError(ANError anError);
}
