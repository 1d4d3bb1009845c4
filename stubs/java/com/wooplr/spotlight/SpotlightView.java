// Stand-in for the overlay view of the Spotlight library (com.wooplr), which no registry serves.
package com.wooplr.spotlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dimmed overlay over the whole window with a clear circle on the target and a heading and
 * sub-heading beside it, joined to the circle by a line. A tap anywhere dismisses it; with
 * performClick on, a tap on the target also clicks the target. The overlay is tagged with the
 * spotlight's usage id.
 */
@SuppressLint("ViewConstructor")
public class SpotlightView extends FrameLayout {
    private static final int DIM_COLOR = Color.argb(0xCC, 0, 0, 0);
    private final Activity activity;
    private final SpotlightConfig config;
    private final View target;
    private final LinearLayout texts;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final Rect targetRect = new Rect();
    private final float gap;
    private boolean tapOnTarget;
    private Runnable onDismiss;

    public SpotlightView(Activity activity, SpotlightConfig config, View target, String heading,
                         String subHeading, String usageId) {
        super(activity);
        this.activity = activity;
        this.config = config;
        this.target = target;
        gap = 16 * getResources().getDisplayMetrics().density;
        // This only tags the view; the library also records the usage id so each spotlight shows
        // once, which never happens here.
        setTag(usageId);
        setWillNotDraw(false);
        setClickable(true);
        dimPaint.setColor(DIM_COLOR);
        linePaint.setColor(config.lineAndArcColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);

        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(heading, config.headingTvColor, config.headingTvSize));
        texts.addView(text(subHeading, Color.WHITE, config.subHeadingTvSize));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) gap;
        params.rightMargin = (int) gap;
        addView(texts, params);
    }

    private TextView text(String value, int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        if (config.typeface != null) {
            view.setTypeface(config.typeface);
        }
        return view;
    }

    /** Lays the overlay over the activity's window; onDismiss runs once it is tapped away. */
    public void show(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void locateTarget() {
        int[] targetAt = new int[2];
        int[] overlayAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(overlayAt);
        int left = targetAt[0] - overlayAt[0];
        int top = targetAt[1] - overlayAt[1];
        targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());
    }

    private float radius() {
        return Math.max(targetRect.width(), targetRect.height()) / 2f + gap / 2;
    }

    private boolean textsBelow() {
        return targetRect.centerY() < getHeight() / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        locateTarget();
        // The texts go below a target in the upper half of the window and above one in the lower.
        int height = texts.getMeasuredHeight();
        int textsTop = textsBelow()
                ? (int) (targetRect.centerY() + radius() + 2 * gap)
                : (int) (targetRect.centerY() - radius() - 2 * gap) - height;
        texts.layout((int) gap, textsTop, (int) gap + texts.getMeasuredWidth(), textsTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = targetRect.centerX();
        float cy = targetRect.centerY();
        float radius = radius();
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The library animates the reveal, line and text in; here everything appears at once.
        canvas.drawPath(dimPath, dimPaint);
        if (config.showTargetArc) {
            canvas.drawCircle(cx, cy, radius, linePaint);
        }
        float lineEnd = textsBelow() ? texts.getTop() - gap / 2 : texts.getBottom() + gap / 2;
        canvas.drawLine(cx, textsBelow() ? cy + radius : cy - radius, cx, lineEnd, linePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tapOnTarget = targetRect.contains((int) event.getX(), (int) event.getY());
            performClick();
        }
        return true;
    }

    /** Dismisses the overlay, clicks the target when so configured and tapped, then moves on. */
    @Override
    public boolean performClick() {
        if (getParent() == null) {
            return false;
        }
        super.performClick();
        ((ViewGroup) getParent()).removeView(this);
        if (config.performClick && tapOnTarget) {
            target.performClick();
        }
        if (onDismiss != null) {
            onDismiss.run();
        }
        return true;
    }
}
