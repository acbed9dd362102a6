/*
 * Fits the text by measuring it with StaticLayout at decreasing sizes inside onLayout, before the
 * base layout runs. A change to the text, size, typeface or view dimensions only sets needsResize
 * (a text change also requests layout), and the next layout pass does the shrinking.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, down to a minimum, until the whole text fits in the
 * view's size. The size set in XML or by setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 10;

    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        // This is the 10 sp floor in pixels; when the starting size is already smaller, the floor
        // drops to it, so the text is never grown.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        if (minTextSize > maxTextSize) {
            minTextSize = maxTextSize;
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Reads the size back in pixels, so maxTextSize holds the largest allowed size whatever
        // unit the caller used.
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Compound padding includes the space of any drawables, so this is the area the text
            // itself has.
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        // Measuring a copy of the view's paint keeps trial sizes off the paint the view draws
        // with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1 px at a time but not below minTextSize. With a 48 px maximum and a 30 px
        // floor, text still too tall at 40 px but fitting at 39 px ends at 39; text that never
        // fits stops at 30 and overflows.
        while (size > minTextSize && textHeight(text, paint, width, size) > height) {
            size = Math.max(size - 1, minTextSize);
        }
        // The base class keeps the size; maxTextSize stays the upper bound.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        needsResize = false;
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
        paint.setTextSize(size);
        // Line spacing matches the view's, and includepad true counts the font's extra top and
        // bottom padding in the height.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight();
    }
}
