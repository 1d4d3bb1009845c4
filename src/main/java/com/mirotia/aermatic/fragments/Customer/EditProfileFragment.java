/*
 * Lets the signed-in user edit their profile, saving it to the server and then locally. The user
 * is loaded from UserRepository by the id in AppSharedPreferences and bound to the layout.
 * onViewCreated fills the gender and age-group spinners, each with a hint entry after the real
 * choices, and selects the stored value or the hint. Save runs updateUserInfo, which validates the
 * fields in order, sends a PUT to UpdateUserInfo and, only on a successful response, updates the
 * bound user, the repository and the preferences before returning to the previous screen.
 */
package com.mirotia.aermatic.fragments.Customer;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.SpinnerWithHintAdapter;
import com.mirotia.aermatic.databinding.FragmentEditProfileBinding;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.helpers.AppConnectivity;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppValidations;
import com.mirotia.aermatic.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment {

    FragmentActivity fragmentActivity;
    FragmentEditProfileBinding binding;
    SpinnerWithHintAdapter genderAdapter, ageGroupAdapter;
    AppSharedPreferences appSharedPreferences;
    UserRepository userRepository;
    AppDialogs appDialogs;
    /**
     * A single progress dialog built in onCreate and reused for every save; both network callbacks
     * dismiss it.
     */
    Dialog progressDialog;
    User user;
    /**
     * Real choices from the genders and age_groups arrays; the hint strings are added after them.
     */
    String genders[], ageGroups[];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSharedPreferences = new AppSharedPreferences(getContext());
        userRepository = new UserRepository(getContext());
        appDialogs = new AppDialogs(getContext());
        progressDialog = appDialogs.progressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentActivity = getActivity();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_profile, container, false);
        // Read synchronously from the repository each time the view is created, using the id held
        // in shared preferences.
        user = userRepository.getUserById(appSharedPreferences.getUserId());
        // Binding the user fills the layout's fields. updateUserInfo later reads the location,
        // login and id values back from this bound object.
        binding.setUser(user);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        genders = getResources().getStringArray(R.array.genders);
        ageGroups = getResources().getStringArray(R.array.age_groups);

        genderAdapter = new SpinnerWithHintAdapter(getContext(), R.layout.spinner_item);
        // The hint is added last, so its index is genders.length. The code relies on
        // genderAdapter.getCount() equalling that index: it selects that position for "no choice"
        // here and reads it as empty in updateUserInfo.
        genderAdapter.addAll(genders);
        genderAdapter.add(getString(R.string.select_gender));
        genderAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        binding.spGender.setAdapter(genderAdapter);

        if (user.getGender() != null && !user.getGender().isEmpty()) {
            // getPosition returns -1 when the stored value is not in the array, for example after
            // the resource strings change; the hint is selected then, so a gender must be chosen.
            int position = genderAdapter.getPosition(user.getGender());
            binding.spGender.setSelection(position == -1 ? genderAdapter.getCount() : position);
        } else {
            // No stored gender: the hint is selected, so a choice is required before saving.
            binding.spGender.setSelection(genderAdapter.getCount());
        }

        ageGroupAdapter = new SpinnerWithHintAdapter(getContext(), R.layout.spinner_item);
        ageGroupAdapter.addAll(ageGroups);
        ageGroupAdapter.add(getString(R.string.select_age_group));

        ageGroupAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        binding.spAgeGroup.setAdapter(ageGroupAdapter);

        // Same rule as gender: the stored value if found in the array, otherwise the hint.
        if (user.getAgeGroup() != null && !user.getAgeGroup().isEmpty()) {
            int position = ageGroupAdapter.getPosition(user.getAgeGroup());
            binding.spAgeGroup.setSelection(position == -1 ? ageGroupAdapter.getCount() : position);
        } else {
            binding.spAgeGroup.setSelection(ageGroupAdapter.getCount());
        }

        binding.spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Greys the text while the hint is selected so it reads as a placeholder. The cast
                // expects the spinner_item row to be a TextView.
                if (binding.spGender.getSelectedItem().equals(EditProfileFragment.this.getString(R.string.select_gender))) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorTxtHint));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        binding.spAgeGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (binding.spAgeGroup.getSelectedItem().equals(EditProfileFragment.this.getString(R.string.select_age_group))) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorTxtHint));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        binding.btnSave.setOnClickListener(v -> updateUserInfo());
    }

    private void updateUserInfo() {
        String fullName = binding.txtFullName.getText().toString();
        // When the selected position equals getCount(), the hint position, the value becomes "",
        // which the checks below treat as not chosen; any other position gives that entry's text.
        String gender = binding.spGender.getSelectedItemPosition() == genderAdapter.getCount() ? "" : binding.spGender.getSelectedItem().toString();
        String ageGroup = binding.spAgeGroup.getSelectedItemPosition() == ageGroupAdapter.getCount() ? "" : binding.spAgeGroup.getSelectedItem().toString();
        String email = binding.txtEmail.getText().toString();
        String zipCode = binding.txtZipCode.getText().toString();

        // Checks run in a fixed order, and the first failure shows its message and stops. Email is
        // optional but must be valid if given.
        if (fullName.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_full_name)).show();
        } else if (gender.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_gender)).show();
        } else if (!email.isEmpty() && !AppValidations.isValidEmail(email)) {
            appDialogs.getGenericDialog(getString(R.string.invalid_email)).show();
        } else if (ageGroup.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_age_group)).show();
        } else if (zipCode.isEmpty()) {
            appDialogs.getGenericDialog(getString(R.string.required_zip_code)).show();
        } else if (zipCode.length() != 6) {
            appDialogs.getGenericDialog(getString(R.string.zip_code_6_digit)).show();
        } else {
            // Offline: nothing is sent and the user is asked to connect.
            if (AppConnectivity.isConnected(getContext())) {

                JSONObject jsonObject = new JSONObject();
                try {
                    // The payload mixes edited fields with unchanged ones from the bound user
                    // (mobile number, location, login data and user id), so the request carries
                    // the whole profile, not only the edited values.
                    jsonObject.put("MobileNumber", user.getMobileNumber());
                    jsonObject.put("FullName", fullName);
                    jsonObject.put("Gender", gender);
                    jsonObject.put("Email", email);
                    jsonObject.put("Age", ageGroup);
                    jsonObject.put("PinNo", zipCode);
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

                // Shown before the request goes out; each callback dismisses it first.
                progressDialog.show();
                // Captured as final locals for the anonymous listener, which writes them to the
                // user on success.
                String finalMobileNumber = user.getMobileNumber();
                final String finalGender = gender, finalAgeGroup = ageGroup;
                AppNetworking.put("UpdateUserInfo", jsonObject).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Log.d("response", response.toString());

                        try {
                            // Both checks must pass: Message must equal "Success" and Code must be
                            // 200. If not, nothing is saved and the server's message, or for a
                            // bad code that something went wrong, is shown.
                            if (!(response.getString("Message").equals("Success"))) {
                                appDialogs.getGenericDialog(response.getString("Message")).show();
                                return;
                            }
                            if (response.getInt("Code") != 200) {
                                appDialogs.getGenericDialog(getString(R.string.something_went_wrong)).show();
                                return;
                            }

                            // Local state changes only after both response checks pass: the user
                            // object, then the binding, the repository and the preferences, in
                            // that order.
                            user.setEmail(email);
                            user.setMobileNumber(finalMobileNumber);
                            user.setFullName(fullName);
                            user.setEmail(email);
                            user.setGender(finalGender);
                            user.setAgeGroup(finalAgeGroup);
                            user.setZipCode(zipCode);

                            binding.setUser(user);

                            userRepository.updateUser(user);
                            // binding.getUser() is the same object just set above, so the
                            // preferences receive the updated values.
                            appSharedPreferences.saveUserPreferences(binding.getUser());

                            Dialog dialog = appDialogs.getGenericDialog("Your info has been saved");

                            // Sets the OK button's click handler so that closing the confirmation
                            // also leaves this screen through the activity's back handling.
                            Button btnOk = dialog.findViewById(R.id.btnOk);
                            btnOk.setOnClickListener(view -> {
                                dialog.dismiss();
                                fragmentActivity.onBackPressed();
                            });

                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Dismissed first so that the error dialog below is not hidden behind the
                        // progress dialog.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        try {
                            // The error body may be null or not JSON, for example on a connection
                            // failure. Null reads as "null"; either way, like a body without a
                            // Message, the failure is shown as something having gone wrong.
                            JSONObject errorObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            Log.e("error json", errorObject.toString());
                            if (errorObject.has("Message")) {
                                appDialogs.getGenericDialog(errorObject.getString("Message")).show();
                            } else {
                                appDialogs.getGenericDialog(getString(R.string.something_went_wrong)).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appDialogs.getGenericDialog(getString(R.string.something_went_wrong)).show();
                        }
                    }
                });
            } else {
                appDialogs.getGenericDialog(getString(R.string.connect_to_internet)).show();
            }
        }
    }
}
