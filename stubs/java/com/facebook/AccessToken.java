// Stand-in for AccessToken of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook;

import org.json.JSONObject;

/** The grant of a sign-in: the profile of the signed-in account. */
public class AccessToken {
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
