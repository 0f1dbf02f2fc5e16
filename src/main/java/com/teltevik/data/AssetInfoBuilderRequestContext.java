/*
 * Holds the state of one request across a set of asset info builders. It keeps the builders, the
 * callback for the resulting list, a list that collects items, and a count of builder callbacks
 * that starts at zero.
 */
package com.teltevik.data;

import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AssetInfoBuilderRequestContext {
        public Set<IAssetInfoBuilder> builders;
        public TeltevikAction<List<TeltevikAssetInfoBase>> callback;
        public int numBuilders;
        public ArrayList<TeltevikAssetInfoBase> assetInfoItems;
        public int numCallbacksFromBuilders;

        public AssetInfoBuilderRequestContext(Set<IAssetInfoBuilder> assetInfoBuilders, TeltevikAction<List<TeltevikAssetInfoBase>> callback) {
            numCallbacksFromBuilders = 0;
            this.builders = assetInfoBuilders;
            this.callback = callback;
            // The size is read once here, so later changes to the set do not update numBuilders.
            this.numBuilders = assetInfoBuilders.size();
            assetInfoItems = new ArrayList<TeltevikAssetInfoBase>();
        }

}
