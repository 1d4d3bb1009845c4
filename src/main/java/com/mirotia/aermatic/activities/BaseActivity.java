/*
 * Base class for activities that need the font-scale adjustment: AppUtility.adjustFontScale is
 * applied to the base context after the normal onCreate, and onResume only adds a log line.
 */
package com.mirotia.aermatic.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.mirotia.aermatic.helpers.AppUtility;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtility.adjustFontScale(getBaseContext(), getResources().getConfiguration());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BaseActivity","on resume called.");
    }
}
