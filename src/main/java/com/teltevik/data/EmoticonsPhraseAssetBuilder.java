package com.teltevik.data;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.google.gson.JsonElement;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Phrase builder for emoticons. Results are evaluated with both the Teltevik emoticon builder and
 * the emoji builder.
 */
public class EmoticonsPhraseAssetBuilder extends PhraseAssetInfoBuilderBase {

    /*
     * Use a list of TeltevikEmoticonsAssetInfoBuilder & TeltevikEmojiAssetInfoBuilder
     * to evaluate results.
     */
    private static final List<IAssetInfoBuilder> allAssetInfoBuilders;
    static {
        // Created once when the class loads, and the same list is returned to every instance.
        allAssetInfoBuilders = new LinkedList<IAssetInfoBuilder>();
        allAssetInfoBuilders.add(new TeltevikEmoticonsAssetInfoBuilder(AssetType.Emoticons));
        allAssetInfoBuilders.add(new TeltevikEmojiAssetInfoBuilder(AssetType.Emoticons));
    }

    @Override
    protected List<IAssetInfoBuilder> getAssetInfoBuilders() {
        return allAssetInfoBuilders;
    }

    public EmoticonsPhraseAssetBuilder(@NonNull Map<String, JsonElement> searchResults){
        super(searchResults);
    }

    @Override
    protected AssetType getAssetType() {
        return AssetType.Emoticons;
    }
}
