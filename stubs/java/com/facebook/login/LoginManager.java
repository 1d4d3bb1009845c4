// Stand-in for LoginManager of the Facebook Login SDK, a sign-in service that is not rebuilt here.
package com.facebook.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in only an account that a test or run hands over with setNextAccount; each account
 * serves one sign-in. With none handed over, a sign-in is cancelled.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject nextAccount;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Hands over the account the next sign-in gives: its profile fields id, name and email (a
     * null field is one the account does not share).
     */
    public static void setNextAccount(String id, String name, String email) {
        try {
            nextAccount = new JSONObject().put("id", id).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The account handed over for the next sign-in, or null; it is used up. */
    public static JSONObject takeNextAccount() {
        JSONObject account = nextAccount;
        nextAccount = null;
        return account;
    }

    /** The stand-in keeps no session between sign-ins, so there is nothing to end. */
    public void logOut() {
    }
}
