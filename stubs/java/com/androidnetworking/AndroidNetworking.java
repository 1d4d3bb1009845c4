package com.androidnetworking;

import android.content.Context;
import android.os.Handler;

import com.androidnetworking.common.ANRequest;

/**
 * Stand-in for Fast Android Networking's entry point: request builders for GET, POST, PUT, DELETE
 * and file downloads. Requests run on worker threads and answer on the main looper.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Must run once (the Application does it) before any request: listeners are called on the
     * context's main looper.
     */
    public static void initialize(Context context) {
        ANRequest.deliverTo(new Handler(context.getMainLooper()));
    }

    public static ANRequest.RequestBuilder get(String url) {
        return new ANRequest.RequestBuilder("GET", url);
    }

    public static ANRequest.RequestBuilder post(String url) {
        return new ANRequest.RequestBuilder("POST", url);
    }

    public static ANRequest.RequestBuilder put(String url) {
        return new ANRequest.RequestBuilder("PUT", url);
    }

    public static ANRequest.RequestBuilder delete(String url) {
        return new ANRequest.RequestBuilder("DELETE", url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
