// Stand-in for GraphRequest of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for the signed-in account's profile. It answers on the main thread with the fields
 * named in the "fields" parameter (all when none is set) that the account has.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields");
        try {
            // With no fields parameter this stub gives the whole profile, while the Graph API's
            // /me answers only id and name.
            if (fields == null) {
                me = new JSONObject(accessToken.profile.toString());
            } else {
                for (String field : fields.split(",")) {
                    String name = field.trim();
                    if (accessToken.profile.has(name)) {
                        me.put(name, accessToken.profile.get(name));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject answer = me;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }
}
