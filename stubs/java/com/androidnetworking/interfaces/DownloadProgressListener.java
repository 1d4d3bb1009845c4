package com.androidnetworking.interfaces;

/**
 * Stand-in for Fast Android Networking's DownloadProgressListener: bytes written so far and the
 * total size (-1 when the server does not tell it), on the main thread.
 */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
