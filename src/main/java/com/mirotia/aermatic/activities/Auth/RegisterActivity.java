/*
 * Collects and submits a user's profile before sign-in finishes. The user arrives as an intent
 * extra, is replaced by the locally stored copy when it has an id, and is bound to the form. Once
 * the Google API client connects in onStart, the device's last known location is geocoded into the
 * same user object the form shows. Pressing register checks the fields in a fixed order and sends
 * them, with the location, to the UpdateUserInfo endpoint. On success the user is stored, then
 * goes to the home screen for the GEN login type or to OTP verification otherwise.
 */
package com.mirotia.aermatic.activities.Auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.BaseActivity;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.adapters.SpinnerWithHintAdapter;
import com.mirotia.aermatic.databinding.ActivityRegisterBinding;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.helpers.AppConnectivity;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.helpers.AppValidations;
import com.mirotia.aermatic.models.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * binding.setUser(user) is always passed the user field, so the location callback and register
     * both read and write one shared profile, whether through user or binding.getUser().
     */
    ActivityRegisterBinding binding;
    User user;

    UserRepository userRepository;
    Dialog progressDialog;
    AppSharedPreferences appSharedPreferences;
    AppDialogs appDialogs;
    AppNetworking appNetworking;

    /**
     * Each adapter holds these array entries followed by one hint entry.
     */
    String[] genders, ageGroups;
    SpinnerWithHintAdapter genderAdapter, ageGroupAdapter;

    /**
     * Connects in onStart and disconnects in onStop; its onConnected callback is what starts the
     * location lookup.
     */
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Links the permission request in requestPermissions to its result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    AppJobsManager appJobsManager;
    Geocoder geoCoder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtility.makeFullscreen(this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_register);
        appJobsManager = new AppJobsManager(this);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        geoCoder = new Geocoder(this, Locale.getDefault());

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // The caller must pass a User under the key "user". When it carries a non-empty id, the
        // repository's stored copy is bound instead, so saved fields such as gender and age group
        // prefill the spinners.
        User tempUser = (User) getIntent().getSerializableExtra("user");
        userRepository = new UserRepository(this);
        user = tempUser;

        if (!tempUser.getUserId().isEmpty()) {
            user = userRepository.getUserById(tempUser.getUserId());
        }

        binding.setUser(user);

        appNetworking = new AppNetworking(user.getAccessToken());
        appDialogs = new AppDialogs(this);
        progressDialog = appDialogs.progressDialog();
        appSharedPreferences = new AppSharedPreferences(RegisterActivity.this);
        genders = getResources().getStringArray(R.array.genders);
        ageGroups = getResources().getStringArray(R.array.age_groups);

        // For the GEN login type the mobile field is disabled, and a successful registration later
        // keeps the stored mobile number rather than the typed one.
        if (binding.getUser().getLoginType().equals("GEN")) {
            binding.txtMobile.setEnabled(false);
        }
        // The hint entry is added last, so the adapter count is its position
        genderAdapter = new SpinnerWithHintAdapter(this, R.layout.spinner_item);
        genderAdapter.addAll(genders);
        genderAdapter.add(getString(R.string.select_gender));
        genderAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        binding.spGender.setAdapter(genderAdapter);
        // A saved gender that matches no entry gets -1 from getPosition and, like an empty one,
        // falls back to the hint. For example, with three genders the hint sits at index 3, and
        // the code relies on getCount() returning that index.
        if (user.getGender() != null && !user.getGender().isEmpty()) {
            int genderPosition = genderAdapter.getPosition(user.getGender());
            binding.spGender.setSelection(genderPosition == -1 ? genderAdapter.getCount() : genderPosition);
        }
        else {
            binding.spGender.setSelection(genderAdapter.getCount());
        }
        ageGroupAdapter = new SpinnerWithHintAdapter(this, R.layout.spinner_item);
        ageGroupAdapter.addAll(ageGroups);
        ageGroupAdapter.add(getString(R.string.select_age_group));
        ageGroupAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        binding.spAgeGroup.setAdapter(ageGroupAdapter);
        // Same prefill rule as gender: an unknown or empty saved age group selects the hint.
        if (user.getAgeGroup() != null && !user.getAgeGroup().isEmpty()) {
            int ageGroupPosition = ageGroupAdapter.getPosition(user.getAgeGroup());
            binding.spAgeGroup.setSelection(ageGroupPosition == -1 ? ageGroupAdapter.getCount() : ageGroupPosition);
        }
        else {
            binding.spAgeGroup.setSelection(ageGroupAdapter.getCount());
        }

        binding.spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the hint entry is recoloured; other selections leave the view's colour as
                // it is.
                if (binding.spGender.getSelectedItem().equals(getString(R.string.select_gender))) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorTxtHint));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        binding.spAgeGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (binding.spAgeGroup.getSelectedItem().equals(getString(R.string.select_age_group))) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorTxtHint));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        binding.btnRegister.setOnClickListener( v -> register());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start reconnects, so the location is looked up again whenever the activity comes
        // back to the foreground.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (googleApiClient.isConnected())
            googleApiClient.disconnect();
        super.onStop();
    }
    @SuppressLint("MissingPermission")
    private void updateLocation() {
        // Returns without effect when neither fine nor coarse location is granted; asking for
        // permission happens only through onConnected.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation can deliver null, for example when no fix is cached yet, and then the
        // user keeps whatever coordinates it already had.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    user.setLatitude(String.valueOf(location.getLatitude()));
                    user.setLongitude(String.valueOf(location.getLongitude()));
                    try {
                        // Asks for at most one address. getFromLocation throws IOException when
                        // the geocoding service cannot be reached, and the coordinates set above
                        // are kept in that case. Locality, country code and postal code may each
                        // be null.
                        List<Address> result = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (result != null && !result.isEmpty()) {
                            user.setLocation(result.get(0).getLocality());
                            user.setCountryCode(result.get(0).getCountryCode());
                            user.setZipCode(result.get(0).getPostalCode());
                            Log.e("address result", result.toString());
                        }

                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                    }
                    Log.d("location", location.toString());
                    // Rebinding pushes the new coordinates and address fields to the form.
                    binding.setUser(user);
                }
            }
        });
    }

    private void startGuidedTour() {
        // The spotlight is posted to the main looper with a 400 ms delay instead of being shown at
        // once.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtility.getSpotlightSequenceInstance(RegisterActivity.this)
                        .addSpotlight(binding.btnRegister, getString(R.string.create_account), getString(R.string.create_account_description), "btnRegister")
                        .startSequence();
            }
        }, 400);
    }
    private void register() {
        String mobile = binding.txtMobile.getText().toString();
        String name = binding.txtFullName.getText().toString();
        String gender;
        // A selection at the hint's position counts as no choice and gives an empty string, which
        // the checks below reject.
        if (binding.spGender.getSelectedItemPosition() == genderAdapter.getCount())
            gender = "";
        else
            gender = binding.spGender.getSelectedItem().toString();

        String age;
        if (binding.spAgeGroup.getSelectedItemPosition() == ageGroupAdapter.getCount())
            age = "";
        else
            age = binding.spAgeGroup.getSelectedItem().toString();
        String email = binding.txtEmail.getText().toString();
        String zipCode = binding.txtZipCode.getText().toString();

        // Checks run in a fixed order, and only the first one that fails is reported. A mobile of
        // "98765" stops at the length check, and an invalid email is reported before a missing age
        // group or zip code.
        if (mobile.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_mobile_number)).show();
        }
        else if (mobile.length() != 10) {
            appDialogs.getGenericDialog(getString(R.string.invalid_mobile_number)).show();
        }
        else if (name.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_full_name)).show();
        }
        else if (gender.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_gender)).show();
        }
        else if (email.isEmpty() || AppValidations.isValidEmail(email)) {
            if (age.isEmpty()) {
                appDialogs.getGenericDialog(getString(R.string.required_age_group)).show();
            }
            else if (zipCode.isEmpty()) {
                appDialogs.getGenericDialog(getString(R.string.required_zip_code)).show();
            }
            else if (zipCode.length() != 6) {
                appDialogs.getGenericDialog(getString(R.string.zip_code_6_digit)).show();
            }
            else if (AppConnectivity.isConnected(this)) {
                JSONObject jsonObject = new JSONObject();

                // The country prefix is added here, so "9876543210" is sent as "+919876543210".
                // gender and age are assigned in branches and so are not effectively final, which
                // is why final copies are needed inside the listener below.
                final String finalMobileNumber = "+91"+mobile;
                final String finalAge = age;
                final String finalGender = gender;
                try {
                    jsonObject.put("MobileNumber", finalMobileNumber);
                    jsonObject.put("FullName", name);
                    jsonObject.put("Gender", gender);
                    jsonObject.put("Email", email);
                    jsonObject.put("Age", age);
                    jsonObject.put("PinNo", zipCode);
                    // Coordinates and locality come from the location lookup. If it has not
                    // produced them, these values are null, and org.json's put with a null value
                    // removes the key instead of sending it.
                    jsonObject.put("Latitude", binding.getUser().getLatitude());
                    jsonObject.put("Longitude", binding.getUser().getLongitude());
                    jsonObject.put("Location", binding.getUser().getLocation());
                    jsonObject.put("LoginType", binding.getUser().getLoginType());
                    jsonObject.put("SocialLoginID", binding.getUser().getSocialLoginId());
                    jsonObject.put("PK_GKMUserID", binding.getUser().getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("request", jsonObject.toString());
                // Both the response and the error callback dismiss this dialog, so it never
                // outlives the request.
                progressDialog.show();

                AppNetworking.put("UpdateUserInfo", jsonObject).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        Log.d("response", response.toString());

                        try {
                            // Success needs both Message "Success" and Code 200. Any other reply
                            // closes the dialog and leaves the user on the form with no message. A
                            // missing field throws JSONException, which is caught below.
                            if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {
                                user.setEmail(email);
                                // The server-assigned UserID replaces the id the user arrived
                                // with.
                                user.setUserId(response.getString("UserID"));
                                if (!binding.getUser().getLoginType().equals("GEN")) {
                                    user.setMobileNumber(finalMobileNumber);
                                }
                                user.setFullName(name);
                                user.setEmail(email);
                                user.setGender(finalGender);
                                user.setAgeGroup(finalAge);
                                user.setZipCode(zipCode);
                                binding.setUser(user);
                                // The updated user is stored locally before any navigation.
                                userRepository.addUser(user);

                                // GEN users are logged in directly: their preferences are saved,
                                // runGetSMMProfileJob is started, and this activity finishes.
                                // Other users go to OTP verification with the user attached, and
                                // this activity stays on the back stack.
                                if (binding.getUser().getLoginType().equals("GEN")) {
                                    //login
                                    appSharedPreferences.saveUserPreferences(binding.getUser());
                                    appJobsManager.runGetSMMProfileJob();
                                    startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
                                    RegisterActivity.this.finish();
                                }
                                else {
                                    Intent intent = new Intent(RegisterActivity.this, VerifyOtpActivity.class);
                                    intent.putExtra("user", binding.getUser());
                                    startActivity(intent);
                                }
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
                            // The error body is parsed as JSON. A missing body (a connection
                            // failure, read as "null"), a body that is not JSON, or one that lacks
                            // "Message", closes the progress dialog but shows nothing to the user.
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
            else {
                appDialogs.getGenericDialog(getString(R.string.connect_to_internet)).show();
            }
        }
        else {
            appDialogs.getGenericDialog(getString(R.string.invalid_email)).show();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission the user is asked. The result arrives in
            // onRequestPermissionsResult, which calls updateLocation on a grant.
            requestPermissions();
        }
        else {
            updateLocation();
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first result, fine location, decides, so a grant of coarse location alone
            // counts as denied. An empty array, as when the request is interrupted, is treated as
            // denied too.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.e("ControlDeviceFragment", "Permission has been denied by user");
            } else {
                Log.e("ControlDeviceFragment", "Permission has been granted by user");
                updateLocation();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure are only logged; the form still works, just without the location
        // fields.
        Log.e("RegisterActivity", "Connection is suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("RegisterActivity", "Connection is failed : "+connectionResult.getErrorCode());
    }
}
