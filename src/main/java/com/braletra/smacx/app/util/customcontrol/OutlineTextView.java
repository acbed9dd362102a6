/*
 * Draws each frame in two passes when a stroke is set: onDraw first draws the text as a stroke in
 * strokeColor, then restores the paint style, stroke width and text colour and draws the normal
 * fill on top.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with an outline (stroke) of its own width and colour behind the
 * fill, so light text stays readable on any picture.
 */
public class OutlineTextView extends TextView {

    private int strokeWidth = 0;
    private int strokeColor;
    private boolean drawingStroke = false;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param width stroke width in pixels; 0 turns the outline off
     * @param color stroke colour
     */
    public void setStroke(int width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        // setTextColor below calls invalidate; ignore it while the stroke pass runs.
        if (drawingStroke) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            // The flag stays set through the colour changes so that the invalidate they trigger
            // does not schedule another frame, which would start the redraw over and over.
            drawingStroke = true;
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            Paint.Style style = paint.getStyle();
            float width = paint.getStrokeWidth();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);

            // Style, width and colour are restored before the fill pass, because the paint is the
            // view's own and outlasts this frame.
            paint.setStyle(style);
            paint.setStrokeWidth(width);
            setTextColor(textColor);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
