package com.mirotia.aermatic.activities;

import static com.mirotia.aermatic.TestBackend.latestDialogMessage;
import static com.mirotia.aermatic.TestBackend.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Home.AppDemoActivity;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screen tests run the app from SplashActivity against the backend stand-in, and follow each
 * started activity by building it from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {
    /**
     * A new rule per test: each gets the server on its port and a fresh database.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /** Starts the app as its launcher does and gives the screen it opens. */
    protected static Activity launch() {
        // setup runs create, start and resume, so the splash has started its next screen by the
        // time next looks.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The sign-in screen, past the onboarding on a first launch. */
    protected static Activity login() {
        Activity screen = launch();
        if (screen instanceof AppDemoActivity) {
            // Skip leaves the onboarding without stepping through its pages.
            screen.findViewById(R.id.intro_btn_skip).performClick();
            screen = next(screen);
        }
        return screen;
    }

    /** Signs in with a mobile number and gives the OTP screen it leads to. */
    protected static Activity otpScreen(String mobile) {
        Activity login = login();
        ((EditText) login.findViewById(R.id.txtMobile)).setText(mobile);
        login.findViewById(R.id.btnContinue).performClick();
        return waitForNext(login);
    }

    /** Types the OTP and waits for the screen it leads to. */
    protected static Activity verify(Activity otpScreen, String otp) {
        ((EditText) otpScreen.findViewById(R.id.pinView)).setText(otp);
        otpScreen.findViewById(R.id.btnContinue).performClick();
        return waitForNext(otpScreen);
    }

    /** Builds, shows and returns the activity that this one started last. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call gives the activity started
        // after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The intent must name its component; an implicit intent has none and this throws.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built from the started intent, so the new activity sees its extras, such as
            // "referer".
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the work the new activity posted while starting, so the screen is ready.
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

    /** Waits for the activity to start another one, then builds and shows that one. */
    protected static Activity waitForNext(Activity from) {
        // peek leaves the intent in place for next to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Waits for a message dialog (AppDialogs.getGenericDialog) and gives its text. */
    protected static String waitForMessage() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // btnOk tells the message dialog apart from other dialogs, such as the progress dialog
            // shown while a request runs.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnOk) != null;
        });
        String message = latestDialogMessage();
        // Dismissed so the next waitForMessage waits for a new dialog instead of returning this
        // one again.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }
}
