package com.mirotia.aermatic.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.User;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * For tests of the Bluetooth screens: the phone side made ready to scan and connect (Bluetooth
 * on, location permission, GPS provider), one virtual clock for the main looper and RxJava's
 * computation and io schedulers, and the backend with a signed-in user.
 */
public class DeviceTestSupport {
    private final TestScheduler rx = new TestScheduler();
    private BackendServer backend;
    private String token;

    public DeviceTestSupport() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rx);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> rx);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Stops the backend and forgets the process-wide database, after the writes queued before. */
    public void close() throws Exception {
        RxJavaPlugins.reset();
        if (backend != null) {
            backend.stop();
        }
        Application application = RuntimeEnvironment.getApplication();
        new DeviceRepository(application).getDevicesWithVariant("");
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseClient.getInstance(application).getAppDatabase().close();
        Field instance = DatabaseClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets ms of virtual time pass, in 50 ms steps; worker threads (database, network) get real time too. */
    public void run(long ms) {
        advance(() -> false, ms);
    }

    /** Runs until done holds, failing after maxMs of virtual time. */
    public void runUntil(BooleanSupplier done, long maxMs) {
        advance(done, maxMs);
        assertTrue("not reached in " + maxMs + " ms", done.getAsBoolean());
    }

    private void advance(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 50) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            rx.advanceTimeBy(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the backend and signs a user in there and in the app. */
    public void signIn() throws Exception {
        // The port is fixed by the app's settings; other test runs on this machine may hold it for a while.
        for (int attempt = 0; backend == null; attempt++) {
            try {
                BackendServer server = new BackendServer();
                server.start(BackendServer.DEFAULT_PORT);
                backend = server;
            } catch (BindException e) {
                if (attempt == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        JSONObject reply = call("POST", "RegisterUser", new JSONObject().put("LoginType", "FB")
                .put("SocialLoginID", "fb-100").put("FullName", "Asha").put("AppDeviceID", "phone-1"));
        token = reply.getString("AccessToken");
        User user = new User();
        user.setUserId(reply.getString("UserID"));
        user.setAccessToken(token);
        new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveUserPreferences(user);
    }

    /** A call to the backend as the signed-in user (or with the API key before sign-in). */
    public JSONObject call(String method, String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + BackendServer.DEFAULT_PORT + "/api/" + endpoint).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-API-Key", "local-backend-key-8642");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
