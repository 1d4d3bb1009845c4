package com.mirotia.aermatic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mirotia.aermatic.TestBackend.reply;
import static com.mirotia.aermatic.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Auth.RegisterActivity;
import com.mirotia.aermatic.activities.Auth.VerifyOtpActivity;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SignInTest extends ScreenTestSupport {
    /**
     * The number as the server records it when "9876543210" is typed, so lastOtp is looked up by
     * this form.
     */
    private static final String MOBILE = "+919876543210";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMobileSignInSendsAnOtpAndOpensTheOtpScreen() throws Exception {
        Activity otp = otpScreen("9876543210");
        assertTrue(otp instanceof VerifyOtpActivity);
        // A non-null code shows the server issued one, and the OTP screen names the full number.
        assertNotNull(backend.server.lastOtp(MOBILE));
        assertEquals(otp.getString(R.string.sent_verificiation_code, MOBILE), text(otp, R.id.textView15));
    }

    @Test
    public void resendingTheOtpSendsANewOne() throws Exception {
        Activity otp = otpScreen("9876543210");
        otp.findViewById(R.id.btnResendOTP).performClick();
        // A resend is reported in a message dialog with the same text as the OTP screen's label.
        assertEquals(otp.getString(R.string.sent_verificiation_code, MOBILE), waitForMessage());
        assertNotNull(backend.server.lastOtp(MOBILE));
    }

    @Test
    public void aNewMobileUserVerifiesTheOtpRegistersAndReachesHome() throws Exception {
        // A verified number with no account leads to registration, with the number shown as typed,
        // without its prefix.
        Activity form = verify(otpScreen("9876543210"), backend.server.lastOtp(MOBILE));
        assertTrue(form instanceof RegisterActivity);
        assertEquals("9876543210", text(form, R.id.txtMobile));
        ((EditText) form.findViewById(R.id.txtFullName)).setText("Asha Rao");
        register(form, "400001");
        assertTrue(waitForNext(form) instanceof HomeActivity);

        AppSharedPreferences preferences = new AppSharedPreferences(RuntimeEnvironment.getApplication());
        // The session is stored: preferences say logged in, and the user's row holds the form's
        // name and zip code.
        assertTrue(preferences.isLoggedIn());
        User user = new UserRepository(form).getUserById(preferences.getUserId());
        assertEquals("Asha Rao", user.getFullName());
        assertEquals("400001", user.getZipCode());
    }

    /** Sends with the server out of reach: the progress dialog closes on the error and no screen opens. */
    private static void unanswered(Activity screen, Runnable send) throws Exception {
        // The wait reads the latest dialog, so send must already have shown one, or it is shown
        // here; otherwise getLatestDialog() is null. Reachability is restored only after the
        // assertion passes.
        TestBackend.setReachable(false);
        send.run();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        TestBackend.setReachable(true);
    }

    @Test
    public void eachSignInStepStaysOnItsScreenWhileTheServerCannotBeReached() throws Exception {
        Activity login = login();
        ((EditText) login.findViewById(R.id.txtMobile)).setText("9876543210");
        unanswered(login, () -> login.findViewById(R.id.btnContinue).performClick());
        // otpScreen launches the app anew rather than reusing this login screen.
        Activity otp = otpScreen("9876543210");
        unanswered(otp, () -> otp.findViewById(R.id.btnResendOTP).performClick());
        ((EditText) otp.findViewById(R.id.pinView)).setText(backend.server.lastOtp(MOBILE));
        unanswered(otp, () -> otp.findViewById(R.id.btnContinue).performClick());
        // verify retypes the current code, and with the server back the same press succeeds.
        Activity form = verify(otp, backend.server.lastOtp(MOBILE));
        ((EditText) form.findViewById(R.id.txtFullName)).setText("Asha Rao");
        unanswered(form, () -> register(form, "400001"));
        // The form keeps its entries after the failed send, so pressing register alone sends it
        // again.
        form.findViewById(R.id.btnRegister).performClick();
        assertTrue(waitForNext(form) instanceof HomeActivity);
    }

    @Test
    public void aNewFacebookUserRegistersAMobileVerifiesItAndReachesHome() throws Exception {
        LoginManager.setNextAccount("fb-1", "Ravi Kumar", "ravi@example.com");
        Activity login = login();
        login.findViewById(R.id.btnFacebook).performClick();
        Activity form = waitForNext(login);
        assertTrue(form instanceof RegisterActivity);
        assertEquals("Ravi Kumar", text(form, R.id.txtFullName));
        ((EditText) form.findViewById(R.id.txtMobile)).setText("9123456780");
        register(form, "560001");
        Activity otp = waitForNext(form);
        assertTrue(otp instanceof VerifyOtpActivity);
        assertTrue(verify(otp, backend.server.lastOtp("+919123456780")) instanceof HomeActivity);
    }

    @Test
    public void aReturningFacebookUserSignsInOnANewPhoneAndSavesTheProfile() throws Exception {
        // Registered with its mobile number from an earlier install.
        JSONObject account = reply(AppNetworking.postWithXApiKey("RegisterUser", new JSONObject()
                .put("LoginType", "FB").put("SocialLoginID", "fb-2").put("AppDeviceID", "phone-0")));
        // Sets the stored account up directly on the server: the token from RegisterUser
        // authorises the UpdateUserInfo request, and VerifyOTP names the new user's id.
        new AppNetworking(account.getString("AccessToken"));
        reply(AppNetworking.put("UpdateUserInfo", new JSONObject().put("MobileNumber", "+919123456780")
                .put("FullName", "Ravi Kumar").put("Email", "ravi@example.com").put("Gender", "Male")
                .put("Age", "25-34").put("PinNo", "560001")));
        reply(AppNetworking.postWithXApiKey("VerifyOTP", new JSONObject().put("MobileNumber", "+919123456780")
                .put("OTP", Integer.valueOf(backend.server.lastOtp("+919123456780")))
                .put("PK_GKMUserID", account.getString("UserID"))));
        // Clearing the token leaves the app signed out, as on a new phone.
        new AppNetworking(null);

        // Up to the sign-in request; the profile request after it cannot reach the server.
        LoginManager.setNextAccount("fb-2", "Ravi Kumar", "ravi@example.com");
        Activity login = login();
        login.findViewById(R.id.btnFacebook).performClick();
        // Runs one task at a time so the flow stops as soon as its progress dialog shows, with the
        // sign-in request already sent. unanswered() then gets an empty send.
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        unanswered(login, () -> { });
        LoginManager.setNextAccount("fb-2", "Ravi Kumar", "ravi@example.com");
        login.findViewById(R.id.btnFacebook).performClick();
        Activity home = waitForNext(login);
        assertTrue(home instanceof HomeActivity);
        shadowOf(home).clickMenuItem(R.id.action_edit_profile);
        // One second of looper time lets the profile view fill in the values the server stored for
        // this account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Male", ((Spinner) home.findViewById(R.id.spGender)).getSelectedItem());
        assertEquals("25-34", ((Spinner) home.findViewById(R.id.spAgeGroup)).getSelectedItem());
        assertEquals("560001", text(home, R.id.txtZipCode));
        // The local user row holds the mobile number that came from the server.
        assertEquals("+919123456780", new UserRepository(home).getUserById(account.getString("UserID")).getMobileNumber());
        home.findViewById(R.id.btnSave).performClick();
        assertEquals("Your info has been saved", waitForMessage());
    }

    @Test
    public void aNewGoogleUserGoesToRegistrationWithTheAccountsNameAndEmail() throws Exception {
        GoogleSignIn.setNextAccount("g-1", "Meera Iyer", "meera@example.com");
        Activity login = login();
        login.findViewById(R.id.btnGoogle).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // Google sign-in starts an activity for its result. The test answers it with RESULT_OK,
        // and the account comes from setNextAccount.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        Activity form = waitForNext(login);
        assertTrue(form instanceof RegisterActivity);
        assertEquals("Meera Iyer", text(form, R.id.txtFullName));
        assertEquals("meera@example.com", text(form, R.id.txtEmail));
    }

    @Test
    public void wrongEntriesShowTheirMessages() throws Exception {
        Activity login = login();
        login.findViewById(R.id.btnContinue).performClick();
        // An empty number is refused first, then nine digits are refused as invalid.
        assertEquals(login.getString(R.string.required_mobile_number), waitForMessage());
        ((EditText) login.findViewById(R.id.txtMobile)).setText("987654321");
        login.findViewById(R.id.btnContinue).performClick();
        assertEquals(login.getString(R.string.invalid_mobile_number), waitForMessage());

        Activity otp = otpScreen("9876543210");
        otp.findViewById(R.id.btnContinue).performClick();
        assertEquals(otp.getString(R.string.pls_enter_otp), waitForMessage());
        String right = backend.server.lastOtp(MOBILE);
        ((EditText) otp.findViewById(R.id.pinView)).setText(right.equals("1111") ? "2222" : "1111");
        otp.findViewById(R.id.btnContinue).performClick();
        assertEquals("Invalid OTP", waitForMessage());

        Activity form = verify(otp, right);
        // "40001" has five digits. The missing name is reported first, and only once the name is
        // filled in does the zip code's message appear.
        register(form, "40001");
        assertEquals(form.getString(R.string.required_full_name), waitForMessage());
        ((EditText) form.findViewById(R.id.txtFullName)).setText("Asha Rao");
        register(form, "40001");
        assertEquals(form.getString(R.string.zip_code_6_digit), waitForMessage());
    }
}
