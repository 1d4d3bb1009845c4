/*
 * Signs a user in by mobile number, Facebook or Google, and routes them to OTP verification,
 * registration or the home screen. Each entry point builds a JSON request with a LoginType of GEN,
 * FB or GOOGLE and passes it to login(), which posts it to RegisterUser. login() then merges the
 * reply into the locally stored User and picks the next screen. A registered social user whose
 * record has no mobile number gets one extra GetUser call first. The progress dialog is shown
 * before every request and dismissed in each callback.
 */
package com.mirotia.aermatic.activities.Auth;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.BaseActivity;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.helpers.AppConnectivity;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.User;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Dialog progressDialog;
    Button btnContinue;
    private EditText txtMobile;
    private AppDialogs appDialogs;
    private UserRepository userRepository;
    /**
     * Receives the Facebook login result; onActivityResult must forward to it, or the callback
     * registered in fbCallback never fires.
     */
    private CallbackManager callbackManager;
    ImageButton btnFacebook, btnGoogle;
    GoogleSignInClient googleSignInClient;
    GoogleSignInOptions googleSignInOptions;
    /**
     * Request code that onActivityResult matches to tell a returning Google sign-in apart from
     * other results.
     */
    private final static int RC_SIGN_IN = 9001;
    private AppSharedPreferences appSharedPreferences;
    /**
     * Login widget from the layout that is clicked in code from btnFacebook, so the Facebook flow
     * runs through the callback registered on it.
     */
    private LoginButton fbLoginButton;
    AppJobsManager appJobsManager;
    LinearLayout linearLayout2, txtMobileLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtility.makeFullscreen(this);
        setContentView(R.layout.activity_login);
        btnContinue = findViewById(R.id.btnContinue);
        txtMobile = findViewById(R.id.txtMobile);
        btnContinue.setOnClickListener(this);
        appDialogs = new AppDialogs(this);
        progressDialog = appDialogs.progressDialog();
        userRepository = new UserRepository(this);
        btnFacebook = findViewById(R.id.btnFacebook);
        btnGoogle = findViewById(R.id.btnGoogle);
        linearLayout2 = findViewById(R.id.linearLayout2);
        txtMobileLayout = findViewById(R.id.txtMobileLayout);
        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        fbLoginButton = findViewById(R.id.fb_login_button);
        fbLoginButton.setPermissions(Arrays.asList("email", "public_profile"));
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
        appSharedPreferences = new AppSharedPreferences(this);
        callbackManager = CallbackManager.Factory.create();
        appJobsManager = new AppJobsManager(this);
        // Must run after callbackManager and fbLoginButton are assigned above, since it binds one
        // to the other.
        fbCallback();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                generalLogin();
                break;
            case R.id.btnFacebook:
                // Logging out first makes every tap start a fresh Facebook login instead of
                // reusing a cached session.
                LoginManager.getInstance().logOut();
                fbLoginButton.performClick();
                break;
            case R.id.btnGoogle:
                loginWithGoogle();
                break;
        }
    }

    private void loginWithGoogle() {
        Log.d("google btn", "clicked");
        Intent intent = googleSignInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    private void fbCallback() {
        // On success, a Graph "me" request fetches id, name and email, then sends them to login()
        // as an FB request; cancel and error only log.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject user, GraphResponse response) {
                                try {
                                    Log.d("facebook data", user.toString());
                                    JSONObject loginParams = new JSONObject();
                                    // getString throws when a field is absent, for example when no
                                    // email was granted; the catch below then drops the login
                                    // without sending anything.
                                    loginParams.put("SocialLoginID", user.getString("id"));
                                    loginParams.put("AppDeviceID", AppUtility.getDeviceID(LoginActivity.this));
                                    loginParams.put("LoginType", "FB");
                                    loginParams.put("FullName", user.getString("name"));
                                    loginParams.put("Email", user.getString("email"));
                                    login(loginParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e("fb login", "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("fb error", error.getMessage());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK gets every result first, and the Google branch then runs only for
        // RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, so in that case
            // no request is sent and only a trace is printed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            JSONObject loginParams = new JSONObject();
            loginParams.put("SocialLoginID", account.getId());
            loginParams.put("AppDeviceID", AppUtility.getDeviceID(this));
            loginParams.put("LoginType", "GOOGLE");
            loginParams.put("FullName", account.getDisplayName());
            loginParams.put("Email", account.getEmail());
            Log.d("google account", loginParams.toString());
            login(loginParams);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void generalLogin() {
        String mobileNumber = txtMobile.getText().toString();
        // Only the length is checked: "98765" has 5 characters and gets the invalid-number dialog,
        // while any 10 characters pass.
        if (mobileNumber.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_mobile_number)).show();
        } else if (mobileNumber.length() != 10) {
            appDialogs.getGenericDialog(getString(R.string.invalid_mobile_number)).show();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // The number is sent with a fixed +91 prefix, so "9876543210" becomes
                // "+919876543210".
                jsonObject.put("MobileNumber", "+91" + mobileNumber);
                jsonObject.put("AppDeviceID", AppUtility.getDeviceID(this));
                jsonObject.put("LoginType", "GEN");
                login(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void login(final JSONObject jsonObject) {
        // With no connection, no request is made and only a dialog is shown.
        if (AppConnectivity.isConnected(this)) {
            progressDialog.show();
            AppNetworking.postWithXApiKey("RegisterUser", jsonObject)
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            try {
                                // A missing Message or Code throws and lands in the catch. A reply
                                // with a Message that is not a success shows that Message in a
                                // dialog.
                                if (response.getString("Message").equals("Success") &&
                                        response.getInt("Code") == 200) {
                                    // An existing local record for the returned UserID is reused,
                                    // so fields the server omits, such as the mobile number, keep
                                    // their stored values.
                                    User localUser = userRepository.getUserById(response.getString("UserID"));
                                    if (localUser == null) {
                                        localUser = new User();
                                    } else {
                                        localUser.setFullName(localUser.getFullName());
                                        localUser.setGender(localUser.getGender());
                                        localUser.setEmail(localUser.getEmail());
                                        localUser.setSocialLoginId(localUser.getSocialLoginId());
                                        localUser.setAgeGroup(localUser.getAgeGroup());
                                        localUser.setCreatedAt(localUser.getCreatedAt());
                                    }
                                    // Only social logins carry FullName and Email in the request,
                                    // so a GEN login leaves these fields as they were.
                                    if (!jsonObject.getString("LoginType").equals("GEN")) {
                                        localUser.setFullName(jsonObject.getString("FullName"));
                                        localUser.setEmail(jsonObject.getString("Email"));
                                    }
                                    localUser.setUserId(response.getString("UserID"));
                                    localUser.setLoginType(jsonObject.getString("LoginType"));
                                    if (response.has("MobileNumber")) {
                                        localUser.setMobileNumber(response.getString("MobileNumber"));
                                    }
                                    // The booleans are stored as the strings "true" and "false".
                                    // The check below compares against "false", and a missing key
                                    // throws before any navigation happens.
                                    localUser.setIsDeviceRegistered(String.valueOf(response.getBoolean("IsDeviceRegistered")));
                                    localUser.setIsUserRegistered(String.valueOf(response.getBoolean("IsUserRegistered")));
                                    // The server's SocialLoginID takes precedence, and the one
                                    // sent is used only when the reply lacks it. A GEN request has
                                    // none, so the field is left alone.
                                    if (response.has("SocialLoginID")) {
                                        localUser.setSocialLoginId(response.getString("SocialLoginID"));
                                    } else {
                                        if (jsonObject.has("SocialLoginID")) {
                                            localUser.setSocialLoginId(jsonObject.getString("SocialLoginID"));
                                        }
                                    }
                                    if (response.has("AccessToken")) {
                                        localUser.setAccessToken(response.getString("AccessToken"));
                                    }
                                    // The user is saved only when the server returned a non-empty
                                    // UserID. The navigation below runs either way.
                                    if (!response.getString("UserID").isEmpty()) {
                                        userRepository.addUser(localUser);
                                    }
                                    // Mobile logins always go to OTP verification. This activity
                                    // stays on the back stack because finish() is not called.
                                    if (localUser.getLoginType().equals("GEN")) {
                                        Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);
                                        intent.putExtra("user", localUser);
                                        startActivity(intent);
                                    } else {
                                        Log.d("login type", localUser.getLoginType());
                                        // For example, IsUserRegistered false is stored as "false"
                                        // and opens RegisterActivity with the user attached.
                                        if (localUser.getUserId().isEmpty() || localUser.getIsUserRegistered().equals("false")) {
                                            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                            intent.putExtra("user", localUser);
                                            startActivity(intent);
                                        } else {
                                            // A registered social user with no known mobile
                                            // number, as for a new local record, is completed
                                            // through GetUser before reaching home.
                                            if (localUser.getMobileNumber() == null) {
                                                getUserDetails(localUser);
                                            } else {
                                                // Built with the access token before the job runs,
                                                // so later requests can carry it. The instance
                                                // itself is not kept.
                                                new AppNetworking(localUser.getAccessToken());
                                                appSharedPreferences.saveUserPreferences(localUser);
                                                appJobsManager.runGetSMMProfileJob();
                                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                                intent.putExtra("user", localUser);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }
                                } else if (response.has("Message")) {
                                    appDialogs.getGenericDialog(response.getString("Message")).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The response carries the access token, so only the status is logged
                            Log.d("json response", "Code " + response.optInt("Code"));
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            try {
                                Log.e("error json", anError.getMessage());
                                // The error body is parsed as JSON; a missing body (a connection
                                // failure) reads as "null" and, like a non-JSON body, only leaves
                                // a trace and shows no dialog.
                                JSONObject errorJson = new JSONObject(String.valueOf(anError.getErrorBody()));
                                if (errorJson.has("Message")) {
                                    appDialogs.getGenericDialog(errorJson.getString("Message")).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            appDialogs.getGenericDialog(getString(R.string.connect_to_internet)).show();
        }
    }

    /**
     * Runs 400 ms later on the main looper and spotlights the mobile field and then the social
     * login row, each with its title, description and key.
     */
    private void startGuidedTour() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtility.getSpotlightSequenceInstance(LoginActivity.this)
                        .addSpotlight(txtMobileLayout,
                                getString(R.string.sign_in_with_mobile), getString(R.string.sign_in_with_mobile_description),
                                "txtMobileLayout")
                        .addSpotlight(linearLayout2, getString(R.string.social_login),
                                getString(R.string.social_login_description), "linearLayout2")
                        .startSequence();
            }
        }, 400);
    }

    /**
     * Fetches the full profile with the user's access token, copies it into localUser, and then
     * performs the same save, job and home navigation as a direct login. A reply that is not a
     * success only dismisses the dialog.
     */
    private void getUserDetails(final User localUser) {
        progressDialog.show();
        AppNetworking appNetworking = new AppNetworking(localUser.getAccessToken());
        Map<String, String> params = new HashMap<>();
        // The user ID from the RegisterUser reply is sent as gkmUserID.
        params.put("gkmUserID", localUser.getUserId());

        appNetworking.get("GetUser", params).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {
                        JSONObject userObj = response.getJSONObject("User");
                        // Each getString throws if its key is absent, and the catch then leaves
                        // the user on this screen with nothing saved.
                        localUser.setFullName(userObj.getString("FullName"));
                        localUser.setMobileNumber(userObj.getString("MobileNumber"));
                        localUser.setEmail(userObj.getString("Email"));
                        localUser.setGender(userObj.getString("Gender"));
                        localUser.setZipCode(userObj.getString("PinNo"));
                        localUser.setAgeGroup(userObj.getString("Age"));
                        localUser.setLocation(userObj.getString("Location"));
                        localUser.setLatitude(userObj.getString("Latitude"));
                        localUser.setLongitude(userObj.getString("Longitude"));

                        userRepository.addUser(localUser);
                        appSharedPreferences.saveUserPreferences(localUser);
                        appJobsManager.runGetSMMProfileJob();

                        Intent homeIntent = new Intent(LoginActivity.this, HomeActivity.class);
                        homeIntent.putExtra("user", localUser);
                        startActivity(homeIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // As in login(), a missing or non-JSON error body only prints a trace.
                    JSONObject errorObj = new JSONObject(String.valueOf(anError.getErrorBody()));
                    Log.e("error json", errorObj.toString());
                    if (errorObj.has("Message")) {
                        appDialogs.getGenericDialog(errorObj.getString("Message")).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hashes each signing certificate of the given package with SHA, Base64-encodes the digest and
     * logs it. A missing package or algorithm only prints a trace.
     */
    public void createKeyHash(AppCompatActivity yourActivity, String yourPackage) {
        PackageInfo info;
        try {
            info = yourActivity.getPackageManager().getPackageInfo(yourPackage, PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyhash);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a colon-separated hex fingerprint to Base64 and logs it. For example, "AB:01"
     * becomes the bytes 0xAB and 0x01, which encode as "qwE=".
     */
    public void hashFromSHA1(String input) {
        String[] hex = input.split(":");
        byte[] bytes = new byte[hex.length];

        for (int i = 0; i < hex.length; i++) {
            // Integer.decode gives 171 for "0xAB", and the cast keeps its low 8 bits as the byte
            // -85. A part that is not hex throws NumberFormatException, which is not caught here.
            int val = Integer.decode("0x" + hex[i]);
            bytes[i] = (byte) val;
        }

        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        Log.e("hash : ", base64);

    }

}
