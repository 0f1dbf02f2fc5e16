/*
 * Draws a place card inside text (name, address, distance, circular image and rating) by inflating
 * a layout, filling it from the backing asset, measuring it and painting it onto the text canvas.
 * getSize and draw both rebuild the card through prepView, so each pass uses the asset's current
 * data, and getSize sets the font metrics so the line is exactly as tall as the card, sitting on
 * the baseline. onAddedToContainer hooks the asset and the image so that a data change or a
 * finished image load invalidates the span in its current container; onRemovedFromContainer
 * unhooks them and, once no invalidate listener remains, cancels detail enrichment. Invalidate
 * listeners are kept per container and notified after every draw.
 */
package com.teltevik;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.AssetSizeClass;
import com.teltevik.data.FoursquarePlacesAssetInfo;
import com.teltevik.data.Phrase;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.ui.TeltevikUiUtil;
import com.teltevik.volley.toolbox.IResponseListener;
import com.teltevik.volley.toolbox.NetworkImageView;
import com.teltevik.volley.toolbox.Volley;

import java.util.HashMap;

public class TeltevikFoursquarePlaceSpan extends ReplacementSpan implements ITeltevikDynamicReplacementSpan {

    private static final String TAG = "TeltevikFoursquarePlaceSpan";
    private final NetworkImageView placeImage;
    private final WindowManager windowManager;
    private final RatingBar placeRatingBar;
    private final TextView placeDistanceView;
    private final TextView placeAddressView;
    private final TextView placeNameView;
    /**
     * Inflated with no parent and never attached to a window, so prepView must measure and lay it
     * out by hand before it can be drawn.
     */
    private final View placeView;
    private final Context context;
    private final FoursquarePlacesAssetInfo backingAssetInfo;
    /**
     * Selects the image size resource and, when true, fixed 30dp layout params for the image.
     */
    private boolean useSmallIcons;


    /**
     * obtainStyledAttributes returns values in this array's order, so prepView reads index 0 as
     * text size and index 1 as text style.
     */
    private static final int[] STYLE_ATTRIBUTES = new int[]{
            android.R.attr.textSize,
            android.R.attr.textStyle};

    public TeltevikFoursquarePlaceSpan(Context context, FoursquarePlacesAssetInfo backingAssetInfo, boolean useSmallIcons) {
        this.backingAssetInfo = backingAssetInfo;
        this.context = context;
        this.useSmallIcons = useSmallIcons;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeView = layoutInflater.inflate(R.layout.teltevik_place_layout, null);
        placeNameView = (TextView) placeView.findViewById(R.id.teltevik_place_name);
        placeAddressView = (TextView) placeView.findViewById(R.id.teltevik_place_address);
        placeDistanceView = (TextView) placeView.findViewById(R.id.teltevik_place_distance);
        placeImage = (NetworkImageView) placeView.findViewById(R.id.teltevik_place_image);
        placeRatingBar = (RatingBar) placeView.findViewById(R.id.teltevik_place_rating);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Draw the place image as a circle
        placeImage.setUseCircularImage(true);
    }

    @Override
    public void onDetachedFromWindowCalled() {
        // Stops loading the asset's details; onRemovedFromContainer also calls this once the last
        // container's invalidate listener is gone.
        backingAssetInfo.cancelDetailsEnrichment();
    }

    @Override
    public void onLayoutCalled() {
        // Do nothing
    }

    /**
     * The container the span was last added to, or null after removal; the listeners created in
     * onAddedToContainer read this field when they fire, not when they are registered.
     */
    TeltevikDynamicImageSpansContainer container;

