/*
 * Holds the views of one place row in a RecyclerView and keeps them in step with the bound place
 * info. bind detaches from the previously bound info, fills the views, then registers a change
 * listener keyed by this holder, so later changes to that info redraw the row through updateViews.
 */
package com.teltevik.contextual;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teltevik.R;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikPlaceAssetInfo;
import com.teltevik.data.AssetSizeClass;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.volley.toolbox.FadeInNetworkImageView;
import com.teltevik.volley.toolbox.Volley;

public class PlacesViewHolder extends RecyclerView.ViewHolder {

    private final View itemView;
    private final TextView placeAddress;
    private final TextView placeDistance;
    private final TextView placeName;
    private final FadeInNetworkImageView placeImage;
    private final RatingBar placeRatingBar;

    /**
     * Kept so that a rebind can unregister from the previous info.
     */
    private TeltevikPlaceAssetInfo backingAssetInfo;

    public PlacesViewHolder(View itemView){
        super(itemView);

        this.itemView = itemView;

        placeAddress = (TextView) itemView.findViewById(R.id.teltevik_contextual_place_address);
        placeDistance = (TextView) itemView.findViewById(R.id.teltevik_contextual_place_distance);
        placeName = (TextView) itemView.findViewById(R.id.teltevik_contextual_place_name);
        placeImage = (FadeInNetworkImageView) itemView.findViewById(R.id.teltevik_contextual_place_image);
        placeRatingBar = (RatingBar) itemView.findViewById(R.id.teltevik_contextual_place_rating);

        placeImage.setUseCircularImage(true);
        placeImage.setDefaultImageResId(R.drawable.places_placeholder);
    }

    public View getItemView() {
        return itemView;
    }

    public void bind(TeltevikPlaceAssetInfo assetInfo) {
        // A recycled holder must stop listening to its old info, or changes to that info would
        // overwrite the new row.
        if(backingAssetInfo != null) {
            backingAssetInfo.unregisterChangeListener(this);
        }

        backingAssetInfo = assetInfo;

        updateViews(backingAssetInfo);

        backingAssetInfo.registerChangeListener(this, new TeltevikAction<TeltevikAssetInfoBase>() {
            @Override
            public void call(TeltevikAssetInfoBase assetInfoBase) {
                updateViews((TeltevikPlaceAssetInfo) assetInfoBase);
            }
        });
    }

    final void updateViews(TeltevikPlaceAssetInfo assetInfo){
        placeDistance.setText(assetInfo.getFormattedDistance());
        placeName.setText(assetInfo.getName());
        String address = assetInfo.getAddress();
        // An empty or null address hides the line instead of leaving a blank gap, and a later
        // non-empty address makes it visible again.
        if (TextUtils.isEmpty(address)){
            placeAddress.setVisibility(View.GONE);
        } else {
            placeAddress.setText(address);
            placeAddress.setVisibility(View.VISIBLE);
        }

        final float assetolute = assetInfo.getRating();

        // -1 is treated as no rating and leaves the bar as it is; otherwise, for example, a rating
        // of 7 shows 3.5 stars.
        if (assetolute != -1) {
            // Map the 0-10 rating onto the 0-5 stars of the rating bar
            placeRatingBar.setRating(assetolute * 5 / 10);
        }

        // Requests an image sized to the view's current width and height in the banner size class,
        // loaded through the shared Volley image loader.
        final String imageUrl = assetInfo.getImageUrl(placeImage.getWidth(), placeImage.getHeight(), AssetSizeClass.Banner);
        placeImage.setImageUrl(imageUrl, Volley.getImageLoader());
    }
}
