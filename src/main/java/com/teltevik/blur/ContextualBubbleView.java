/*
 * Draws a speech-bubble background: a rounded rectangle with a triangular pointer on its bottom or
 * top edge, used behind a BlurLinearLayout. initAttributes reads sizes and colors from XML, builds
 * a fill layer and a stroke layer that share one PathShape, and adds padding so children stay
 * clear of the corners and the pointer. setArrowDown and setArrowUp store the pointer position and
 * request a layout. onLayout then rebuilds the path for the new size through calculateBubblePath
 * and refits both layers. The path can only be correct after a layout has run, because it depends
 * on the view's size and its offset within the root.
 */
package com.teltevik.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;

import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.ViewUtils;

import java.util.Locale;

public class ContextualBubbleView extends BlurLinearLayout {

    private static final String TAG = "TeltevikContextualBubbleView";
    private static final int DEFAULT_POINTER_HEIGHT = 15;
    private static final int DEFAULT_POINTER_WIDTH = 15;
    private static final int DEFAULT_CORNER_RADIUS = 12;
    private static final int DEFAULT_BUBBLE_COLOR = 0x66000000;
    private static final int DEFAULT_BUBBLE_GRADIENT_TOP_COLOR = 0x66000000;
    private static final int DEFAULT_BUBBLE_GRADIENT_BOTTOM_COLOR = 0x66000000;
    private static final int DEFAULT_BUBBLE_OUTLINE_COLOR = 0xFF000000;
    private static final int DEFAULT_BUBBLE_OUTLINE_WIDTH = 1;
    private static final int DEFAULT_SHADOW_COLOR = Color.GRAY;
    private static final int DEFAULT_SHADOW_RADIUS = 0;

    private static final int DEFAULT_SHADOW_OFFSET_X = 0;
    private static final int DEFAULT_SHADOW_OFFSET_Y = 0;

    private PathShape pathShape;
    private ShapeDrawable fillLayer;
    private ShapeDrawable outlineLayer;

    /**
     * Horizontal pointer tip position in root-view pixels; calculateBubblePath converts it to this
     * view's own x coordinate.
     */
    private float pointerCenter;
    int pointerHeight = DEFAULT_POINTER_HEIGHT;
    private int pointerWidth = DEFAULT_POINTER_WIDTH;

    private int cornerRadius = DEFAULT_CORNER_RADIUS;

    private int bubbleColor = DEFAULT_BUBBLE_COLOR;
    private int bubbleOutlineColor = DEFAULT_BUBBLE_OUTLINE_COLOR;
    private int shadowColor = DEFAULT_SHADOW_COLOR;
    private int bubbleGradientTopColor = DEFAULT_BUBBLE_GRADIENT_TOP_COLOR;
    private int bubbleGradientBottomColor = DEFAULT_BUBBLE_GRADIENT_BOTTOM_COLOR;
    private int shadowRadius = DEFAULT_SHADOW_RADIUS;



    private int shadowOffsetX = DEFAULT_SHADOW_OFFSET_X;
    private int shadowOffsetY = DEFAULT_SHADOW_OFFSET_Y;

    private int bubbleOutlineWidth = DEFAULT_BUBBLE_OUTLINE_WIDTH;

    private Path bubblePath;
    /**
     * Set by setArrowLocation so that onLayout rebuilds the path even when the view's bounds have
     * not changed.
     */
    private boolean forceLayout = false;

    /**
     * Also records which edge currently holds the extra pointerHeight padding; the arrow setters
     * read it before moving that padding.
     */
    private boolean arrowDown = true;

    public ContextualBubbleView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ContextualBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Points the bubble's pointer down at the given location; this causes a re-layout that redraws the bubble path.
     * @param pointerCenter position of the pointer (in pixels)
     */
    public void setArrowDown(float pointerCenter){
        // Moves pointerHeight of padding from the top back to the bottom, so children keep clear
        // of the pointer. The check stops the shift from repeating when the arrow already points
        // down.
        if (!arrowDown){
            setPadding(getPaddingLeft(), getPaddingTop() - pointerHeight, getPaddingRight(), getPaddingBottom() + pointerHeight);
        }
        arrowDown = true;
        setArrowLocation(pointerCenter);
    }

