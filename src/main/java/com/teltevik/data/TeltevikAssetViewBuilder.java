/*
 * Builds the text spans that stand in for assets inside a Spannable. getReplacementSpan picks a
 * target width, height and size class from the config, based on the view target and the
 * small/large flags. It then asks the asset for its image URL and looks that URL up in the Volley
 * image loader's memory cache. On a miss it returns a loading span that is given the URL and the
 * loader. On a hit it calls createImageSpan, which turns the cached bytes or bitmap into a
 * drawable through generateAnimatedDrawable or generateDrawable and sizes it with
 * setDrawableBounds, whose aspect-ratio math lives in getIconWidth and getIconHeight.
 */
package com.teltevik.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;

import com.teltevik.TeltevikAnimatedGifSpan;
import com.teltevik.TeltevikBitmapDecodeUtils;
import com.teltevik.TeltevikImageSpan;
import com.teltevik.TeltevikInteractiveImageSpan;
import com.teltevik.TeltevikLoadingReplacementSpan;
import com.teltevik.AssetType;
import com.teltevik.ITeltevikReplacementSpan;
import com.teltevik.ITeltevikReplacementSpan.IconSelectionOrigin;
import com.teltevik.ITeltevikReplacementSpan.ImageSpanMetadata;
import com.teltevik.Log;
import com.teltevik.volley.toolbox.Volley;

import pl.droidsonroids.gif.GifDrawable;

/**
 * This class creates spans for assets
 *
 */
public class TeltevikAssetViewBuilder {
    private static final String TAG = "TeltevikAssetViewBuilder";
    /**
     * Sentinel long edge: when the requested size equals zero, getIconWidth and getIconHeight
     * return the drawable's intrinsic size instead of scaling it.
     */
    private static final double USE_INTRINSIC_SIZE = 0;

    /**
     * Returns a replacement span object used for asset representation. If the
     * icon is in memory cache, an TeltevikImageSpan will be returned. Otherwise,
     * an TeltevikLoadingReplacementSpan is returned.
     */
    public static ITeltevikReplacementSpan getReplacementSpan(final ViewTarget target,
            final TeltevikAssetInfoBase assetInfo, final Phrase sourcePhrase,
            final ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin, boolean smallIcon, boolean largeIcon,
            float smallIconSize, Spannable spannable) {

        // Sizes start at 0 with the Emoticon class, so a target outside the handled branches (with
        // neither small flag set) reaches the URL and cache lookup as 0x0 Emoticon.
        int assetHeight = 0, assetWidth = 0;
        AssetSizeClass assetSize = AssetSizeClass.Emoticon;
        final TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
        Context context = TeltevikStatics.getApplicationContext();

        // Either the caller's smallIcon flag or the asset's own useSmallIcon forces the small size
        // and the Small class; otherwise the size depends on the view target.
        if (!smallIcon && !assetInfo.useSmallIcon()) {
            if (target == ViewTarget.TextEditor) {
                assetWidth = config.iconInEditTextWidth;
                assetHeight = config.iconInEditTextHeight;
            } else if (target == ViewTarget.Wall) {
                // Only the Wall target with largeIcon switches to the Big size class, which
                // TeltevikEmoticonAssetInfo maps to bigIconsUrl.
                if (largeIcon) {
                    assetSize = AssetSizeClass.Big;
                    assetHeight = config.bigIconHeight;
                    assetWidth = config.bigIconWidth;
                } else {
                    assetWidth = config.iconInTextViewWidth;
                    assetHeight = config.iconInTextViewHeight;
                }
            } else if (target == ViewTarget.Temp) {
                // The Temp target skips the URL and the cache entirely and returns a span over a
                // built-in platform menu icon at once.
                @SuppressWarnings("deprecation")
				final Bitmap realImage = BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.ic_menu_call);
                return new TeltevikImageSpan(new BitmapDrawable(realImage), sourcePhrase, assetInfo, selectionOrigin);
            }
        } else {
            assetWidth = config.smallIconTextWidth;
            assetHeight = config.smallIconTextHeight;
            assetSize = AssetSizeClass.Small;
        }

        // The same URL and the same max cache dimensions are passed to getCached here and to
        // setImageUrl on the loading span below.
        String url = assetInfo.getImageUrl(assetWidth, assetHeight, assetSize);

