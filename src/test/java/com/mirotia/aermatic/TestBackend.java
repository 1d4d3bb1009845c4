package com.mirotia.aermatic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.User;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * A rule for tests that run the app against the replacement backend: the server listens on the
 * port the app's settings name for the length of each test, which also gets a fresh database.
 * Replies and database work reach the paused main looper from other threads: waitFor runs it.
 */
public class TestBackend extends ExternalResource {
    public final BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    public TestBackend() {
        this(new File("stubs/backend"));
    }

    /**
     * Serves the data in dataDir (laid out as stubs/backend) instead.
     */
    public TestBackend(File dataDir) {
        server = new BackendServer(dataDir);
    }

    /**
     * Waits up to a minute for the port, which test runs of other checkouts may hold for a while.
     */
    @Override
    protected void before() throws Throwable {
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                server.start(BackendServer.DEFAULT_PORT);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            DatabaseClient.getInstance(context).getAppDatabase().close();
            Field instance = DatabaseClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper's posted work until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sends one of the app's requests and returns the server's reply; an error reply fails.
     */
    public static JSONObject reply(ANRequest request) {
        final Object[] answer = new Object[1];
        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onError(ANError anError) {
                answer[0] = anError;
            }
        });
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof ANError) {
            throw new AssertionError("Request failed", (ANError) answer[0]);
        }
        return (JSONObject) answer[0];
    }

    /**
     * Signs a Google account in on the server and keeps the session as the app does after login,
     * the token also set for the requests that follow.
     */
    public User signIn(String socialLoginId) throws Exception {
        JSONObject body = new JSONObject().put("SocialLoginID", socialLoginId).put("AppDeviceID", "phone-1")
                .put("LoginType", "GOOGLE").put("FullName", "Asha Rao");
        JSONObject response = reply(AppNetworking.postWithXApiKey("RegisterUser", body));
        User user = new User();
        user.setUserId(response.getString("UserID"));
        user.setAccessToken(response.getString("AccessToken"));
        new AppSharedPreferences(context).saveUserPreferences(user);
        new AppNetworking(user.getAccessToken());
        return user;
    }
}
