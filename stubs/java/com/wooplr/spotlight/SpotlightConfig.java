// Stand-in for SpotlightConfig of the Spotlight library (com.wooplr), which no registry serves.
package com.wooplr.spotlight;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * How a spotlight looks: ring and line colour, heading colour and text sizes (sp), typeface, and
 * whether a tap on the target also clicks the target.
 */
public class SpotlightConfig {
    boolean showTargetArc = true;
    int lineAndArcColor = Color.WHITE;
    int headingTvColor = Color.WHITE;
    int headingTvSize = 24;
    int subHeadingTvSize = 16;
    Typeface typeface;
    boolean performClick;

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
