// Stand-in for LoginButton of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.List;

/**
 * A button that signs in when clicked: the registered callback gets, on the main thread,
 * onSuccess for the account handed to LoginManager.setNextAccount, or onCancel when there is none.
 */
public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            JSONObject account = LoginManager.takeNextAccount();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback == null) {
                    return;
                }
                if (account != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(account)));
                } else {
                    callback.onCancel();
                }
            });
        });
    }

    /** The handed-over account is all there is to share, so no permission is asked for. */
    public void setPermissions(List<String> permissions) {
    }

    /**
     * The callbackManager is ignored here; the real LoginButton delivers its result through it,
     * once onActivityResult is passed on.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
