package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for Fast Android Networking's DownloadListener: told on the main thread that the file
 * is complete, or of the error.
 */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
