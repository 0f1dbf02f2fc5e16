/*
 * Contract for a popup content view. It covers setup with or without a screen width, a column
 * count, the available and currently presented asset lists, a content-loaded callback carrying an
 * asset type, and reveal and selection notifications.
 */
package com.teltevik.quick.action;

import com.teltevik.AssetType;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.service.utils.TeltevikAction;

import java.util.List;

public interface ITeltevikPopupView {
    void initialize();

    void initialize(int screenWidth);

    int getColumnCount();

    List<TeltevikAssetInfoBase> getAvailableAssets();
    void setOnContentLoadedListener(TeltevikAction<AssetType> onContentLoadedListener);

	List<TeltevikAssetInfoBase> getCurrentlyPresentedAssets();

    void notifyRevealMore();
    void notifyRevealLess();
    void notifySelected();
    void notifyNotSelected();

}
