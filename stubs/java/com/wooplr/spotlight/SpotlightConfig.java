/*
 * Stand-in for the guided-tour library's spotlight settings (com.wooplr.spotlight), which is not
 * on Maven Central. Only the members the app calls; it keeps the settings it is given.
 */
package com.wooplr.spotlight;

import android.graphics.Typeface;

public class SpotlightConfig {
    private boolean showTargetArc = true;
    private int lineAndArcColor;
    private int headingTvColor;
    private int headingTvSize;
    private int subHeadingTvSize;
    private Typeface typeface;
    private boolean performClick = true;

    public void setShowTargetArc(boolean showTargetArc) {
        this.showTargetArc = showTargetArc;
    }

    public void setLineAndArcColor(int lineAndArcColor) {
        this.lineAndArcColor = lineAndArcColor;
    }

    public void setHeadingTvColor(int headingTvColor) {
        this.headingTvColor = headingTvColor;
    }

    public void setHeadingTvSize(int headingTvSize) {
        this.headingTvSize = headingTvSize;
    }

    public void setSubHeadingTvSize(int subHeadingTvSize) {
        this.subHeadingTvSize = subHeadingTvSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setPerformClick(boolean performClick) {
        this.performClick = performClick;
    }
}
