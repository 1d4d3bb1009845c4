// Stand-in for GoogleSignIn of Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

/**
 * Signs in only an account that a test or run hands over with setNextAccount; each account serves
 * one sign-in. With none handed over, the sign-in result is a cancelled one, an ApiException with
 * status CANCELED. GoogleSignInAccount and GoogleSignInOptions are the real ones.
 */
public final class GoogleSignIn {
    private static GoogleSignInAccount nextAccount;

    private GoogleSignIn() {
    }

    /** Hands over the account that the next sign-in result gives. */
    public static void setNextAccount(String id, String displayName, String email) {
        // The account class's own factory: id, id token, email, display name, given and family
        // name, photo, expiry (epoch seconds), obfuscated id, granted scopes.
        nextAccount = GoogleSignInAccount.zaa(id, null, email, displayName, null, null, null,
                Long.MAX_VALUE / 1000, id, new HashSet<>());
    }

    /**
     * The activity and options are ignored here; the real client is built from them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Reads the result of the sign-in activity; the stand-in's result is the handed-over account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = nextAccount;
        nextAccount = null;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(account);
    }
}
