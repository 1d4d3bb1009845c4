// Stand-in for FacebookCallback of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook;

/** The outcome of a sign-in. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