    @Override
    public void onAddedToContainer(TeltevikDynamicImageSpansContainer container) {
        // Re-adding after an earlier add first removes the callbacks registered for the previous
        // container, so old callbacks are dropped before new ones are registered.
        if (this.container != null) {
            backingAssetInfo.unregisterChangeListener(this);
            placeImage.unregisterPreviousListeners();
        }
        this.container = container;
        // The change listener is registered under this span as its key, which is what
        // unregisterChangeListener(this) later removes.
        backingAssetInfo.registerChangeListener(this, new TeltevikAction<TeltevikAssetInfoBase>() {
            @Override
            public void call(TeltevikAssetInfoBase iconData) {
                Log.i(TAG, "Backing asset changed, invalidating span..");
                TeltevikFoursquarePlaceSpan.this.container.invalidateSpan(TeltevikFoursquarePlaceSpan.this);
            }
        });

        // A successful load invalidates the span so the next draw shows the bitmap; an error is
        // only logged and the card keeps drawing without the image.
        placeImage.registerResponseListener(new IResponseListener() {
            @Override
            public void onError() {
                Log.w(false, TAG, "Error loading place image");

            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "Loaded image..");
                TeltevikFoursquarePlaceSpan.this.container.invalidateSpan(TeltevikFoursquarePlaceSpan.this);
            }
        });


    }

    @Override
    public void onRemovedFromContainer(TeltevikDynamicImageSpansContainer container) {
        // Enrichment is cancelled only when the map becomes empty. Example: registered with
        // containers A and B, removing from A leaves one listener and nothing is cancelled;
        // removing from B leaves none and onDetachedFromWindowCalled runs.
        if (this.container != null) {
            backingAssetInfo.unregisterChangeListener(this);
            placeImage.unregisterPreviousListeners();
        }
        unregisterInvalidateListener(container);
        if (mInvalidateListeners.size() == 0) {
            onDetachedFromWindowCalled();
        }
        this.container = null;
    }

    @Override
    public Phrase getPhrase() {
        // This span carries no phrase, icon or metadata, so all three getters return null and
        // callers must accept null.
        return null;
    }

    @Override
    public TeltevikAssetInfoBase getIcon() {
        return null;
    }

    @Override
    public ImageSpanMetadata getImageSpanMetadata() {
        return null;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The card's width is the span's horizontal advance. Ascent and top become minus the card
        // height while descent and bottom are zero, so a 120px card yields ascent -120 and descent
        // 0, putting the whole card above the baseline. fm is null when only the width is
        // requested.
        prepView(paint);
        int height = placeView.getMeasuredHeight();
        if (fm != null) {
            fm.descent = 0;
            fm.ascent = -height;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return placeView.getMeasuredWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        // Rebuilt again because the backing data may have changed since getSize. The card is drawn
        // at x with its bottom on the baseline.
        prepView(paint);
        canvas.save();
        // Moves the origin so the card's left edge is at x and its bottom on baseline y; save and
        // restore keep this translation from affecting text drawn afterwards.
        canvas.translate(x, y - placeView.getMeasuredHeight());
        placeView.draw(canvas);
        canvas.restore();

        // Every registered container's listener is told after each draw, one listener per
        // container.
        for (InvalidateListener invalidateListener : mInvalidateListeners.values()) {
            invalidateListener.onDraw();
        }
    }

    private void prepView(Paint paint) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen width is read fresh on each call, so a rotation changes the width limits on the
        // next pass.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        float placeImageWidth;
        // Both branches read the application context's resources and differ only in the dimension
        // resource used.
        if (useSmallIcons) {
            Resources smallImageResources = TeltevikStatics.getApplicationContext().getResources();
            placeImageWidth = smallImageResources.getDimension(R.dimen.teltevik_contextual_card_place_small_icon_size);
        } else {
            Resources bigImageResources = TeltevikStatics.getApplicationContext().getResources();
            placeImageWidth = bigImageResources.getDimension(R.dimen.teltevik_contextual_card_place_icon_size);
        }

        // How much space can each message and each place take
        float maxMessageWidth = screenWidth * TeltevikStatics.getPrivateConfig().placesWallMessageMaxRelativeWidth;
        float maxTotalMessageWidth = maxMessageWidth - placeImageWidth;

        // Generating name view
        TextPaint textPaint = new TextPaint(paint);
        TypedArray placeNameTextStyleArray = context.obtainStyledAttributes(R.style.Teltevik_Place_Name_Text, STYLE_ATTRIBUTES);
        // -1 marks a missing text size attribute, in which case the host paint's size is kept.
        int px = placeNameTextStyleArray.getDimensionPixelSize(0, -1);
        if (px != -1) {
            textPaint.setTextSize(px);
        }
        // A typeface is set only for a non-normal style such as bold or italic; normal keeps the
        // host paint's typeface.
        int styleIndex = placeNameTextStyleArray.getInt(1, Typeface.NORMAL);
        // Recycled immediately because both values have already been read out of the array.
        placeNameTextStyleArray.recycle();
        if (styleIndex != Typeface.NORMAL) {
            Typeface typeface = Typeface.defaultFromStyle(styleIndex);
            textPaint.setTypeface(typeface);
        }
        String placeName = backingAssetInfo.getName();
        if (TextUtils.isEmpty(placeName)) {
            // Placeholder while details are still loading; the card is measured with this text
            // until the asset fills in the name.
            placeName = "Loading place name from internet";
        }
        // Cuts the text at the end with an ellipsis so it fits within the width limit computed
        // above.
        CharSequence ellipsizedPlaceName = TextUtils.ellipsize(placeName, textPaint, maxTotalMessageWidth, TextUtils.TruncateAt.END);
        placeNameView.setText(ellipsizedPlaceName);

        // Generating address view
        textPaint = new TextPaint(paint);
        TypedArray placeAddressTextStyleArray = context.obtainStyledAttributes(R.style.Teltevik_Place_Details_Text, STYLE_ATTRIBUTES);
        px = placeAddressTextStyleArray.getDimensionPixelSize(0, -1);
        if (px != -1) {
            textPaint.setTextSize(px);
        }
        styleIndex = placeAddressTextStyleArray.getInt(1, Typeface.NORMAL);
        placeAddressTextStyleArray.recycle();
        if (styleIndex != Typeface.NORMAL) {
            Typeface typeface = Typeface.defaultFromStyle(styleIndex);
            textPaint.setTypeface(typeface);
        }
        String placeAddress = backingAssetInfo.getAddress();
        if (TextUtils.isEmpty(placeAddress)) {
            placeAddress = "Loading place address from internet";
        }
        CharSequence ellipsizedPlaceAddress = TextUtils.ellipsize(placeAddress, textPaint, maxTotalMessageWidth, TextUtils.TruncateAt.END);
        placeAddressView.setText(ellipsizedPlaceAddress);

        // Generating distance
        placeDistanceView.setText(backingAssetInfo.getFormattedDistance());

        // Generating image layout
        if (useSmallIcons) {
            // In small mode the image becomes a fixed 30dp square pinned to the top with no extra
            // weight; new params are set on every prepView call.
            LinearLayout.LayoutParams placeImageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            placeImageLayoutParams.gravity = Gravity.TOP;
            placeImageLayoutParams.height = TeltevikUiUtil.convertDipsToPixels(30);
            placeImageLayoutParams.width = TeltevikUiUtil.convertDipsToPixels(30);
            placeImageLayoutParams.weight = 0;
            placeImage.setLayoutParams(placeImageLayoutParams);
        }
        // Generating image
        String imageUrl = backingAssetInfo.getImageUrl(placeImage.getWidth(), placeImage.getHeight(), AssetSizeClass.Banner);
        placeImage.setImageUrl(imageUrl, Volley.getImageLoader());

        // Generating rating bar
        float rating = backingAssetInfo.getRating();
        // A rating of -1 means no rating: GONE hides the bar and removes the space it takes.
        if (rating == -1) {
            placeRatingBar.setVisibility(View.GONE);
        } else {
            // The rating is on a scale of 10, the rating bar shows 5 stars
            placeRatingBar.setVisibility(View.VISIBLE);
            // Example: a rating of 8.4 becomes 4.2 stars.
            float ratingOutOf5 = (rating * 5.0f) / 10.0f;
            placeRatingBar.setRating(ratingOutOf5);
        }

        // MeasureSpec.UNSPECIFIED is 0, which equals a zero-size unspecified spec, so the card
        // measures to its natural size; the layout at the origin then lets draw and getSize use
        // the measured size.
        placeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        placeView.layout(0, 0, placeView.getMeasuredWidth(), placeView.getMeasuredHeight());
    }


    /**
     * Keyed by container, so registering again for the same container replaces its earlier
     * listener.
     */
    private HashMap<TeltevikDynamicImageSpansContainer, InvalidateListener> mInvalidateListeners = new HashMap<TeltevikDynamicImageSpansContainer, InvalidateListener>();

    public void registerInvalidateListener(TeltevikDynamicImageSpansContainer container, InvalidateListener invalidateListener) {
        Log.d(TAG, "Registering invalidate listener");
        mInvalidateListeners.put(container, invalidateListener);
    }

    public void unregisterInvalidateListener(TeltevikDynamicImageSpansContainer container) {
        Log.d(TAG, "Un-Registering invalidate listener. Before remove: " + mInvalidateListeners.size());
        // remove returns null if this container had no listener; the log line records whether
        // anything was removed.
        InvalidateListener listener = mInvalidateListeners.remove(container);
        Log.d(TAG, "After remove: " + mInvalidateListeners.size() + ". Removed: " + (listener != null));
    }


}
