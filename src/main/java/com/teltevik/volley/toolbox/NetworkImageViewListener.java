/*
 * Receives image loader callbacks for a NetworkImageView, turns each result into a drawable set on
 * that view, and notifies every listener in the view's mRequestListeners with onSuccess or
 * onError. onResponse either applies the result at once through onResponseInternal or, for an
 * immediate response during a layout pass, posts a ResponseRunnable that calls onResponseInternal
 * later with immediate set to true. On an error it starts a connectivity check through a
 * NetworkStateCallback, which decides how the failure is logged, and shows the view's error image
 * when one is set. The listener reads the view's fields directly rather than through accessors.
 */
package com.teltevik.volley.toolbox;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.teltevik.Log;
import com.teltevik.data.TeltevikAssetViewBuilder;
import com.teltevik.data.TeltevikNetworkStateChecker;
import com.teltevik.data.TeltevikPrivateConfig;
import com.android.volley.VolleyError;
import com.teltevik.volley.toolbox.ImageLoader.ImageContainer;
import com.teltevik.volley.toolbox.ImageLoader.ImageListener;

import pl.droidsonroids.gif.GifDrawable;

class NetworkImageViewListener implements ImageListener {
    final NetworkImageView networkImageView;
    /**
     * Only when this is true and a response is immediate is the image deferred to a posted
     * runnable.
     */
    final boolean isInLayoutPass;

    NetworkImageViewListener(NetworkImageView networkImageView, boolean isInLayoutPass) {
        this.networkImageView = networkImageView;
        this.isInLayoutPass = isInLayoutPass;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The connectivity check only decides how the failure is logged; the error image and the
        // listener notifications below run whatever its result.
        TeltevikNetworkStateChecker.checkInternet(new NetworkStateCallback(this, error));
        // An id of 0 means no error image is set, so the view keeps what it already shows.
        if (networkImageView.mErrorImageId != 0) {
            networkImageView.setImageResource(networkImageView.mErrorImageId);
        }

        // Fire the relevant listeners
        for (IResponseListener requestListener : networkImageView.mRequestListeners){
            requestListener.onError();
        }
    }

    @Override
    public void onResponse(final ImageContainer response, final boolean immediate) {
        // An immediate response arrives inside the call that started the load, which here happens
        // during layout, so setting the image is posted to run after it.
        if (immediate && isInLayoutPass){
            networkImageView.post(
                    // Set the image after the layout pass instead of during it
                    new ResponseRunnable(this, "Teltevik volley network image view", "onResponse", null, response));
        } else {
            onResponseInternal(response, immediate);
        }
    }

    /**
     * Order of choice: animated icon data with animation enabled uses only the raw bytes;
     * otherwise any raw bytes win over a bitmap; with neither, the response counts as empty.
     */
    public void onResponseInternal(final ImageContainer response, boolean immediate){
        Drawable drawable = null;

        if ((networkImageView.mIconData != null && networkImageView.mIconData.isAnimated()) && TeltevikPrivateConfig.getInstance().animateInImageView){
            // Icon is animated, so build the drawable from the raw data
            final byte[] rawData = response.getRawData();
            if (rawData == null){
                // An immediate null is only logged verbosely and not reported; drawable stays
                // null, so the default image is applied at the end if one is set.
                if (immediate){
                    Log.v("TeltevikNetworkImageView", "Received immediate null response for animated gif: " + networkImageView.mUrl);
                } else {
                    Log.w(true, "TeltevikNetworkImageView", "Received non-immediate null response for animated gif: " + networkImageView.mUrl);

                    // Fire the relevant listeners
                    for (IResponseListener requestListener : networkImageView.mRequestListeners){
                        requestListener.onError();
                    }
                }
            } else {
                drawable = TeltevikAssetViewBuilder.generateAnimatedDrawable(rawData);
            }
        } else if (response.getRawData() != null){
            // Raw bytes go through generateAnimatedDrawable here too, even when the icon is not
            // marked animated.
            drawable = TeltevikAssetViewBuilder.generateAnimatedDrawable(response.getRawData());
        } else if (response.getBitmap() != null) {
            if (networkImageView.getUseCircularImage()) {
                final RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(networkImageView.getContext().getResources(), response.getBitmap());
                // Half the intrinsic height as radius: a bitmap 100 px high gets a radius of 50,
                // which turns a square image into a circle.
                roundedBitmap.setCornerRadius(roundedBitmap.getIntrinsicHeight() / 2f);
                drawable = roundedBitmap;
            } else {
                drawable = new BitmapDrawable(networkImageView.getContext().getResources(), response.getBitmap());
            }
        } else {
            // An immediate empty bitmap shows the default image and returns early, so no listener
            // is notified.
            if (immediate){
                Log.v("TeltevikNetworkImageView", "Received immediate null response for bitmap: " + networkImageView.mUrl);
                if (networkImageView.mDefaultImageId != 0) {
                    networkImageView.setImageResource(networkImageView.mDefaultImageId);
                }
                return;
            }

            Log.e(true, "TeltevikNetworkImageView", "Bitmap is null. Url: " + networkImageView.mUrl);

            // Fire the relevant listeners
            for (IResponseListener requestListener : networkImageView.mRequestListeners){
                requestListener.onError();
            }
        }

        // Drawable is null here after an error path or an immediate null animated response, and
        // then only the default image is tried.
        if (drawable != null) {
            // Animated GIF drawable from the gif library
            if (drawable instanceof GifDrawable){
                ((GifDrawable) drawable).stop();
            }
            networkImageView.setImageDrawable(drawable);

            // Fire the relevant listeners
            for (IResponseListener requestListener : networkImageView.mRequestListeners){
                requestListener.onSuccess();
            }
        } else if (networkImageView.mDefaultImageId != 0) {
            Log.e(true, "TeltevikNetworkImageView", "Setting default resource");
            networkImageView.setImageResource(networkImageView.mDefaultImageId);
        }
    }
}
