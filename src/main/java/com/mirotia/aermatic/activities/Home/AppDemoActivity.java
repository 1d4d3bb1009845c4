/*
 * Runs an intro pager paired with a row of eight dot indicators and Next, Skip and Finish buttons.
 * The page field tracks the position: onPageSelected copies the pager's position into it and
 * repaints the dots, while Next adds one and scrolls the pager there. At index indicators.length -
 * 1, which is 7, Next is hidden and Finish shown. Skip and Finish behave the same way: they open
 * login first when the caller passed referer "launch", and otherwise just close this screen.
 */
package com.mirotia.aermatic.activities.Home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.Auth.LoginActivity;
import com.mirotia.aermatic.activities.BaseActivity;
import com.mirotia.aermatic.adapters.AppDemoPageAdapter;
import com.mirotia.aermatic.helpers.AppUtility;

public class AppDemoActivity extends BaseActivity {

    /**
     * Current pager index, shared by the page listener, the Next button and updateIndicators.
     */
    int page = 0;
    /**
     * Set from the "referer" extra; it stays empty when the extra is absent.
     */
    String referer="";

    ImageView zero, one, two, three, four, five, six, seven;
    ImageView[] indicators;
    Button btnNext, btnSkip, btnFinish;

    private AppDemoPageAdapter appDemoPageAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtility.makeFullscreen(AppDemoActivity.this);
        setContentView(R.layout.activity_app_demo);

        zero = findViewById(R.id.intro_indicator_0);
        one = findViewById(R.id.intro_indicator_1);
        two = findViewById(R.id.intro_indicator_2);
        three = findViewById(R.id.intro_indicator_3);
        four = findViewById(R.id.intro_indicator_4);
        five = findViewById(R.id.intro_indicator_5);
        six = findViewById(R.id.intro_indicator_6);
        seven = findViewById(R.id.intro_indicator_7);

        btnNext = findViewById(R.id.intro_btn_next);
        btnSkip = findViewById(R.id.intro_btn_skip);
        btnFinish = findViewById(R.id.intro_btn_finish);

        // Array order matches the page index, so indicators[i] is the dot for page i.
        indicators = new ImageView[]{zero, one, two, three, four, five, six, seven};

        referer = getIntent().hasExtra("referer") ? getIntent().getStringExtra("referer") : "";

        appDemoPageAdapter = new AppDemoPageAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.containerViewPager);
        viewPager.setAdapter(appDemoPageAdapter);
        viewPager.setCurrentItem(page);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppDemoActivity.this.page = position;
                updateIndicators(page);
                // Index 7 is treated as the last page: Next is hidden and Finish shown; any other
                // page shows the reverse.
                btnNext.setVisibility(position == indicators.length -1 ? View.GONE : View.VISIBLE);
                btnFinish.setVisibility(position == indicators.length -1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Next moves page forward, then scrolls the pager. onPageSelected then writes the
                // same index back and repaints the dots.
                page += 1;
                viewPager.setCurrentItem(page, true);

            }
        });

        btnSkip.setOnClickListener(v -> {
            // Only a launch caller is sent on to login; any other caller simply returns to the
            // screen beneath.
            if (referer.equals("launch")) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                finish();
            }
        });

        btnFinish.setOnClickListener(v -> {
            if (referer.equals("launch")) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                finish();
            }
        });

        // The listener was added after setCurrentItem(0) and did not fire for the first page, so
        // the dots are painted here once.
        updateIndicators(page);
    }

    /**
     * Marks the dot at position as selected and all others unselected. A position outside 0 to 7
     * leaves every dot unselected.
     */
    void updateIndicators(int position) {

        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }

    }

}
