// Stand-in for FillableLoader of the fillableloader library (com.github.jorgecastillo), which no registry serves.
package com.github.jorgecastillo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

/**
 * Draws an SVG outline and fills it from the bottom up to a percentage, animating the fill when
 * started. The outline is scaled to fit the view. Colours and stroke come from the standard
 * android:fillColor, android:strokeColor and android:strokeWidth (dp) attributes.
 */
public class FillableLoader extends View {
    private static final long FILL_DURATION_MS = 1000;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path drawnPath = new Path();
    private final Matrix matrix = new Matrix();
    private Path svgPath;
    private int percentage;
    /** Share of the outline's height filled right now, 0 to 1. */
    private float fill;
    private ValueAnimator animator;

    public FillableLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library reads its own fl_ attributes for these, not the android ones used here.
        fillPaint.setColor(readColor(context, attrs, android.R.attr.fillColor, Color.GRAY));
        strokePaint.setColor(readColor(context, attrs, android.R.attr.strokeColor, Color.DKGRAY));
        strokePaint.setStyle(Paint.Style.STROKE);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.strokeWidth});
        // android:strokeWidth is a plain number; it is taken in dp.
        strokePaint.setStrokeWidth(a.getFloat(0, 2) * density);
        a.recycle();
    }

    private static int readColor(Context context, AttributeSet attrs, int attr, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int color = a.getColor(0, defaultColor);
        a.recycle();
        return color;
    }

    public void setSvgPath(String pathData) {
        svgPath = PathParser.createPathFromPathData(pathData);
        invalidate();
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /** Animates the fill from empty to the percentage. */
    public void start() {
        reset();
        float target = Math.max(0, Math.min(100, percentage)) / 100f;
        // The library first animates the stroke being traced, then the fill; here only the fill
        // runs.
        animator = ValueAnimator.ofFloat(0, target);
        animator.setDuration(FILL_DURATION_MS);
        animator.addUpdateListener(animation -> {
            fill = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops any running fill and empties the outline. */
    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        fill = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (svgPath == null) {
            return;
        }
        RectF bounds = new RectF();
        svgPath.computeBounds(bounds, true);
        float inset = strokePaint.getStrokeWidth();
        RectF area = new RectF(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (bounds.isEmpty() || area.isEmpty()) {
            return;
        }
        matrix.setRectToRect(bounds, area, Matrix.ScaleToFit.CENTER);
        svgPath.transform(matrix, drawnPath);
        drawnPath.computeBounds(bounds, true);

        canvas.save();
        canvas.clipPath(drawnPath);
        canvas.drawRect(bounds.left, bounds.bottom - fill * bounds.height(), bounds.right, bounds.bottom, fillPaint);
        canvas.restore();
        canvas.drawPath(drawnPath, strokePaint);
    }
}
