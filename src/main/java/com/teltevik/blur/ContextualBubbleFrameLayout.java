package com.teltevik.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.teltevik.ViewUtils;

/**
 * A frame layout drawn as a bubble whose pointer points up or down at a given x. The pointer
 * center is root-relative, as in {@link ContextualBubbleView}, and the pointerHeight of padding sits
 * on the pointer's side so the content stays out of it.
 */
public class ContextualBubbleFrameLayout extends FrameLayout {

    private static final int POINTER_HEIGHT_DP = 8;
    private static final int POINTER_WIDTH_DP = 16;
    private static final int BORDER_WIDTH_DP = 1;
    private static final int CORNER_RADIUS_DP = 8;
    private static final int BUBBLE_COLOR = 0x66000000;
    private static final int BUBBLE_OUTLINE_COLOR = 0xFF000000;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubblePath = new Path();
    private final RectF cornerRect = new RectF();

    private int pointerHeight;
    private int pointerWidth;
    private int borderWidth;
    private int cornerRadius;
    private float pointerCenter;
    private boolean arrowDown = true;

    public ContextualBubbleFrameLayout(Context context) {
        super(context);
        init();
    }

    public ContextualBubbleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pointerHeight = dipsToPixels(POINTER_HEIGHT_DP);
        pointerWidth = dipsToPixels(POINTER_WIDTH_DP);
        borderWidth = dipsToPixels(BORDER_WIDTH_DP);
        cornerRadius = dipsToPixels(CORNER_RADIUS_DP);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(BUBBLE_COLOR);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(BUBBLE_OUTLINE_COLOR);
        outlinePaint.setStrokeWidth(borderWidth);
        setWillNotDraw(false);

        // The content is inset enough to stay inside the rounded corners. It starts arrow down.
        int inset = cornerRadius / 2 + borderWidth;
        setPadding(getPaddingLeft() + inset, getPaddingTop() + inset, getPaddingRight() + inset,
                getPaddingBottom() + inset + pointerHeight);
    }

    private int dipsToPixels(int dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    /**
     * Points the bubble's pointer down at the given root-relative x (in pixels).
     */
    public void setArrowDown(float pointerCenter) {
        if (!arrowDown) {
            setPadding(getPaddingLeft(), getPaddingTop() - pointerHeight, getPaddingRight(), getPaddingBottom() + pointerHeight);
        }
        arrowDown = true;
        setArrowLocation(pointerCenter);
    }

    /**
     * @see #setArrowDown(float)
     */
    public void setArrowUp(float pointerCenter) {
        if (arrowDown) {
            setPadding(getPaddingLeft(), getPaddingTop() + pointerHeight, getPaddingRight(), getPaddingBottom() - pointerHeight);
        }
        arrowDown = false;
        setArrowLocation(pointerCenter);
    }

    private void setArrowLocation(float pointerCenter) {
        this.pointerCenter = pointerCenter;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the outline is not clipped at the edges.
        float half = borderWidth * 0.5f;
        calculateBubblePath(half, half, getWidth() - half, getHeight() - half);
        canvas.drawPath(bubblePath, fillPaint);
        canvas.drawPath(bubblePath, outlinePaint);
        super.onDraw(canvas);
    }

    /**
     * One clockwise contour: rounded body plus the pointer on its top or bottom edge.
     */
    private void calculateBubblePath(float left, float top, float right, float bottom) {
        bubblePath.reset();
        float halfPointerWidth = pointerWidth / 2.0f;
        float diameter = 2 * cornerRadius;
        float bodyTop = arrowDown ? top : top + pointerHeight;
        float bodyBottom = arrowDown ? bottom - pointerHeight : bottom;
        // From root-relative to view-local x, kept clear of the rounded corners.
        float center = pointerCenter - ViewUtils.getRelativeLeftToViewRoot(this);
        center = Math.max(left + cornerRadius + halfPointerWidth, Math.min(right - cornerRadius - halfPointerWidth, center));

        cornerRect.set(left, bodyTop, left + diameter, bodyTop + diameter);
        bubblePath.arcTo(cornerRect, 180, 90);
        if (!arrowDown) {
            bubblePath.lineTo(center - halfPointerWidth, bodyTop);
            bubblePath.lineTo(center, top);
            bubblePath.lineTo(center + halfPointerWidth, bodyTop);
        }
        cornerRect.offsetTo(right - diameter, bodyTop);
        bubblePath.arcTo(cornerRect, 270, 90);
        cornerRect.offsetTo(right - diameter, bodyBottom - diameter);
        bubblePath.arcTo(cornerRect, 0, 90);
        if (arrowDown) {
            bubblePath.lineTo(center + halfPointerWidth, bodyBottom);
            bubblePath.lineTo(center, bottom);
            bubblePath.lineTo(center - halfPointerWidth, bodyBottom);
        }
        cornerRect.offsetTo(left, bodyBottom - diameter);
        bubblePath.arcTo(cornerRect, 90, 90);
        bubblePath.close();
    }
}
