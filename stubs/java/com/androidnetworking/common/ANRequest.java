/*
 * Each request runs on a thread from a cached pool of daemon threads, opens one HttpURLConnection
 * and posts every listener call through the handler stored by deliverTo. Unlike the library's
 * requests, these cannot be cancelled. They also set no connect or read timeout, so
 * HttpURLConnection's default of waiting without limit applies.
 */
package com.androidnetworking.common;

import android.os.Handler;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Fast Android Networking's built request: runs over HttpURLConnection on a worker
 * thread and calls its listener on the main looper. A status of 400 or more reaches onError with
 * the status code and the response body.
 */
public class ANRequest {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "an-request");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private final String method;
    private final String url;
    private final Map<String, String> queryParameters;
    private final Map<String, String> headers;
    private final String jsonBody;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(String method, String url, Map<String, String> queryParameters,
                      Map<String, String> headers, String jsonBody, String dirPath, String fileName) {
        this.method = method;
        this.url = url;
        this.queryParameters = queryParameters;
        this.headers = headers;
        this.jsonBody = jsonBody;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Set by AndroidNetworking.initialize: the handler every listener is called through.
     */
    public static void deliverTo(Handler handler) {
        mainHandler = handler;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        WORKERS.execute(() -> {
            try {
                final JSONObject response = new JSONObject(fetchText());
                mainHandler.post(() -> listener.onResponse(response));
            } catch (JSONException e) {
                mainHandler.post(() -> listener.onError(new ANError("parseError", e)));
            } catch (ANError e) {
                mainHandler.post(() -> listener.onError(e));
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        WORKERS.execute(() -> {
            try {
                final JSONArray response = new JSONArray(fetchText());
                mainHandler.post(() -> listener.onResponse(response));
            } catch (JSONException e) {
                mainHandler.post(() -> listener.onError(new ANError("parseError", e)));
            } catch (ANError e) {
                mainHandler.post(() -> listener.onError(e));
            }
        });
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    /**
     * Writes the response body to dirPath/fileName; a failed download leaves no file behind.
     */
    public void startDownload(final DownloadListener listener) {
        WORKERS.execute(() -> {
            File file = new File(dirPath, fileName);
            try {
                HttpURLConnection connection = open();
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new ANError(status, readText(connection.getErrorStream()));
                }
                final long totalBytes = connection.getContentLength();
                long written = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        written += n;
                        final long bytesDownloaded = written;
                        if (downloadProgressListener != null) {
                            mainHandler.post(() -> downloadProgressListener.onProgress(bytesDownloaded, totalBytes));
                        }
                    }
                }
                mainHandler.post(listener::onDownloadComplete);
            } catch (IOException e) {
                file.delete();
                mainHandler.post(() -> listener.onError(new ANError("connectionError", e)));
            } catch (ANError e) {
                mainHandler.post(() -> listener.onError(e));
            }
        });
    }

    private String fetchText() throws ANError {
        try {
            HttpURLConnection connection = open();
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new ANError(status, readText(connection.getErrorStream()));
            }
            return readText(connection.getInputStream());
        } catch (IOException e) {
            throw new ANError("connectionError", e);
        }
    }

    private HttpURLConnection open() throws IOException {
        StringBuilder target = new StringBuilder(url);
        for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
            target.append(target.indexOf("?") < 0 ? '?' : '&')
                    .append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (jsonBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes("UTF-8"));
            }
        }
        return connection;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Builds a GET, POST, PUT or DELETE request.
     */
    public static class RequestBuilder {
        private final String method;
        private final String url;
        private final Map<String, String> queryParameters = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String jsonBody;

        public RequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public RequestBuilder addQueryParameter(Map<String, String> parameters) {
            queryParameters.putAll(parameters);
            return this;
        }

        public RequestBuilder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestBuilder addJSONObjectBody(JSONObject body) {
            jsonBody = body.toString();
            return this;
        }

        public RequestBuilder addJSONArrayBody(JSONArray body) {
            jsonBody = body.toString();
            return this;
        }

        public ANRequest build() {
            return new ANRequest(method, url, queryParameters, headers, jsonBody, null, null);
        }
    }

    /**
     * Builds a plain GET whose body goes to a file.
     */
    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * Requests run as they come, none is cancelled by tag: the tag changes nothing here.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Every request gets a worker at once, so the priority changes nothing here.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url, new LinkedHashMap<>(), new LinkedHashMap<>(), null, dirPath, fileName);
        }
    }
}
