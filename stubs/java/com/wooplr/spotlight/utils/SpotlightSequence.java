/*
 * Stand-in for the guided-tour library's sequence of spotlights (com.wooplr.spotlight), which is
 * not on Maven Central. Only the members the app calls so far: a sequence for an activity with
 * the given settings.
 */
package com.wooplr.spotlight.utils;

import android.app.Activity;

import com.wooplr.spotlight.SpotlightConfig;

public class SpotlightSequence {
    private final Activity activity;
    private final SpotlightConfig config;

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        return new SpotlightSequence(activity, config);
    }
}
