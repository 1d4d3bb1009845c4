package com.mirotia.aermatic.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.db.repositories.RepositoryTestBase;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The backend replacement for the profile, help, notifications and refill tests, a wait for the
 * callbacks worker threads post, and a sign-in stored as the login stores it.
 */
public abstract class ExtrasTestSupport extends RepositoryTestBase {
    protected BackendServer server;

    /**
     * Waits (at most a minute) for the port while another test run holds it.
     */
    protected void startServer() throws Exception {
        BackendServer backend = new BackendServer();
        for (long end = System.currentTimeMillis() + 60_000; server == null; Thread.sleep(100)) {
            try {
                backend.start(8642);
                server = backend;
            } catch (BindException e) {
                assertTrue("port 8642 stays taken", System.currentTimeMillis() < end);
            }
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Lets fragment transitions, drawer slides and layout passes finish.
     */
    protected static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The reply to a request the app's way, or the error reply's body.
     */
    protected static JSONObject call(ANRequest request) throws Exception {
        Object[] reply = new Object[1];
        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                reply[0] = response;
            }

            @Override
            public void onError(ANError anError) {
                reply[0] = anError.getErrorBody();
            }
        });
        waitUntil(() -> reply[0] != null);
        return reply[0] instanceof JSONObject ? (JSONObject) reply[0] : new JSONObject((String) reply[0]);
    }

    protected void signIn(User user) {
        new UserRepository(context).addUser(user);
        new AppSharedPreferences(context).saveUserPreferences(user);
        new AppNetworking(user.getAccessToken());
    }

    /**
     * The message of the generic dialog shown last, or null while another dialog is the latest.
     */
    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tvMessage = dialog == null ? null : dialog.findViewById(R.id.tvMessage);
        return tvMessage == null ? null : tvMessage.getText().toString();
    }
}
