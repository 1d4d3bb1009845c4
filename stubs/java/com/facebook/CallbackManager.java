// Stand-in for CallbackManager of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results of a sign-in. The stand-in's sign-in opens no activity, so no
 * result is ever its own.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
