/*
 * Verifies a one-time code for a user and routes onward based on the server's answer. The continue
 * button posts the code, mobile number and user id to VerifyOTP. On success, the returned token
 * and registration flag are written onto the stored user, which then goes to registration, to a
 * GetUser fetch that fills in the profile, or straight to the home screen. The resend button posts
 * to SendOTP and only reports the outcome in a dialog. Each request shows the shared progress
 * dialog, and both its success and error callbacks dismiss it.
 */
package com.mirotia.aermatic.activities.Auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.BaseActivity;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.databinding.ActivityVerifyOtpBinding;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.helpers.AppConnectivity;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOtpActivity extends BaseActivity implements View.OnClickListener {

    User user;
    ActivityVerifyOtpBinding binding;
    private AppDialogs appDialogs;
    private Dialog progressDialog;
    private UserRepository userRepository;
    private AppSharedPreferences appSharedPreferences;
    AppJobsManager appJobsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_verify_otp);

        appJobsManager = new AppJobsManager(this);

        Intent intent = getIntent();
        appDialogs = new AppDialogs(this);
        progressDialog = appDialogs.progressDialog();
        userRepository = new UserRepository(this);
        appSharedPreferences = new AppSharedPreferences(this);

        // The extra supplies only the user id; the full record is reloaded from the repository.
        // The passed user must therefore carry an id that exists there.
        user = (User) intent.getSerializableExtra("user");
        user = userRepository.getUserById(user.getUserId());

        binding.setUser(user);
        binding.btnContinue.setOnClickListener(this);
        binding.btnResendOTP.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Two separate checks rather than else-if; the buttons have distinct ids, so only one
        // branch runs per click.
        if (v.getId() == binding.btnContinue.getId()) {
            verifyOTP();
        }
        if (v.getId() == binding.btnResendOTP.getId()) {
            resendOTP();
        }
    }

    private void verifyOTP() {
        String otp = binding.pinView.getText().toString();
        // An empty pin is rejected locally with a prompt, and no request is made.
        if (otp.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.pls_enter_otp)).show();
        } else if (AppConnectivity.isConnected(this)) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("MobileNumber", binding.getUser().getMobileNumber());
                // The code is sent as a number parsed from the pin text, so a pin such as 0421 is
                // sent as 421.
                jsonParams.put("OTP", Integer.valueOf(otp));
                jsonParams.put("PK_GKMUserID", binding.getUser().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Shown before the request; both callbacks below dismiss it if still showing.
            progressDialog.show();

            AppNetworking.postWithXApiKey("VerifyOTP", jsonParams).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The pin is cleared on every reply, so a retry starts from an empty field.
                    binding.pinView.setText("");

                    try {
                        // Success needs both Message "Success" and Code 200. A reply without
                        // Message or Code throws JSONException, which the catch turns into a
                        // generic error dialog.
                        if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {

                            // Token and registration flag are optional in the reply; when absent,
                            // the values loaded from the repository are kept.
                            if (response.has("AccessToken")) {
                                user.setAccessToken(response.getString("AccessToken"));
                            }

                            if (response.has("IsUserRegistered")) {
                                // The boolean is stored as the text "true" or "false", which is
                                // why the check below compares strings.
                                user.setIsUserRegistered(String.valueOf(response.getBoolean("IsUserRegistered")));
                            }

                            binding.setUser(user);

                            // The user is persisted before any navigation, so the next screen sees
                            // the new token and flag.
                            userRepository.updateUser(binding.getUser());

                            // An unregistered user is sent to registration with the updated user
                            // as an extra, and this screen closes.
                            if (binding.getUser().getIsUserRegistered().equals("false")) {
                                startActivity(new Intent(VerifyOtpActivity.this, RegisterActivity.class).putExtra("user", binding.getUser()));
                                finish();
                            } else {
                                // A registered user with no full name has no local profile yet, so
                                // GetUser fills it in before home opens.
                                if (binding.getUser().getFullName() == null) {
                                    getUserDetails(binding.getUser());
                                } else {
                                    // The profile is already local: preferences are saved and the
                                    // profile job started before home opens without extras.
                                    appSharedPreferences.saveUserPreferences(binding.getUser());
                                    appJobsManager.runGetSMMProfileJob();
                                    startActivity(new Intent(VerifyOtpActivity.this, HomeActivity.class));
                                    finish();
                                }
                            }

                        } else if (response.has("Message")) {
                            // A non-success reply that carries Message has that text shown as is.
                            appDialogs.getGenericDialog(response.getString("Message")).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        appDialogs.getGenericDialog(getString(R.string.something_went_wrong)).show();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The pin is cleared on errors as well, matching the success path.
                    binding.pinView.setText("");

                    try {
                        // getErrorBody can be null or non-JSON, for example on a connection
                        // failure; null reads as "null", and the JSONException is swallowed, so
                        // the user may see no message at all.
                        JSONObject errorJson = new JSONObject(String.valueOf(anError.getErrorBody()));
                        Log.e("error json", errorJson.toString());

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
     * Asks the server to send a new code to the user's mobile number; the result only drives
     * dialogs and does not change the stored user.
     */
    private void resendOTP() {
        if (AppConnectivity.isConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("MobileNumber", binding.getUser().getMobileNumber());
                jsonObject.put("PK_GKMUserID", binding.getUser().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Any partly typed pin is cleared before the new code is requested.
            binding.pinView.setText("");
            progressDialog.show();

            AppNetworking.postWithXApiKey("SendOTP", jsonObject).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    Log.d("request", jsonObject.toString());
                    Log.d("response", response.toString());
                    try {
                        if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {
                            // The sent-code message has the mobile number formatted into it.
                            appDialogs.getGenericDialog(String.format(getString(R.string.sent_verificiation_code), binding.getUser().getMobileNumber())).show();
                        } else if (response.has("Message")) {
                            appDialogs.getGenericDialog(response.getString("Message")).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        appDialogs.getGenericDialog(getString(R.string.something_went_wrong)).show();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    try {
                        // Same error handling as in verification: a Message in the error body is
                        // shown, and otherwise only a trace is printed.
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
     * Fetches the full profile with the user's new access token, stores it, and then opens home
     * with the user as an extra. It is only reached from a successful verification of a registered
     * user without a full name.
     */
    private void getUserDetails(User user) {
        progressDialog.show();

        // Configures networking with the user's access token
        new AppNetworking(user.getAccessToken());

        Map<String, String> params = new HashMap<>();
        // The user id travels as the gkmUserID query parameter.
        params.put("gkmUserID", user.getUserId());

        AppNetworking.get("GetUser", params).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {
                        JSONObject userObject = response.getJSONObject("User");

                        // getString throws for any missing key, which stops the copy before the
                        // user is stored or any navigation happens.
                        user.setFullName(userObject.getString("FullName"));
                        user.setMobileNumber(userObject.getString("MobileNumber"));
                        user.setEmail(userObject.getString("Email"));
                        user.setGender(userObject.getString("Gender"));
                        // The server's PinNo field maps to the zip code, and Age maps to the age
                        // group.
                        user.setZipCode(userObject.getString("PinNo"));
                        user.setAgeGroup(userObject.getString("Age"));
                        user.setLocation(userObject.getString("Location"));
                        user.setLatitude(userObject.getString("Latitude"));
                        user.setLongitude(userObject.getString("Longitude"));

                        // The filled-in user is written to both the repository and preferences
                        // before the profile job runs.
                        userRepository.addUser(user);
                        appSharedPreferences.saveUserPreferences(user);

                        appJobsManager.runGetSMMProfileJob();

                        Intent intent = new Intent(VerifyOtpActivity.this, HomeActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    // A Message in the error body is shown; otherwise the user stays on this
                    // screen with only a trace printed.
                    JSONObject errorJson = new JSONObject(String.valueOf(anError.getErrorBody()));
                    Log.e("error json", errorJson.toString());

                    if (errorJson.has("Message")) {
                        appDialogs.getGenericDialog(errorJson.getString("Message")).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
