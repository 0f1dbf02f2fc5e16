/*
 * Builds the model for a phrase's suggestion popup. It adds one content view provider for each
 * kind of contextual data the phrase info carries: emoticon assets, animation assets and places
 * JSON. build is the single entry point. Each private helper checks one field of PhraseInfo and
 * returns either a new provider bound to the same creation context and Android context, or null.
 * Providers are added in a fixed order: icons, animated GIFs, places.
 */
package com.teltevik.contextual;

import android.content.Context;

import com.teltevik.data.PhraseInfo;
import com.teltevik.quick.action.ContextualPopupCreationContext;
import com.teltevik.quick.action.PhraseContextualAnimatedGifsContentViewProvider;
import com.teltevik.quick.action.PhraseContextualContentViewProvider;
import com.teltevik.quick.action.PhraseContextualIconsContentViewProvider;
import com.teltevik.quick.action.PhraseContextualPlacesViewProvider;
import com.teltevik.quick.action.SuggestionViewModel;

/**
 * Creates the suggestion popup model
 *
 */
public class SuggestionPopupModelBuilder
{
    private SuggestionPopupModelBuilder()
    {

    }

    /**
     * Shared instance, created lazily on the first getInstance call and reused after that.
     */
    private static SuggestionPopupModelBuilder instance;

    public static SuggestionPopupModelBuilder getInstance()
    {
        if (instance == null)
        {
            instance = new SuggestionPopupModelBuilder();
        }
        return instance;
    }

    /**
     * Returns null when the creation context, its phrase or the phrase's info is null. Otherwise
     * it returns a model holding the three helper results, so a model is created even when the
     * phrase has no contextual data at all.
     */
    public SuggestionViewModel build(ContextualPopupCreationContext context, Context androidContext)
    {
        if (context != null && context.phrase != null)
        {
            SuggestionViewModel model = new SuggestionViewModel();
            PhraseInfo info = context.phrase.getPhraseInfo();
            if (info != null)
            {
                PhraseContextualContentViewProvider iconView = initContextualIconView(context, androidContext, info);
                PhraseContextualContentViewProvider animView = initContextualAnimatedGifView(context, androidContext, info);
                PhraseContextualContentViewProvider placesView = initContextualPlacesView(context, androidContext, info);
                // Each helper result is passed to addView unchanged, including a null from a
                // helper whose data was absent, and always in the order icons, animated GIFs,
                // places.
                model.addView(iconView);
                model.addView(animView);
                model.addView(placesView);

                return model;
            }
        }
        return null;
    }

    /**
     * A places provider is made only when the raw places JSON is non-null and non-empty; an empty
     * string gives null just like a missing value.
     */
    private PhraseContextualContentViewProvider initContextualPlacesView(ContextualPopupCreationContext context, Context androidContext, PhraseInfo info)
    {
        if(info.getPlacesInfoRawJson() != null && !info.getPlacesInfoRawJson().isEmpty()){
            return new PhraseContextualPlacesViewProvider(context,androidContext);
        }
        return null;
    }

    /**
     * An animated GIF provider is made only when the provider-to-asset-id map for animations is
     * non-null and has at least one entry.
     */
    private PhraseContextualContentViewProvider initContextualAnimatedGifView(ContextualPopupCreationContext context, Context androidContext, PhraseInfo info)
    {
        if(info.getAnimationsProviderToAssetId() != null && !info.getAnimationsProviderToAssetId().isEmpty()){
            return new PhraseContextualAnimatedGifsContentViewProvider(context,androidContext);
        }
        return null;
    }

    /**
     * An icon provider is made only when the emoticons provider-to-asset-id map is non-null and
     * non-empty.
     */
    private PhraseContextualContentViewProvider initContextualIconView(ContextualPopupCreationContext context, Context androidContext, PhraseInfo info)
    {
        if(info.getEmoticonsProviderToAssetId() != null && !info.getEmoticonsProviderToAssetId().isEmpty()){
            return new PhraseContextualIconsContentViewProvider(context, androidContext);
        }
        return null;
    }
}
