// Stand-in for SpotlightSequence of the Spotlight library (com.wooplr), which no registry serves.
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.view.View;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A guided tour: spotlights shown one after another, each once the one before is tapped away.
 */
public class SpotlightSequence {
    private final Activity activity;
    private final SpotlightConfig config;
    private final Queue<SpotlightView> queue = new ArrayDeque<>();

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        return new SpotlightSequence(activity, config);
    }

    public SpotlightSequence addSpotlight(View target, String title, String subTitle, String usageId) {
        queue.add(new SpotlightView(activity, config, target, title, subTitle, usageId));
        return this;
    }

    public void startSequence() {
        SpotlightView next = queue.poll();
        if (next != null && !activity.isFinishing()) {
            next.show(this::startSequence);
        }
    }
}
