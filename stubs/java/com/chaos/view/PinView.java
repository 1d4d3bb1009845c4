// Stand-in for the PinView widget of the pinview library (com.chaos.view), which no registry serves.
package com.chaos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText for a one-time code that shows one box per character. The number of boxes is the
 * android:maxLength of the layout (4 without one); input type, text size and colour are the
 * standard EditText attributes.
 */
public class PinView extends AppCompatEditText {
    private static final int DEFAULT_ITEM_COUNT = 4;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemSize;
    private final float itemSpacing;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemSize = 48 * density;
        itemSpacing = 8 * density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        setBackground(null);
        setCursorVisible(false);
    }

    /**
     * The box count comes from android:maxLength in this stub; the real PinView takes it from its
     * own itemCount attribute.
     */
    private int getItemCount() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return DEFAULT_ITEM_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemCount();
        int width = (int) (count * itemSize + (count - 1) * itemSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) itemSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemCount();
        CharSequence text = getText() == null ? "" : getText();
        Paint textPaint = new Paint(getPaint());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        boxPaint.setColor(getCurrentTextColor());
        // The boxes share the width left by the padding, each at most itemSize wide.
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * itemSpacing;
        float size = Math.min(itemSize, available / count);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float baseline = (top + bottom - textPaint.descent() - textPaint.ascent()) / 2;
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (size + itemSpacing);
            canvas.drawRect(left, top, left + size, bottom, boxPaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, left + size / 2, baseline, textPaint);
            }
        }
    }
}