    /**
     * @see #setArrowDown(float pointerCenter)
     */
    public void setArrowUp(float pointerCenter){
        // Mirror of setArrowDown: pointerHeight of padding moves from the bottom to the top, only
        // when the arrow is switching sides.
        if (arrowDown){
            setPadding(getPaddingLeft(), getPaddingTop() + pointerHeight, getPaddingRight(), getPaddingBottom() - pointerHeight);
        }
        arrowDown = false;
        setArrowLocation(pointerCenter);
    }

    private void setArrowLocation(float pointerCenter){
        this.pointerCenter = pointerCenter;
        // force layout makes onLayout recalculate the bubble path
        forceLayout = true;
        requestLayout();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Skipped when neither the bounds nor the arrow changed, so an ordinary relayout does not
        // allocate a new PathShape.
        if (changed || forceLayout) {
            // Insets the path by half the stroke width so the outline is drawn fully inside the
            // view. Example: outline width 2 on a 100x50 view gives a path spanning x 1..99 and y
            // 1..49.
            float halfLineWidth = bubbleOutlineWidth * 0.5f;
            calculateBubblePath(halfLineWidth, halfLineWidth, right - left - halfLineWidth, bottom - top - halfLineWidth);

            int w = right - left;
            int h = bottom - top;

            // reset all bounds
            fillLayer.setIntrinsicWidth(w);
            fillLayer.setIntrinsicHeight(h);
            fillLayer.setBounds(0, 0, w, h);

            outlineLayer.setIntrinsicWidth(w);
            outlineLayer.setIntrinsicHeight(h);
            outlineLayer.setBounds(0, 0, w, h);

            ((LayerDrawable)getBackground()).setBounds(0, 0, w, h);

            // The standard size equals the bounds, so PathShape scales the path 1:1 and path
            // coordinates match view pixels.
            pathShape = new PathShape(bubblePath, w, h);
            fillLayer.setShape(pathShape);
            outlineLayer.setShape(pathShape);

            forceLayout = false;
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TeltevikContextualBubbleView);
        pointerHeight = a.getDimensionPixelSize(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_pointerHeight, DEFAULT_POINTER_HEIGHT);
        pointerWidth = a.getDimensionPixelSize(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_pointerWidth, DEFAULT_POINTER_WIDTH);
        cornerRadius = a.getDimensionPixelSize(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_cornerRadius, DEFAULT_CORNER_RADIUS);
        bubbleColor = a.getColor(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_color, DEFAULT_BUBBLE_COLOR);
        bubbleOutlineColor = a.getColor(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_outlineColor, DEFAULT_BUBBLE_OUTLINE_COLOR);
        bubbleOutlineWidth = a.getDimensionPixelSize(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_outlineWidth, DEFAULT_BUBBLE_OUTLINE_WIDTH);
        shadowColor = a.getColor(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_shadowColor, DEFAULT_SHADOW_COLOR);
        shadowRadius = a.getDimensionPixelSize(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_shadowRadius, DEFAULT_SHADOW_RADIUS);
        shadowOffsetX = a.getDimensionPixelOffset(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_shadowOffsetX, DEFAULT_SHADOW_OFFSET_X);
        shadowOffsetY = a.getDimensionPixelOffset(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_shadowOffsetY, DEFAULT_SHADOW_OFFSET_Y);
        bubbleGradientTopColor = a.getColor(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_gradientTopColor, DEFAULT_BUBBLE_GRADIENT_TOP_COLOR);
        bubbleGradientBottomColor = a.getColor(R.styleable.TeltevikContextualBubbleView_teltevik_contextual_bubble_gradientBottomColor, DEFAULT_BUBBLE_GRADIENT_BOTTOM_COLOR);
        a.recycle();

        // Smallest size that fits two corners plus the pointer and the stroke. With the defaults
        // this is 2*12 + 15 + 1 = 40 pixels each way.
        int w = (2 * cornerRadius) + pointerWidth + bubbleOutlineWidth;
        int h = (2 * cornerRadius) + pointerHeight + bubbleOutlineWidth;

        // ViewGroup min w & h
        setMinimumWidth(w);
        setMinimumHeight(h);

        bubblePath = new Path();
        // Centers the tip within the minimum width until a setter supplies a real position.
        pointerCenter = w / 2.0f;
        arrowDown = true;

        // Both layers share this shape. The shape is a placeholder until onLayout swaps in one
        // sized to the view.
        pathShape = new PathShape(bubblePath, w, h);
        fillLayer = new ShapeDrawable(pathShape);
        fillLayer.getPaint().setStyle(Paint.Style.FILL);
        fillLayer.getPaint().setColor(bubbleColor);
        fillLayer.getPaint().setAntiAlias(true);

        outlineLayer = new ShapeDrawable(pathShape);
        outlineLayer.getPaint().setStyle(Paint.Style.STROKE);
        outlineLayer.getPaint().setColor(bubbleOutlineColor);
        outlineLayer.getPaint().setStrokeWidth(bubbleOutlineWidth);
        outlineLayer.getPaint().setAntiAlias(true);

        // Layer order puts the stroke on top of the fill.
        LayerDrawable backgroundDrawable = new LayerDrawable(new Drawable[]{fillLayer, outlineLayer});

        // Padding is read before the background is set, because setting a background can change
        // the view's padding. The values read here are reapplied below.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        setBackgroundDrawable(backgroundDrawable);

        // Adds cornerRadius at the top, and cornerRadius plus pointerHeight at the bottom, which
        // matches the initial arrowDown state.
        setPadding(paddingLeft, paddingTop + cornerRadius, paddingRight, paddingBottom + cornerRadius + pointerHeight);
    }

