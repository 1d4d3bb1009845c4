/*
 * Checks where SplashActivity leads. The first launch opens the onboarding with referer "launch",
 * a later launch opens login, and a stored user id opens home. It also clicks through the
 * onboarding's pages to the login screen.
 */
package com.mirotia.aermatic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.Auth.LoginActivity;
import com.mirotia.aermatic.activities.Home.AppDemoActivity;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends ScreenTestSupport {

    @Test
    public void theFirstLaunchShowsTheOnboardingLaterOnesLoginAndASignedInUserHome() {
        // All three launches share this test's app state, so their order matters. The second
        // launch reaches login only after the first has shown the onboarding.
        Activity demo = launch();
        assertTrue(demo instanceof AppDemoActivity);
        assertEquals("launch", demo.getIntent().getStringExtra("referer"));
        assertTrue(launch() instanceof LoginActivity);

        User user = new User();
        user.setUserId("7");
        new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveUserPreferences(user);
        assertTrue(launch() instanceof HomeActivity);
    }

    @Test
    public void theOnboardingStepsThroughItsEightPagesAndFinishesAtLogin() {
        Activity demo = launch();
        ViewPager pager = demo.findViewById(R.id.containerViewPager);
        View next = demo.findViewById(R.id.intro_btn_next);
        View finish = demo.findViewById(R.id.intro_btn_finish);
        // Each of the seven clicks moves one page on, from index 1 up to 7, the last of eight. The
        // finish button stays hidden until that last page, where it replaces next.
        for (int page = 1; page < 8; page++) {
            assertEquals(View.GONE, finish.getVisibility());
            next.performClick();
            shadowOf(demo.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        assertTrue(demo.isFinishing());
        // Finishing the onboarding starts login, which next() builds from the started intent.
        assertTrue(next(demo) instanceof LoginActivity);
    }
}
