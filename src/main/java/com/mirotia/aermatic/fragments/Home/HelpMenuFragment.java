/*
 * Shows a list of five help entries and sends a tapped row to its destination. onCreate builds the
 * item list, and onViewCreated binds it to the RecyclerView through MenuListAdapter and registers
 * a click listener. The listener maps the row position to a goTo method. FAQ, privacy and terms
 * open a WebViewFragment with a title and URL, contact opens ContactFragment, and the user guide
 * starts AppDemoActivity. Fragment destinations all go through changeFragment, which swaps the
 * content frame and records a back-stack entry.
 */
package com.mirotia.aermatic.fragments.Home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.Home.AppDemoActivity;
import com.mirotia.aermatic.adapters.MenuListAdapter;
import com.mirotia.aermatic.fragments.Legal.ContactFragment;
import com.mirotia.aermatic.fragments.Legal.WebViewFragment;
import com.mirotia.aermatic.listeners.OnHelpMenuItemClickListener;
import com.mirotia.aermatic.models.HelpMenuItem;

import java.util.ArrayList;
import java.util.List;

public class HelpMenuFragment extends Fragment {

    public static final String TAG = "HelpMenuFragment";

    /**
     * Order matters: the click handler's positions 0 to 4 assume FAQ, user guide, contact,
     * privacy, then terms.
     */
    private List<HelpMenuItem> menuItemList;

    private RecyclerView rvMenuList;

    private MenuListAdapter menuListAdapter;

    private FragmentActivity fragmentActivity;

    public HelpMenuFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here and used later for the view lookup, the divider, the intent
        // and the fragment manager.
        fragmentActivity = getActivity();

        menuItemList = new ArrayList<>();
        menuItemList.add(new HelpMenuItem(R.drawable.ic_menu_faq, getString(R.string.nav_faq)));
        menuItemList.add(new HelpMenuItem(R.drawable.ic_menu_user_guide, getString(R.string.user_guide)));
        menuItemList.add(new HelpMenuItem(R.drawable.ic_menu_contact, getString(R.string.contact)));
        menuItemList.add(new HelpMenuItem(R.drawable.ic_menu_privacy_policy, getString(R.string.nav_privacy_policy)));
        menuItemList.add(new HelpMenuItem(R.drawable.ic_menu_terms_conditions, getString(R.string.terms_conditions)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_menu, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks the list up through the activity's view hierarchy, not through the view parameter
        // passed to this method.
        rvMenuList = fragmentActivity.findViewById(R.id.rvMenuList);
        menuListAdapter = new MenuListAdapter(menuItemList);
        rvMenuList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMenuList.addItemDecoration(new DividerItemDecoration(fragmentActivity, DividerItemDecoration.VERTICAL));
        rvMenuList.setAdapter(menuListAdapter);

        // Positions passed in here are matched against the fixed order of menuItemList built in
        // onCreate.
        menuListAdapter.setOnHelpMenuItemClickListener(new OnHelpMenuItemClickListener() {
            @Override
            public void onClick(int position) {
                Log.d(TAG, "clicked "+position);
                switch (position) {
                    case 0:
                        HelpMenuFragment.this.goToFaq();
                        break;
                    case 1:
                        HelpMenuFragment.this.goToUserGuide();
                        break;
                    case 2:
                        HelpMenuFragment.this.goToContact();
                        break;
                    case 3:
                        HelpMenuFragment.this.goToPrivacy();
                        break;
                    case 4:
                        HelpMenuFragment.this.goToTermsAndConditions();
                        break;
                    // Any position beyond the five entries is ignored.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts a separate activity instead of swapping fragments, so back navigation returns from
     * that activity, not through this fragment's back stack.
     */
    private void goToUserGuide() {
        Intent intent = new Intent(fragmentActivity, AppDemoActivity.class);
        startActivity(intent);
    }

    private void goToContact() {
        Fragment fragment = new ContactFragment();
        changeFragment(fragment);
    }

    /**
     * WebViewFragment receives its page through the "title" and "url" argument keys. The privacy
     * and terms methods below fill the same keys.
     */
    private void goToFaq() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.nav_faq));
        bundle.putString("url", "https://content.example/privacy-policy/faq.html");
        Fragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        changeFragment(webViewFragment);
    }

    private void goToPrivacy() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.nav_privacy_policy));
        bundle.putString("url", "https://content.example/privacy-policy/privacy.html");
        Fragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        changeFragment(webViewFragment);
    }

    private void goToTermsAndConditions() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.terms_conditions));
        bundle.putString("url", "https://content.example/privacy-policy/terms-and-conditions.html");
        Fragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        changeFragment(webViewFragment);
    }

    /**
     * Replaces whatever is in content_frame with a fade transition. Adding the transaction to the
     * back stack lets the back button restore this menu. commit schedules the change to run later
     * rather than applying it immediately.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