    private void calculateBubblePath(float left, float top, float right, float bottom) {
        // Called from onLayout with the stroke-inset rectangle. The pointerCenter and arrowDown
        // values in effect at that layout decide the result.
        bubblePath.reset();

        float rectH = bottom - top;
        float halfPointerWidth = pointerWidth / 2.0f;
        // corner0 and corner1 are the leftmost and rightmost tip positions that keep the pointer
        // base off the corner arcs. Example: left 1, radius 12, pointer width 15 gives corner0 = 1
        // + 12 + 7.5 = 20.5. The base then starts at x = 13, where the top-left arc ends.
        float corner0 = (left) + cornerRadius + halfPointerWidth;
        float corner1 = (right) - cornerRadius - halfPointerWidth;
        float cornerRadiusDoubled = 2 * cornerRadius;

        // Turns the root-relative pointerCenter into this view's coordinates by subtracting the
        // value from ViewUtils.getRelativeLeftToViewRoot.
        float calculatedLineLeft = pointerCenter - ViewUtils.getRelativeLeftToViewRoot(this);
        int drawnPointerWidth = pointerWidth;

        // When the pointer cannot fit between the corners, drawnPointerWidth becomes -1. That makes the
        // check below fall through to a plain rounded rectangle one corner diameter wide.
        if ((right - left) - cornerRadiusDoubled < pointerWidth) {
            Log.w(true, TAG, String.format(
                Locale.US, "Not showing pointer cause there is not enough room for it. L:%s, T:%s, R:%s, B:%s, Pointer width:%s",
                left, top, right, bottom, pointerWidth));
            drawnPointerWidth = -1;
            right = left + cornerRadiusDoubled;
        }
        // A body shorter than one corner diameter also drops the pointer and grows the path to 24
        // pixels tall with the defaults. The tip clamping below is skipped in this case, since no
        // pointer is drawn.
        if (rectH < cornerRadiusDoubled) {
            Log.w(true, TAG, String.format(Locale.US, "Setting path height to cornerDiameter as it is less then corner diameter. L:%s, T:%s, R:%s, B:%s, cornerDiameter:%s", left, top, right, bottom, cornerRadiusDoubled));
            drawnPointerWidth = -1;
            bottom = top + cornerRadiusDoubled;
        } else if (corner0 > calculatedLineLeft) {
            calculatedLineLeft = corner0;
        } else if (corner1 < calculatedLineLeft) {
            calculatedLineLeft = corner1;
        }

        RectF cornerRect = new RectF(0, 0, cornerRadiusDoubled, cornerRadiusDoubled);
        // A zero pointerHeight or a dropped pointer falls through to the plain rounded rectangle.
        if (pointerHeight > 0 && drawnPointerWidth > 0) {
            if (arrowDown) {
                // The body ends pointerHeight above the bottom, leaving the bottom strip, which
                // matches the extra bottom padding, for the triangle.
                float _bottom = bottom - pointerHeight;

                // Starts at the tip, climbs to the right end of the base, then goes around the
                // rectangle. Each arcTo sweeps -90 degrees from bottom-right to top-right,
                // top-left and bottom-left, and its start joins the previous line. The path ends
                // back at the tip through the left end of the base.
                bubblePath.moveTo(calculatedLineLeft, bottom);
                bubblePath.lineTo(calculatedLineLeft + halfPointerWidth, _bottom);
                bubblePath.lineTo(right - cornerRadius, _bottom);
                cornerRect.offsetTo(right - cornerRadiusDoubled, _bottom - cornerRadiusDoubled);
                bubblePath.arcTo(cornerRect, 90, -90);
                bubblePath.lineTo(right, top + cornerRadius);
                cornerRect.offsetTo(right - cornerRadiusDoubled, top);
                bubblePath.arcTo(cornerRect, 0, -90);
                bubblePath.lineTo(left + cornerRadius, top);
                cornerRect.offsetTo(left, top);
                bubblePath.arcTo(cornerRect, 270, -90);
                bubblePath.lineTo(left, _bottom - cornerRadius);
                cornerRect.offsetTo(left, _bottom - cornerRadiusDoubled);
                bubblePath.arcTo(cornerRect, 180, -90);
                bubblePath.lineTo(calculatedLineLeft - halfPointerWidth, _bottom);
                bubblePath.lineTo(calculatedLineLeft, bottom);

                bubblePath.close();
            } else {
                // The body starts pointerHeight below the top, so the triangle sits in the strip
                // that setArrowUp padded.
                float _top = top + pointerHeight;

                // Mirrors the down case, starting at the top tip. It visits the left end of the
                // base, then the bottom-left, bottom-right and top-right corners, and returns to
                // the tip through the right end of the base.
                bubblePath.moveTo(calculatedLineLeft, top);
                bubblePath.lineTo(calculatedLineLeft - halfPointerWidth, _top);
                bubblePath.lineTo(left + cornerRadius, _top);
                cornerRect.offsetTo(left, _top);
                bubblePath.arcTo(cornerRect, 270, -90);
                bubblePath.lineTo(left, bottom - cornerRadius);
                cornerRect.offsetTo(left, bottom - cornerRadiusDoubled);
                bubblePath.arcTo(cornerRect, 180, -90);
                bubblePath.lineTo(right - cornerRadius, bottom);
                cornerRect.offsetTo(right - cornerRadiusDoubled, bottom - cornerRadiusDoubled);
                bubblePath.arcTo(cornerRect, 90, -90);
                bubblePath.lineTo(right, _top + cornerRadius);
                cornerRect.offsetTo(right - cornerRadiusDoubled, _top);
                bubblePath.arcTo(cornerRect, 0, -90);
                bubblePath.lineTo(calculatedLineLeft + halfPointerWidth, _top);
                bubblePath.lineTo(calculatedLineLeft, top);

                bubblePath.close();
            }
        } else {
            bubblePath.addRoundRect(new RectF(left, top, right, bottom), cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    private LinearGradient calculateGradient(int left, int top, int right, int bottom) {
        // Vertical gradient from 0 to the height, with top and bottom colors from attributes. The
        // left and right arguments do not affect it, and CLAMP keeps the end colors beyond that
        // range.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, bottom - top, bubbleGradientTopColor, bubbleGradientBottomColor, Shader.TileMode.CLAMP);
        return linearGradient;
    }
}
