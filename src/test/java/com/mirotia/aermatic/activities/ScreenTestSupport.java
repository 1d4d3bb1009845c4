package com.mirotia.aermatic.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.Home.AppDemoActivity;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.helpers.AppNetworking;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Screen tests run the app from SplashActivity against the backend stand-in, and follow each
 * started activity by building it from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = startBackend();
    }

    /**
     * Starts the backend stand-in on a free port (other builds on this machine may hold 8642) and
     * points the app at it.
     */
    public static BackendServer startBackend() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BackendServer backend = new BackendServer();
        backend.start(port);
        Context app = RuntimeEnvironment.getApplication();
        AppNetworking.configure(app.getString(R.string.backend_base_url).replace(":8642/", ":" + port + "/"),
                app.getString(R.string.backend_api_key));
        return backend;
    }

    @After
    public void stopBackend() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // The process-wide database belongs to this test's application.
        DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().close();
        Field instance = DatabaseClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the app as its launcher does and gives the screen it opens. */
    protected static Activity launch() {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The sign-in screen, past the onboarding on a first launch. */
    protected static Activity login() {
        Activity screen = launch();
        if (screen instanceof AppDemoActivity) {
            screen.findViewById(R.id.intro_btn_skip).performClick();
            screen = next(screen);
        }
        return screen;
    }

    /** Signs in with a mobile number and gives the OTP screen it leads to. */
    protected static Activity otpScreen(String mobile) throws InterruptedException {
        Activity login = login();
        ((EditText) login.findViewById(R.id.txtMobile)).setText(mobile);
        login.findViewById(R.id.btnContinue).performClick();
        return waitForNext(login);
    }

    /** Types the OTP and waits for the screen it leads to. */
    protected static Activity verify(Activity otpScreen, String otp) throws InterruptedException {
        ((EditText) otpScreen.findViewById(R.id.pinView)).setText(otp);
        otpScreen.findViewById(R.id.btnContinue).performClick();
        return waitForNext(otpScreen);
    }

    /** Builds, shows and returns the activity that this one started last. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Completes the registration form (name and mobile as the test left them) and sends it. */
    protected static void register(Activity form, String zipCode) {
        ((Spinner) form.findViewById(R.id.spGender)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spAgeGroup)).setSelection(2);
        ((EditText) form.findViewById(R.id.txtZipCode)).setText(zipCode);
        form.findViewById(R.id.btnRegister).performClick();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one, then builds and shows that one. */
    protected static Activity waitForNext(Activity from) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Waits for a message dialog (AppDialogs.getGenericDialog) and gives its text. */
    protected static String waitForMessage() throws InterruptedException {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnOk) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }
}