        // First check if the icon is already in memory
        Object imageFromCache = Volley.getImageLoader().getCached(url,
                assetInfo.getMaxWidthForImageCache(assetWidth),
                assetInfo.getMaxHeightForImageCache(assetHeight), assetInfo.getId().toString());

        // A null result is a cache miss: the loading span gets the target size, both icon flags
        // and smallIconSize, and setImageUrl hands it the loader to fetch the image.
        if (imageFromCache == null) {
            Log.v(TAG, "Getting image from network: " + assetInfo.getId());

            TeltevikLoadingReplacementSpan span = new TeltevikLoadingReplacementSpan(
                    assetWidth, assetHeight, context, sourcePhrase,
                    assetInfo, new ITeltevikReplacementSpan.ImageSpanMetadata(assetInfo, selectionOrigin),
                    smallIcon, largeIcon, smallIconSize);
            span.setImageUrl(url, Volley.getImageLoader(), assetInfo.getMaxWidthForImageCache(assetWidth),
                    assetInfo.getMaxHeightForImageCache(assetHeight));
            return span;
        }
        Log.v(TAG, "Creating image span from cached image to: " + assetInfo.getId());
        // canHaveAnimation is false only in the text editor, so animated assets show as static
        // frames there; addPadding, which selects the rounded drawable, is true for every asset
        // type except Emoticons.
        return createImageSpan(assetInfo, imageFromCache, sourcePhrase, selectionOrigin, context,
                assetWidth, assetHeight, target != ViewTarget.TextEditor, assetInfo.getAssetType() != AssetType.Emoticons,
                spannable);
    }

    /**
     * Creates an image span object
     *
     * @param canHaveAnimation
     *            - if we want the drawable to contain an animation
     */
    public static TeltevikImageSpan createImageSpan(final TeltevikAssetInfoBase assetInfo, Object result,
            final Phrase sourcePhrase, final ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin, Context context,
            int assetWidth, int assetHeight, boolean canHaveAnimation,
            boolean addPadding, Spannable spannable) {
        TeltevikImageSpan is = null;
        // The cached object's type follows the asset: animated assets are cast to raw byte[] and
        // static ones to Bitmap, so a cache entry of the other type throws ClassCastException.
        if (assetInfo.isAnimated()) {
            // With animation allowed, the GIF bytes become a GifDrawable bounded by the full asset
            // size; if decoding fails, the null drawable passes through setDrawableBounds into the
            // span.
            if (canHaveAnimation) {
                is = new TeltevikAnimatedGifSpan(setDrawableBounds(generateAnimatedDrawable((byte[]) result),
                        assetWidth, assetHeight), sourcePhrase, assetInfo, selectionOrigin);
            } else {
                // Without animation, the frame is capped at the smaller of the target size and the
                // asset's cache maximum; e.g. a 48x48 target with a cache maximum of 32 gives
                // 32x32.
                int maxWidth = Math.min(assetWidth,
                        assetInfo.getMaxWidthForImageCache(assetWidth));
                int maxHeight = Math.min(assetHeight,
                        assetInfo.getMaxHeightForImageCache(assetHeight));

                Bitmap bitmap = TeltevikBitmapDecodeUtils.decodeBitmapFromByteArray((byte[]) result, maxWidth,
                        maxHeight, assetInfo.getId().toString(), false);

				// Rescales to exactly maxWidth x maxHeight, ignoring the bitmap's aspect ratio,
				// with filtering off.
				bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);

                // Assets with external data get an interactive span, which also receives the
                // Spannable; all others get a plain image span. The static branch below makes the
                // same choice.
                if (assetInfo.hasExternalData()) {
                    is = new TeltevikInteractiveImageSpan(setDrawableBounds(
                            generateDrawable(bitmap,
                                    context, addPadding),
                            maxWidth,
                            maxHeight), sourcePhrase, assetInfo, selectionOrigin, spannable);
                } else {
                    is = new TeltevikImageSpan(setDrawableBounds(
                            generateDrawable(bitmap,
                                    context, addPadding),
                            maxWidth,
                            maxHeight), sourcePhrase, assetInfo, selectionOrigin);
                }
            }
        } else {
            // Static assets are bounded by the full asset width and height, not by the cache
            // maximum.
            if (assetInfo.hasExternalData()) {
                is = new TeltevikInteractiveImageSpan(setDrawableBounds(
                        generateDrawable((Bitmap) result, context, addPadding), assetWidth,
                        assetHeight), sourcePhrase, assetInfo, selectionOrigin, spannable);
            } else {
                is = new TeltevikImageSpan(setDrawableBounds(
                        generateDrawable((Bitmap) result, context, addPadding), assetWidth,
                        assetHeight), sourcePhrase, assetInfo, selectionOrigin);
            }
        }
        return is;
    }

    /**
     * Forces the drawable to have the bounds specified, but still maintains the
     * aspect ratio
     */
    public static Drawable setDrawableBounds(Drawable d, int maxWidth, int maxHeight) {
        // Null is returned as it is, so a failed decode still produces a span, only with a null
        // drawable.
        if (d == null) {
            return d;
        }
        // Rounded drawables, made when addPadding is true, are forced to the full box and get a
        // corner radius of half the height, e.g. 40 gives 20, which draws a circle when the box is
        // square.
        if (d instanceof RoundedBitmapDrawable) {
            d.setBounds(0, 0, maxWidth, maxHeight);
            ((RoundedBitmapDrawable) d).setCornerRadius(maxHeight / 2);
            return d;
        }

        // Other drawables keep their aspect ratio and treat the given size as the long edge; e.g.
        // intrinsic 100x50 with a 40x40 maximum gives height round(40*0.5)=20 and width 40.
        final int finalHeight = TeltevikAssetViewBuilder.getIconHeight(d, maxHeight);
        final int finalWidth = TeltevikAssetViewBuilder.getIconWidth(d, maxWidth);
        d.setBounds(0, 0, finalWidth, finalHeight);
        return d;
    }

    /**
     * Calculates the height of the icon.
     * <p/>
     * If the long edge is USE_INTRINSIC_SIZE, the intrinsic height is used
     */
    private static int getIconHeight(Drawable d, int longEdge) {
        return TeltevikAssetViewBuilder.getIconHeight(d.getIntrinsicWidth(), d.getIntrinsicHeight(), longEdge);
    }

    /**
     * Height shrinks only for landscape images; for square or portrait images the long edge itself
     * is returned as the height.
     */
    private static int getIconHeight(int intrinsicWidth, int intrinsicHeight, int longEdge) {
        if (longEdge == USE_INTRINSIC_SIZE) {
            return intrinsicHeight;
        }
        if (intrinsicHeight < intrinsicWidth) {
            longEdge = Math
                    .round(longEdge
                            * ((float) intrinsicHeight / (float) intrinsicWidth));

        }
        return longEdge;
    }

    /**
     * Calculates the width of the icon.
     * <p/>
     * If the long edge is USE_INTRINSIC_SIZE, the intrinsic width is used
     */
    private static int getIconWidth(Drawable d, int longEdge) {
        return TeltevikAssetViewBuilder.getIconWidth(d.getIntrinsicWidth(), d.getIntrinsicHeight(), longEdge);
    }

    /**
     * Mirrors the height case: width shrinks only for portrait images, e.g. intrinsic 50x100 with
     * long edge 40 gives width 20.
     */
    private static int getIconWidth(int intrinsicWidth, int intrinsicHeight, int longEdge) {
        if (longEdge == USE_INTRINSIC_SIZE) {
            return intrinsicWidth;
        }
        if (intrinsicWidth < intrinsicHeight) {
            longEdge = Math
                    .round(longEdge
                            * ((float) intrinsicWidth / (float) intrinsicHeight));
        }
        return longEdge;
    }

    /**
     * Any Throwable from decoding, errors included, is logged and becomes a null return.
     */
    public static Drawable generateAnimatedDrawable(byte[] input) {
        Drawable result = null;
        try {
            result = new GifDrawable(input);
        } catch (Throwable e) {
            Log.e(true, TAG, "Failed to create an animated gif drawable", e);
        }
        return result;
    }

    /**
     * Returns null and logs when the context or the image is null; addPadding selects a
     * RoundedBitmapDrawable, which setDrawableBounds later rounds, instead of a plain
     * BitmapDrawable.
     */
    public static Drawable generateDrawable(final Bitmap image,
            final Context context, boolean addPadding) {
        Drawable result = null;
        if (context == null) {
            Log.e(true, TAG, "context is null");
        } else if (image == null) {
            Log.e(true, TAG, "image is null");
        } else {
            if (addPadding) {
                result = RoundedBitmapDrawableFactory.create(context.getResources(), image);
            } else {
                result = new BitmapDrawable(context.getResources(), image);
            }
        }
        return result;
    }
}
