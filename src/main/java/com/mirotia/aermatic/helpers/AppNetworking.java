package com.mirotia.aermatic.helpers;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the backend's REST requests: the URL is the base URL followed by the endpoint name. The
 * login calls carry the API key in the X-API-Key header; every other call carries the access token
 * of the last constructed instance as "Authorization: Bearer <token>".
 */
public class AppNetworking {

    /**
     * configure must run before any request is built; until then baseUrl and apiKey are null and
     * every URL and key header is built from null.
     */
    private static String baseUrl;
    private static String apiKey;
    private static String accessToken;

    /**
     * Constructing an instance only replaces the shared token. Requests built afterwards, by any
     * caller, send this one.
     */
    public AppNetworking(String accessToken) {
        AppNetworking.accessToken = accessToken;
    }

    /**
     * Called once by the Application with the settings from the resources.
     */
    public static void configure(String baseUrl, String apiKey) {
        AppNetworking.baseUrl = baseUrl;
        AppNetworking.apiKey = apiKey;
    }

    public static ANRequest get(String endpoint, Map<String, String> parameters) {
        ANRequest.RequestBuilder builder = withToken(AndroidNetworking.get(baseUrl + endpoint));
        // Null parameters mean a request without a query string.
        if (parameters != null) {
            builder.addQueryParameter(parameters);
        }
        return builder.build();
    }

    public static ANRequest post(String endpoint, JSONObject body) {
        return withToken(AndroidNetworking.post(baseUrl + endpoint)).addJSONObjectBody(body).build();
    }

    public static ANRequest post(String endpoint, JSONArray body) {
        return withToken(AndroidNetworking.post(baseUrl + endpoint)).addJSONArrayBody(body).build();
    }

    public static ANRequest put(String endpoint, JSONObject body) {
        return withToken(AndroidNetworking.put(baseUrl + endpoint)).addJSONObjectBody(body).build();
    }

    public static ANRequest put(String endpoint, JSONArray body) {
        return withToken(AndroidNetworking.put(baseUrl + endpoint)).addJSONArrayBody(body).build();
    }

    public static ANRequest delete(String endpoint, Map<String, String> parameters) {
        return withToken(AndroidNetworking.delete(baseUrl + endpoint)).addQueryParameter(parameters).build();
    }

    public static ANRequest delete(String endpoint, JSONObject body) {
        return withToken(AndroidNetworking.delete(baseUrl + endpoint)).addJSONObjectBody(body).build();
    }

    /**
     * For calls made before there is an access token: no Authorization header, the API key
     * instead.
     */
    public static ANRequest postWithXApiKey(String endpoint, JSONObject body) {
        return AndroidNetworking.post(baseUrl + endpoint).addHeaders("X-API-Key", apiKey)
                .addJSONObjectBody(body).build();
    }

    private static ANRequest.RequestBuilder withToken(ANRequest.RequestBuilder builder) {
        // The token is read when the request is built, not when it is sent.
        return builder.addHeaders("Authorization", "Bearer " + accessToken);
    }
}
