package com.teltevik.quick.action;

import android.content.Context;
import android.widget.ImageView;

import com.teltevik.AssetType;
import com.teltevik.data.Phrase;
import com.teltevik.data.PhraseAssetInfoExtractor;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.ui.TeltevikUiUtil;

/**
 * Grid of the animated GIFs found for a phrase. The GIFs come from a web search, so the grid is
 * shown with placeholders (as many as one search returns) while the search runs.
 */
public class TeltevikContextualAnimatedGifGridView extends TeltevikContextualPopupGridView {
	private static final int GIF_WIDTH_DP = 88;
	private static final int GIF_HEIGHT_DP = 64;
	private static final int GIF_MARGIN_DP = 4;

	public TeltevikContextualAnimatedGifGridView(Context context) {
		super(context);
	}

	@Override
	protected void notifyContentLoaded() {
		if (onContentLoadedCallback != null) {
			onContentLoadedCallback.call(AssetType.Animations);
		}
	}

	@Override
	protected boolean contentExtractionIsAsync() {
		return true;
	}

	@Override
	protected void initializeGridDimensions() {
		int margin = TeltevikUiUtil.convertDipsToPixels(GIF_MARGIN_DP);
		this.gridItemDimensions = new GridItemDimensions(TeltevikUiUtil.convertDipsToPixels(GIF_HEIGHT_DP),
				TeltevikUiUtil.convertDipsToPixels(GIF_WIDTH_DP), margin, margin);
	}

	@Override
	protected int getMaxGridItemsNumber(Phrase phrase) {
		return TeltevikPrivateConfig.getInstance().animatedGifsRequestSize;
	}

	@Override
	protected PhraseAssetInfoExtractor getAssetInfoExtractor() {
		return new PhraseAssetInfoExtractor(AssetType.Animations);
	}

	@Override
	protected ImageView.ScaleType getImageScaleType() {
		return ImageView.ScaleType.CENTER_CROP;
	}
}
