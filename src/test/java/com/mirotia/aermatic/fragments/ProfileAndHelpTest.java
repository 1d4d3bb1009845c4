/*
 * Exercises the profile form and the help menu in HomeActivity. openFromMenu builds the activity
 * and clicks a menu item, save fills the five form fields and presses save, and shown reads the
 * fragment in the content frame. The profile tests use TestBackend's reachability and a missing
 * network to raise each error dialog. They read saved values back from UserRepository and from the
 * server's GetUser reply. The help test walks the rows of the help menu and checks the page,
 * contact screen or activity each row opens.
 */
package com.mirotia.aermatic.fragments;

import static com.mirotia.aermatic.TestBackend.latestDialogMessage;
import static com.mirotia.aermatic.TestBackend.reply;
import static com.mirotia.aermatic.TestBackend.signInLocally;
import static com.mirotia.aermatic.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Home.AppDemoActivity;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.fragments.Home.HomeFragment;
import com.mirotia.aermatic.fragments.Legal.ContactFragment;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class ProfileAndHelpTest extends ExtrasTestSupport {
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Robolectric's own spinner selection reports no selected view, which the form's listeners
     * colour; the real selection lays the spinner out and passes it.
     */
    @Before
    public void selectAsTheFrameworkDoes() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void restoreSelection() {
        // Cleared after each test, so later tests in the same run get Robolectric's default
        // selection again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private HomeActivity openFromMenu(int itemId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(itemId);
        settle();
        return home;
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * gender and ageGroup are spinner positions. settle() lets the selection listeners run before
     * the click reads the form.
     */
    private static void save(HomeActivity home, String name, int gender, String email, int ageGroup, String zip) {
        ((EditText) home.findViewById(R.id.txtFullName)).setText(name);
        ((Spinner) home.findViewById(R.id.spGender)).setSelection(gender);
        ((EditText) home.findViewById(R.id.txtEmail)).setText(email);
        ((Spinner) home.findViewById(R.id.spAgeGroup)).setSelection(ageGroup);
        ((EditText) home.findViewById(R.id.txtZipCode)).setText(zip);
        settle();
        home.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void anEditedProfileIsSavedOnTheServerAndLocally() throws Exception {
        User user = new User();
        user.setLoginType("GOOGLE");
        user.setSocialLoginId("g-1");
        user.setFullName("Asha");
        user.setEmail("asha@example.com");
        // user.getUserId() is read later, after this sign-in.
        backend.signIn(user);
        HomeActivity home = openFromMenu(R.id.action_edit_profile);
        assertEquals("Asha", ((TextView) home.findViewById(R.id.txtFullName)).getText().toString());

        // With the server unreachable, the first save must end in the generic error dialog; the
        // same values saved after reachability returns must succeed.
        TestBackend.setReachable(false);
        save(home, "Asha Rao", 1, "asha@example.com", 2, "560001");
        waitFor(() -> home.getString(R.string.something_went_wrong).equals(latestDialogMessage()));
        TestBackend.setReachable(true);
        save(home, "Asha Rao", 1, "asha@example.com", 2, "560001");
        waitFor(() -> "Your info has been saved".equals(latestDialogMessage()));

        User saved = new UserRepository(context).getUserById(user.getUserId());
        assertEquals("Asha Rao", saved.getFullName());
        // Gender position 1 is stored as "Female" and age position 2 as "25-34", both locally and
        // on the server.
        assertEquals("Female", saved.getGender());
        assertEquals("25-34", saved.getAgeGroup());
        assertEquals("560001", saved.getZipCode());
        JSONObject onServer = reply(AppNetworking.get("GetUser",
                Collections.singletonMap("gkmUserID", user.getUserId()))).getJSONObject("User");
        assertEquals("Asha Rao", onServer.getString("FullName"));
        assertEquals("Female", onServer.getString("Gender"));
        assertEquals("25-34", onServer.getString("Age"));
        assertEquals("560001", onServer.getString("PinNo"));
        // Dismissing the saved dialog returns to HomeFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        settle();
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void theProfileChecksShowTheirMessagesInOrder() {
        User user = new User();
        user.setUserId("7");
        user.setAccessToken("token-7");
        // Stored values that the lists do not hold, as another client may save, count as not chosen.
        user.setFullName("Asha");
        user.setGender("Prefer not to say");
        user.setAgeGroup("30-39");
        signInLocally(user);
        HomeActivity home = openFromMenu(R.id.action_edit_profile);
        // Positions 3 and 6 are the ones this test uses for no gender and no age group chosen.
        int noGender = 3, noAgeGroup = 6;
        // The stored gender and age group are not in the lists, so the first save stops at gender;
        // once gender 0 is picked, it stops at age group.
        home.findViewById(R.id.btnSave).performClick();
        assertEquals(home.getString(R.string.required_gender), latestDialogMessage());
        ((Spinner) home.findViewById(R.id.spGender)).setSelection(0);
        home.findViewById(R.id.btnSave).performClick();
        assertEquals(home.getString(R.string.required_age_group), latestDialogMessage());

        // Each save fixes the previous error, so the messages follow the check order: name,
        // gender, email format, age group, zip, six digits, connection.
        save(home, "", noGender, "", noAgeGroup, "");
        assertEquals(home.getString(R.string.required_full_name), latestDialogMessage());
        save(home, "Asha", noGender, "", noAgeGroup, "");
        assertEquals(home.getString(R.string.required_gender), latestDialogMessage());
        save(home, "Asha", 0, "asha@", noAgeGroup, "");
        assertEquals(home.getString(R.string.invalid_email), latestDialogMessage());
        // An empty email passes; only a malformed one such as "asha@" is rejected.
        save(home, "Asha", 0, "", noAgeGroup, "");
        assertEquals(home.getString(R.string.required_age_group), latestDialogMessage());
        save(home, "Asha", 0, "", 0, "");
        assertEquals(home.getString(R.string.required_zip_code), latestDialogMessage());
        save(home, "Asha", 0, "", 0, "5600");
        assertEquals(home.getString(R.string.zip_code_6_digit), latestDialogMessage());
        // With no active network, an otherwise valid form stops at the connect message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save(home, "Asha", 0, "", 0, "560001");
        assertEquals(home.getString(R.string.connect_to_internet), latestDialogMessage());
    }

    /**
     * Clicks the row at position in the help list and lets the new screen settle.
     */
    private static void clickHelpRow(HomeActivity home, int position) {
        RecyclerView rvMenuList = home.findViewById(R.id.rvMenuList);
        rvMenuList.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void helpOpensTheWebPagesContactAndUserGuide() {
        HomeActivity home = openFromMenu(R.id.action_help);
        // Each entry gives a row position, the page title and the URL its web view must load: rows
        // 0, 3 and 4.
        String[][] pages = {
                {"0", home.getString(R.string.nav_faq), "https://content.example/privacy-policy/faq.html"},
                {"3", home.getString(R.string.nav_privacy_policy), "https://content.example/privacy-policy/privacy.html"},
                {"4", home.getString(R.string.terms_conditions), "https://content.example/privacy-policy/terms-and-conditions.html"}};
        for (String[] page : pages) {
            clickHelpRow(home, Integer.parseInt(page[0]));
            TextView tvTitle = shown(home).getView().findViewById(R.id.tvTitle);
            WebView webView = shown(home).getView().findViewById(R.id.webView);
            assertEquals(page[1], tvTitle.getText().toString());
            assertEquals(page[2], shadowOf(webView).getLastLoadedUrl());
            // Back returns to the help list before the next row is clicked.
            home.onBackPressed();
            settle();
        }

        // Row 2 opens ContactFragment, whose second child view shows the contact details.
        clickHelpRow(home, 2);
        assertTrue(shown(home) instanceof ContactFragment);
        assertEquals(home.getString(R.string.contact_details),
                ((TextView) ((ViewGroup) shown(home).getView()).getChildAt(1)).getText().toString());
        home.onBackPressed();
        settle();
        // Row 1 does not replace the fragment; it starts AppDemoActivity.
        clickHelpRow(home, 1);
        assertEquals(AppDemoActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
