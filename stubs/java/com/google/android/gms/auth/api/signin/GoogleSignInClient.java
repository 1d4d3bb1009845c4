// Stand-in for GoogleSignInClient of Google Sign-In (play-services-auth); see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Makes the intent that starts a sign-in; GoogleSignIn reads its result. */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
