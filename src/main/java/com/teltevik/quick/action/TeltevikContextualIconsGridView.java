package com.teltevik.quick.action;

import android.content.Context;
import android.widget.ImageView;

import com.teltevik.AssetType;
import com.teltevik.data.Phrase;
import com.teltevik.data.PhraseAssetInfoExtractor;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.ui.TeltevikUiUtil;

import java.util.List;

/**
 * Grid of the icons of a phrase. The icons come from the local configuration, so the grid is
 * built once they are extracted, with one cell per icon.
 */
public class TeltevikContextualIconsGridView extends TeltevikContextualPopupGridView {
	private static final int ICON_SIZE_DP = 48;
	private static final int ICON_MARGIN_DP = 8;

	public TeltevikContextualIconsGridView(Context context) {
		super(context);
	}

	@Override
	protected void notifyContentLoaded() {
		if (onContentLoadedCallback != null) {
			onContentLoadedCallback.call(AssetType.Emoticons);
		}
	}

	@Override
	protected boolean contentExtractionIsAsync() {
		return false;
	}

	@Override
	protected void initializeGridDimensions() {
		int size = TeltevikUiUtil.convertDipsToPixels(ICON_SIZE_DP);
		int margin = TeltevikUiUtil.convertDipsToPixels(ICON_MARGIN_DP);
		this.gridItemDimensions = new GridItemDimensions(size, size, margin, margin);
	}

	@Override
	protected int getMaxGridItemsNumber(Phrase phrase) {
		// The extractor stores the icons in the phrase before it hands them over.
		List<TeltevikAssetInfoBase> icons = phrase.getAssetInfoByType(AssetType.Emoticons);
		return icons == null ? 0 : icons.size();
	}

	@Override
	protected PhraseAssetInfoExtractor getAssetInfoExtractor() {
		return new PhraseAssetInfoExtractor(AssetType.Emoticons);
	}

	@Override
	protected ImageView.ScaleType getImageScaleType() {
		return ImageView.ScaleType.FIT_CENTER;
	}
}
