/*
 * Converts between text shown with icon spans and a plain-text form that carries each icon as a
 * run of configured codepoint strings plus three delimiters, and back again. Encoding copies and
 * optionally auto-replaces the message, then encodeInternal turns each replacement span into a
 * TeltevikDecoderResult entry, and encodeTeltevikMessageV2 rewrites the string around those
 * entries. Decoding runs decodeTeltevikMessageV2, which strips asset URLs and encoded blocks from
 * copies while recording every delete and icon; decodeInternal then replays those deletes on the
 * real Editable, inserts spans through insertTeltevikIconToText and covers leftover emoji. Both
 * directions read radix, chunk size, codepoint strings and delimiter from the
 * TeltevikPrivateConfig singleton, so sender and receiver must use the same values.
 */
package com.teltevik;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.teltevik.TeltevikDecoderResult.StandaloneAsset;
import com.teltevik.ITeltevikReplacementSpan.IconSelectionOrigin;
import com.teltevik.ITeltevikReplacementSpan.ImageSpanMetadata;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikAssetInfoFactory;
import com.teltevik.data.TeltevikAssetViewBuilder;
import com.teltevik.data.TeltevikConfiguration;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikEmoticonAssetInfo;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikPrivateConfig.IconEncodingMethod;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.AssetProvider;
import com.teltevik.data.AssetSizeClass;
import com.teltevik.data.EmojiDescriptor;
import com.teltevik.data.FoursquarePlacesAssetInfo;
import com.teltevik.data.InMemoryDbMetaDataHolder;
import com.teltevik.data.InMemoryEmoticonsConfiguration;
import com.teltevik.data.InMemoryPhrasesHolder;
import com.teltevik.data.Phrase;
import com.teltevik.data.ViewTarget;
import com.teltevik.service.configuration.AssetMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeltevikIconConverter {
	/**
	 * Holds the code point U+FE0F (65039), the Unicode variation selector that requests emoji
	 * presentation of the preceding character.
	 */
	static final int EMOJI_VARIENT_SELECTOR = Integer.parseInt("FE0F",16);
    private static final String TAG = "TeltevikIconConverter";
    private static final String SPACE = " ";
    private static final int INDEX_NOT_FOUND = -1;

	/**
	 * Returns the encoded string. It is null when the chosen method is neither Invisible nor
	 * ViralLink. A null encodingMethod falls back to the configured one.
	 * doNotReplacePhraseWithEmoji is passed through to encodeTeltevikMessageV2 as
	 * forceDoNotReplacePhraseWithEmoji.
	 */
	static String encodeMessage(Spannable origMessage, Context context, boolean autoReplace, IconEncodingMethod encodingMethod, boolean doNotReplacePhraseWithEmoji){
		Spannable message;
		Log.d(TAG, "Start encode");
		long time = System.currentTimeMillis();
		if(autoReplace){
			// Auto-replacement changes text through addSpans, which casts to Editable, so it needs
			// an Editable copy. Working on the copy also leaves origMessage and its spans
			// untouched.
			message = Editable.Factory.getInstance().newEditable(origMessage);
			if(TeltevikPrivateConfig.getInstance().autoReplaceKeyPhrasesOnEncode){
				Log.d(TAG, "Start autoreplace phrases on encode");
				// No text view is passed, so no icon-info spans are created and the autoreplace
				// markers stay in the copy.
				autoreplaceTextWithIcons(message, context, null, false);
				Log.d(TAG, "End autoreplace phrases on encode");
			}

		}
		else{
			message = origMessage;
		}
		String encodedText = null;
		if(encodingMethod == null){
			encodingMethod = TeltevikPrivateConfig.getInstance().iconEncodingMethod;
		}
		if(encodingMethod == IconEncodingMethod.Invisible){
			encodedText = replaceTeltevikIconsWithTextEncodedAsInvisible(message, doNotReplacePhraseWithEmoji);
		}
		else if(encodingMethod == IconEncodingMethod.ViralLink){
			encodedText = replaceTeltevikIconsWithTextEncodedAsInvisibleAndViralUrl(context, message, doNotReplacePhraseWithEmoji);
		}
		else {
			// encodedText stays null on this path, and the caller receives that null.
			Log.e(true, "TeltevikIconConverter", "received illegal encoding method: " + TeltevikPrivateConfig.getInstance().iconEncodingMethod);
		}
        // The reported character count is the length after auto-replacement, not the length of
        // origMessage.
        if (AnalyticsReporter.isInitialized())
            AnalyticsReporter.ReportTiming(TeltevikConfiguration.Verbosity.Statistical, time, "Performance", "Encode Message - " + TeltevikPrivateConfig.getInstance().iconEncodingMethod, String.valueOf(message.length()), "TeltevikIconConverter", "num chars");

		Log.d(TAG, "End encode");
		return encodedText;
	}

    /**
     * First marks every match of the configured autoreplace pattern with marker spans. Then, for
     * each marker, it inserts the first emoticon asset of the phrase whose family equals the
     * configured default family. Markers with no such asset get no icon and only a warning.
     * Nothing happens when no pattern is configured.
     */
    static void autoreplaceTextWithIcons(Spannable tempBuffer, Context context, IIconInfoDisplayer textView, boolean shouldUseLandscapeLayout) {
        Pattern autoreplacePattern = TeltevikPrivateConfig.getInstance().autoreplacePattern;
        if(autoreplacePattern != null){
            // The TeltevikSuggestionSpanForAutoreplace markers read back on the next line are
            // taken from the buffer after this call, so the buffer must be the same Spannable
            // passed here.
            TeltevikMarkerInserter.addSuggestionMarkersToText(tempBuffer, autoreplacePattern, TeltevikPrivateConfig.getInstance().autoreplaceIgnorePhrases);
            //Now handle the markers, by autoreplacing them.
            TeltevikSuggestionSpanForAutoreplace[] autoreplaceSpans = tempBuffer.getSpans(0, tempBuffer.length(), TeltevikSuggestionSpanForAutoreplace.class);
            if (autoreplaceSpans != null && autoreplaceSpans.length > 0) {
                for(TeltevikSuggestionSpanForAutoreplace spanToRemove : autoreplaceSpans){
                    // The start is read from the buffer at each step, not saved in advance,
                    // because each earlier insertion replaces text and shifts the positions of
                    // later spans.
                    int start = tempBuffer.getSpanStart(spanToRemove);
                    Phrase phrase = spanToRemove.phrase;
                    List<TeltevikAssetInfoBase> assetInfos = phrase.getAssetInfoByType(AssetType.Emoticons);
                    List<TeltevikAssetInfoBase> defaultFamilyIcons = new ArrayList<TeltevikAssetInfoBase>();
                    //Select icon from family
                    for (TeltevikAssetInfoBase info : assetInfos) {
                        // Only an exact string match with the configured family counts. When
                        // several assets match, list order decides, and the first match is used.
                        if(info.getFamily().equals(TeltevikPrivateConfig.getInstance().autoReplaceEmoticonsInTextViewDefaultIconsFamily)){
                            defaultFamilyIcons.add(info);
                        }
                    }
                    if(defaultFamilyIcons.isEmpty() == false){
                        TeltevikAssetInfoBase assetInfoBase = defaultFamilyIcons.get(0);
                        Log.i(TAG, "Autoreplacing phrase: " + phrase + " with icon: " + assetInfoBase.getId());
                        // textIsUnicode is false, so the phrase's part to replace starting at
                        // start is overwritten with the icon's unicode text and the buffer length
                        // may change.
                        TeltevikIconConverter.insertTeltevikIconToText(context, tempBuffer, assetInfoBase, start, phrase, null, textView, ITeltevikReplacementSpan.ImageSpanMetadata.Empty, false, shouldUseLandscapeLayout, false);
                        if(textView != null){
                            //Remove the marker only if a text view was received, otherwise leave it.
                            tempBuffer.removeSpan(spanToRemove);
                        }
                    }
                    else{
                        // The same warning is logged in both branches. Only the first Log.w
                        // argument differs: it is false when the phrase holder is empty and true
                        // otherwise.
                        if(InMemoryPhrasesHolder.isEmpty()){
                            Log.w(false, TAG, "Autoreplacement: No icons for replacement of phrase: " + phrase + ". Map version: " + InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
                        }
                        else{
                            Log.w(true, TAG, "Autoreplacement: No icons for replacement of phrase: " + phrase + ". Map version: " + InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when decoding finished without error and found a viral-link block; an
     * empty message returns false. Spans meant for an editor are stripped when there is no
     * suggestion displayer, and icon-info spans are stripped when there is no text view. An
     * explicit Invisible or ViralLink method, or a null method, decodes with the invisible
     * decoder. The exception is a null method when the config demands its own method, which only
     * decodes if that method is Invisible.
     */
    static boolean decodeMessage(Context context, Editable message, ISuggestionDisplayer suggestionDisplayer, IIconInfoDisplayer textView, ITeltevikTextContainer textContainer, IconEncodingMethod encodingMethod, boolean shouldUseLandscapeLayout, boolean isFromPaste, boolean shouldUseEmptyParser, boolean isFromOtherKeyboard) {
        boolean messageContainsViralLink = false;
        if(TextUtils.isEmpty(message)){
            //Nothing to decode
        }
        else{
            if(suggestionDisplayer == null){
                removeAllEditTextSpecificSpans(message);
            }
            if (textView == null) {
                removeAllTextViewSpecificSpans(message);
            }
            TeltevikDecoderResult result = null;
            // shouldUseEmptyParser only adds a warning here; decoding goes on with whatever
            // phrases are loaded.
            if(InMemoryPhrasesHolder.isEmpty()){
                if(shouldUseEmptyParser){
                    Log.w(false, TAG, "Using empty parser to decode - might not get full functionality for message");
                }
            }
            if(encodingMethod != null){
                if(encodingMethod == IconEncodingMethod.Invisible || encodingMethod == IconEncodingMethod.ViralLink){
                    result = insertTeltevikIconsToTextEncodedAsInvisible(context, message, suggestionDisplayer, textView, shouldUseLandscapeLayout, isFromPaste, isFromOtherKeyboard);
                }
                else{
                    Log.e(true, "TeltevikIconConverter", "received illegal encoding method: " + encodingMethod);
                }
            }
            else if(TeltevikPrivateConfig.getInstance().useOnlyConfiguredEncodingMethodForDecoding){
                if(TeltevikPrivateConfig.getInstance().iconEncodingMethod == IconEncodingMethod.Invisible){
                    result = insertTeltevikIconsToTextEncodedAsInvisible(context, message, suggestionDisplayer, textView, shouldUseLandscapeLayout, isFromPaste, isFromOtherKeyboard);
                }
                else{
                    Log.e(true, "TeltevikIconConverter", "received illegal encoding method: " + TeltevikPrivateConfig.getInstance().iconEncodingMethod);
                }
            }
            else{
                result = insertTeltevikIconsToTextEncodedAsInvisible(context, message, suggestionDisplayer, textView, shouldUseLandscapeLayout, isFromPaste, isFromOtherKeyboard);
            }
            // result is null only on the illegal-method paths above, which decode nothing.
            if(result == null || result.getError() != null){
                Log.w(false, TAG, "Could not decode message: " + message + ". Because: " + ((result != null && result.getError() != null) ? result.getError().message : "result is null"));
            }
            // A failed decode keeps the false default even if the parser had already seen a viral
            // block before the error.
            if(result != null && result.getError() == null){
                messageContainsViralLink = result.containsViralLink;
            }
        }
        return messageContainsViralLink;
    }

    /**
     * Forwards only the suggestion span's start position. The end of the replaced text is worked
     * out again from the phrase length in the overload below. The span's own displayer is reused
     * and no text view is passed.
     */
    static void insertTeltevikIconToText(Context context, Spannable content, TeltevikSuggestionSpan suggestionSpan, TeltevikAssetInfoBase assetInfoBase, ImageSpanMetadata imageSpanMetadata, boolean isIncoming){
        int[] range = new int[2];
        range[0] = content.getSpanStart(suggestionSpan);
        range[1] = content.getSpanEnd(suggestionSpan);
        insertTeltevikIconToText(context, content, assetInfoBase, range[0], suggestionSpan.phrase, suggestionSpan.suggestionDisplayer, null, imageSpanMetadata, false, isIncoming, false);
    }

    /**
     * Returns how much the text length changed, or 0 when textIsUnicode is true, because then the
     * text is kept and only covered. First it works out the covered range. It then removes
     * overlapping marker and replacement spans that are not merely adjacent, and picks the view
     * target and size. Last, it asks TeltevikAssetViewBuilder for the replacement span and sets
     * all spans through addSpans.
     */
    static int insertTeltevikIconToText(Context context, Spannable spannableText, TeltevikAssetInfoBase assetInfoBase, int range0, Phrase phrase, ISuggestionDisplayer suggestionDisplayer, IIconInfoDisplayer textView, final ImageSpanMetadata imageSpanMetadata, boolean makeNonTeltevikIconsSmart, boolean isIncoming, boolean textIsUnicode) {
        String unicodeToReplaceText;
        int range1;
        if(textIsUnicode){
            // The text at range0 already holds the icon's unicode. For example, a surrogate-pair
            // emoji gives range1 = range0 + 2. The phrase's part to replace is then kept as the
            // text the icon stands for.
            range1 = range0 + assetInfoBase.getUnicodeToReplaceText().length();
            unicodeToReplaceText = phrase.getPartToReplace();
        }
        else{
            // The text at range0 is still the typed phrase part, so a part ":)" gives range1 =
            // range0 + 2. The actual substring is kept, so the user's own casing is preserved.
            range1 = range0 + phrase.getLengthOfPartToReplace();
            unicodeToReplaceText = spannableText.subSequence(range0, range1).toString();
        }
        TeltevikSuggestionSpan newSuggestionSpan = null;
        //This suggestion span is only needed when making non-teltevik icons smart
        if(suggestionDisplayer != null && makeNonTeltevikIconsSmart){
            newSuggestionSpan = new TeltevikSuggestionSpan(phrase, suggestionDisplayer, unicodeToReplaceText);
        }
        ITeltevikIconInfoSpan newIconSpan = null;
        if(textView != null){
            // Assets with external data get an external info span built from the asset alone.
            // Others get an internal span that also knows the phrase, the text view and the
            // covered text.
            if(assetInfoBase.hasExternalData()){
                newIconSpan = new TeltevikExternalIconInfoSpan(assetInfoBase, context);
            }
            else{
                newIconSpan = new TeltevikInternalIconInfoSpan(phrase, assetInfoBase, textView, unicodeToReplaceText);
            }
        }
        // Both span lists are fetched before anything is removed. getSpans also returns spans that
        // only touch range0 or range1.
        ITeltevikWordMarkerSpan[] spans = spannableText.getSpans(range0, range1, ITeltevikWordMarkerSpan.class);
        ITeltevikReplacementSpan[] existingSpans = spannableText.getSpans(range0, range1, ITeltevikReplacementSpan.class);
        if(spans != null && spans.length > 0){
            for (ITeltevikWordMarkerSpan ITeltevikWordMarkerSpan : spans) {
            	// Spans that Utils.isSpanAdjacentToRange reports as adjacent are kept, so markers
            	// and icons right next to the new icon survive.
            	if(Utils.isSpanAdjacentToRange(spannableText, range0, range1, ITeltevikWordMarkerSpan) == false){
                	spannableText.removeSpan(ITeltevikWordMarkerSpan);	
            	}
            }
        }
        if(existingSpans != null && existingSpans.length > 0){
            for (ITeltevikReplacementSpan existingSpan : existingSpans) {
            	if(Utils.isSpanAdjacentToRange(spannableText, range0, range1, existingSpan) == false){
                	spannableText.removeSpan(existingSpan);	
            	}
            }
        }
        // Temp stays the target when there is neither an editor nor a text view, as in encoding
        // and viral-link insertion.
        ViewTarget viewTarget = ViewTarget.Temp;
        TeltevikPrivateConfig instance = TeltevikPrivateConfig.getInstance();
        boolean shouldUseBigSizedIcons = false;
        int autoReplaceIconWidth = 0, autoReplaceIconHeight = 0;
        if(suggestionDisplayer != null){
            viewTarget = ViewTarget.TextEditor;
        }
        else if(textView != null){
            viewTarget = ViewTarget.Wall;
            // An icon is shown big only if it covers the whole text, or all of it except one
            // trailing space, and config and asset both allow it. For example, ":) " with range
            // 0..2 and length 3 qualifies, while "a:)" does not.
            if(range0 == 0 && (range1 == spannableText.length() || (range1 == spannableText.length() - 1 
                    && spannableText.subSequence(spannableText.length() - 1, spannableText.length()).toString().equals(SPACE)))
                    && instance.makeStandaloneIconsBigger && assetInfoBase.canBeDisplayedBig()){
                autoReplaceIconWidth = instance.bigIconWidth;
                autoReplaceIconHeight = instance.bigIconHeight;
                shouldUseBigSizedIcons = true;
            }
        }
        // -1 is passed to the view builder when neither an editor nor a TeltevikTextView supplies
        // a text size.
        float textSize = -1;
        if(newSuggestionSpan != null && suggestionDisplayer == null){
            suggestionDisplayer = newSuggestionSpan.suggestionDisplayer;
        }
        TeltevikEditText teltevikEditText = null;
        if(suggestionDisplayer != null){
            // Any non-null suggestionDisplayer is assumed to be an TeltevikEditText. Any other
            // implementation fails this cast.
            teltevikEditText = (TeltevikEditText)suggestionDisplayer;
            textSize = teltevikEditText.getTextSize();
        }
        else if(textView != null && textView instanceof TeltevikTextView){
            textSize = ((TeltevikTextView)textView).getTextSize();
        }
        // The builder gets the big-size flag and text size chosen above. The span it returns must
        // not be null, because addSpans dereferences it and sets it without a check.
        ITeltevikReplacementSpan replaceSpan = TeltevikAssetViewBuilder.getReplacementSpan(viewTarget, assetInfoBase, phrase, imageSpanMetadata.iconSelectionOrigin, isIncoming, shouldUseBigSizedIcons, textSize, spannableText);
        // Text is replaced only when it is not already unicode, so the decoded-emoji path keeps
        // offsets stable.
        int textContentsOffset = addSpans(spannableText, range0, range1, newSuggestionSpan, newIconSpan, replaceSpan, textIsUnicode == false);
        // Dynamic spans are registered with the editor's container only when an editor exists.
        // Spans placed in a text view are not registered here.
        if(replaceSpan instanceof ITeltevikDynamicReplacementSpan){
            if(teltevikEditText != null){
                teltevikEditText.getTextContainer().getDynamicImageSpansContainer().addDynamicImageSpan((ITeltevikDynamicReplacementSpan)replaceSpan);
            }
        }
        
        return textContentsOffset;
    }

    /**
     * When needToReplaceText is true, spannableText must be an Editable, or the cast throws. The
     * return value is the length change: ":-)" (3 chars) replaced by a 2-char unicode gives -1,
     * and ":)" replaced by a 2-char unicode gives 0. Callers add this change to their running
     * offsets.
     */
    private static int addSpans(Spannable spannableText, int range0, int range1, TeltevikSuggestionSpan newSuggestionSpan, ITeltevikIconInfoSpan newIconSpan, ITeltevikReplacementSpan replaceSpan, boolean needToReplaceText) {
        int textContentsOffset = 0;
        if(needToReplaceText){
            String unicodesToSet = replaceSpan.getIcon().getUnicodeToReplaceText();
            ((Editable)spannableText).replace(range0, range1, unicodesToSet);
            textContentsOffset = unicodesToSet.length() - (range1 - range0);
            // range1 is moved to the end of the inserted unicode, so every span covers exactly the
            // new text rather than the old phrase length.
            range1 = range0 + unicodesToSet.length();
        }
        if(newSuggestionSpan != null){
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the icon's spans.
            spannableText.setSpan(newSuggestionSpan, range0, range1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(newIconSpan != null){
            spannableText.setSpan(newIconSpan, range0, range1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableText.setSpan(replaceSpan, range0, range1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textContentsOffset;
    }

    /**
     * Runs in normal encoding mode: icons are turned into encoded blocks, not removed or reverted
     * to text, and missing original text is logged.
     */
    private static String replaceTeltevikIconsWithTextEncodedAsInvisible(Spannable message, boolean doNotReplacePhraseWithEmoji) {
        TeltevikDecoderResult decoderResult = encodeInternal(message, true);
        String encodedMessage = encodeTeltevikMessageV2(decoderResult, doNotReplacePhraseWithEmoji, false, false);
        return encodedMessage;
    }

    /**
     * Span order from getSpans is not relied on; encodeInternal sorts the result by start before
     * use.
     */
    private static ITeltevikReplacementSpan[] getAllTeltevikContentInMessage(Spannable message) {
        return message.getSpans(0, message.length(), ITeltevikReplacementSpan.class);
    }

    private static boolean doesMessageContainTeltevikContent(Spannable message) {
        ITeltevikReplacementSpan[] spans = getAllTeltevikContentInMessage(message);
        return spans != null && spans.length > 0;
    }

    /**
     * The viral message is appended only when the message has Teltevik content.
     */
    private static String replaceTeltevikIconsWithTextEncodedAsInvisibleAndViralUrl(Context context, Spannable message, boolean doNotReplacePhraseWithEmoji) {
        String encodedMessage = null;
        // Without icons, nothing is appended, so the result matches plain invisible encoding.
        if(doesMessageContainTeltevikContent(message) == false){
            encodedMessage = replaceTeltevikIconsWithTextEncodedAsInvisible(message, doNotReplacePhraseWithEmoji);
        }
        else{
            // The viral text is appended to a copy, so the caller's message keeps its length and
            // spans.
            Editable modifiedMessage = Editable.Factory.getInstance().newEditable(message);
            TeltevikPrivateConfig instance = TeltevikPrivateConfig.getInstance();
            // The viral icon is an emoticon asset built for the configured viral link id. Its stub
            // phrase is named after the full viral text, so the decoder can recognise the id and
            // drop that text again.
            TeltevikAssetInfoBase assetInfoBase = TeltevikAssetInfoFactory.createTeltevikEmoticonAssetInfo(instance.viralLinkImageId, null, null);
            Phrase viralPhrase = Phrase.createStubPhrase(createViralMessage(instance), null, assetInfoBase.getId(), "unknown");
            assetInfoBase.setPrimaryPhrase(viralPhrase);
            modifiedMessage.append(createViralMessage(instance));
            // The insert position is the original length, which is exactly where the appended
            // viral text begins.
            insertTeltevikIconToText(context, modifiedMessage, assetInfoBase, message.length(), viralPhrase, null, null, ITeltevikReplacementSpan.ImageSpanMetadata.Empty, false, false, false);
            encodedMessage = TeltevikIconConverter.replaceTeltevikIconsWithTextEncodedAsInvisible(modifiedMessage, doNotReplacePhraseWithEmoji);
        }
        return encodedMessage;
    }

    private static String createViralMessage(TeltevikPrivateConfig teltevikPrivateConfig) {
        // The message and the URL are joined with no separator, so any spacing must already be in
        // the configured strings.
        return teltevikPrivateConfig.viralMessage + teltevikPrivateConfig.viralUrl;
    }
    

    /**
     * Collects every match of Android's WEB_URL pattern in order and returns them as an array. If
     * nothing matches, the array is empty.
     */
    public static String[] extractLinks(String text)
    {
        List<String> links = new ArrayList<String>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find())
        {
            String url = m.group();
            Log.d(TAG, "URL extracted: " + url);
            links.add(url);
        }

        return links.toArray(new String[links.size()]);
    }

	/**
	 * Builds a decoder result over a span-free copy of the text. Each replacement span, in start
	 * order, becomes one entry with its phrase start, subphrase start, original text, lower-cased
	 * phrase name, icon and origin. Original text comes from a suggestion span with exactly the
	 * same range, the icon's unicode for animations and places, the icon's own text for
	 * other-keyboard icons, or else the phrase's part to replace.
	 */
	private static TeltevikDecoderResult encodeInternal(Spannable message, boolean logIfNoOriginalText) {
		String messageSubstring = message.toString();
		TeltevikPrivateConfig instance = TeltevikPrivateConfig.getInstance();
		TeltevikDecoderResult result = new TeltevikDecoderResult(Editable.Factory.getInstance().newEditable(messageSubstring));
        ITeltevikReplacementSpan[] icons = getAllTeltevikContentInMessage(message);
        if(icons != null && icons.length != 0){
            // Sorted with SpanStartSorter. encodeTeltevikMessageV2 applies one running offset from
            // left to right, so the entries must be in text order.
            Arrays.sort(icons, new SpanStartSorter(message));
			for (ITeltevikReplacementSpan iTeltevikReplacementSpan : icons) {
				int spanStart = message.getSpanStart(iTeltevikReplacementSpan);
				int spanEnd = message.getSpanEnd(iTeltevikReplacementSpan);
				TeltevikSuggestionSpan[] suggestionSpans = message.getSpans(spanStart, spanEnd, TeltevikSuggestionSpan.class);
				TeltevikSuggestionSpan suggestionSpan = null;
				String originalText = null;
				// Locale.US lower-casing gives the same result on every device locale, for example
				// it avoids the Turkish dotless i, so phrase lookups on the receiving side match.
				String phraseName = iTeltevikReplacementSpan.getPhrase().getName().toLowerCase(Locale.US);
				String textToReplace = iTeltevikReplacementSpan.getPhrase().getPartToReplace().toLowerCase(Locale.US);
				if(suggestionSpans != null && suggestionSpans.length > 0){
					for (TeltevikSuggestionSpan suggestionSpansSpan : suggestionSpans) {
						int suggestionSpanStart = message.getSpanStart(suggestionSpansSpan);
						int suggestionSpanEnd = message.getSpanEnd(suggestionSpansSpan);
						// Only a suggestion span with exactly the icon's start and end supplies
						// the original text; partly overlapping ones are ignored.
						if(suggestionSpanStart == spanStart && suggestionSpanEnd == spanEnd){
							suggestionSpan = suggestionSpansSpan;
							originalText = suggestionSpan.originalText;
							break;
						}
					}
				}
				if(iTeltevikReplacementSpan.getIcon().getAssetType() == AssetType.Animations
						||
						iTeltevikReplacementSpan.getIcon().getAssetType() == AssetType.Places){
					//Replace icon with unicode for animations and places.
					originalText = iTeltevikReplacementSpan.getIcon().getUnicodeToReplaceText();
				}
				else if(originalText == null){
					if(iTeltevikReplacementSpan.getImageSpanMetadata().iconSelectionOrigin == IconSelectionOrigin.OtherKeyboard){
						//In this case there is no original text, so the icon's own text is kept.
						originalText = message.subSequence(spanStart, spanEnd).toString();
						if(instance.makeNonTeltevikIconsSmart){
							Log.w(true, TAG, "No original text in app icon, although, making non Teltevik icons Smart. Phrase: " + iTeltevikReplacementSpan.getPhrase().toString() + ". Icon id: " + iTeltevikReplacementSpan.getIcon().getId() + ". Unicode representation: " + iTeltevikReplacementSpan.getIcon().getUnicodeRepresentation() + ". Unicode to replace text: " + iTeltevikReplacementSpan.getIcon().getUnicodeToReplaceText() + ". start: " + spanStart + ". End: " + spanEnd + ". suggestion span null: " + (suggestionSpan == null));
						}
					}
					else{
						if(logIfNoOriginalText){
							if(!iTeltevikReplacementSpan.getIcon().isViralLink()){
								Log.w(true, TAG, "No original text, using phrase part to replace: " + iTeltevikReplacementSpan.getPhrase().toString());	
							}
						}
						originalText = textToReplace;
					}
				}
				else{
					// The comparison ignores case, so an original ":P" against a part to replace
					// ":p" keeps ":P". Only a real difference switches to the part to replace.
					if(textToReplace.equalsIgnoreCase(originalText) == false){
						Log.w(true, TAG, "Original text != part to replace. Orig: " + originalText + ". Part to replace: " + textToReplace);
						//In this case, we replace the original text with the part to replace since that will at least keep it looking the same for the user.
						originalText = textToReplace;
					}
				}
				//Sometimes, the text that's being replaced can take place both inside a phrase and outside.
				//E.g., <:> can be part of 2 words - :) and <>
				//So we check if the phrase around the replaced text actually fits in the message at that point,
				//and otherwise fall back to the part to replace only.
				int replacementTextIndex = phraseName.indexOf(textToReplace);
				// With phrase name "hi:)" and part ":)", replacementTextIndex is 2, so a span
				// starting at 5 gives phrase start 3. A span starting at 1 gives -1, so encoding
				// falls back to the part alone.
				int newStartIndex = spanStart - replacementTextIndex;
				if(newStartIndex < 0){
					newStartIndex = spanStart; 
					phraseName = textToReplace; //Phrase would start before the message, so use only the part to replace
				}
				// This is where the phrase would end in the message. For span 5..7 and the phrase
				// above it is 7 + 4 - (2 + 2) = 7, which must not pass message.length(). Only
				// index bounds are checked; the text around the span is not compared.
				int nextReplaceTextIndex = spanEnd + phraseName.length() - (replacementTextIndex + textToReplace.length());
				if(nextReplaceTextIndex > message.length()){
					newStartIndex = spanStart;
					phraseName = textToReplace; //Phrase would end after the message, so use only the part to replace
				}
				// Both indices refer to the unmodified plain text. The encoder adds its own
				// running offset on top of them.
				result.addIcon(newStartIndex, spanStart, originalText, phraseName, iTeltevikReplacementSpan.getIcon(), iTeltevikReplacementSpan.getImageSpanMetadata().iconSelectionOrigin);
			}

		}
        return result;
    }
    
    /**
     * The parser only deletes from Editable copies and records each delete. So on error msg is
     * left as it was, and on success decodeInternal replays the deletes on msg itself.
     */
    private static TeltevikDecoderResult insertTeltevikIconsToTextEncodedAsInvisible(Context context, Editable msg, ISuggestionDisplayer suggestionDisplayer, IIconInfoDisplayer textView, boolean shouldUseLandscapeLayout, boolean isFromPaste, boolean isOtherKeyboard) {
        TeltevikDecoderResult decoderResult = decodeTeltevikMessageV2(msg, null, isFromPaste);
        if(decoderResult.getError() != null){
            Log.v("TeltevikIconConverter", "Could not decode message as invisible because: " + decoderResult.getError().message, decoderResult.getError().exception);
        }
        else{
            decodeInternal(context, msg, suggestionDisplayer, textView, decoderResult, shouldUseLandscapeLayout, isFromPaste, isOtherKeyboard);
        }
        return decoderResult;
    }

    /**
     * Replays the parser's deletes on msg and then inserts an icon at each recorded subphrase
     * position. Afterwards it either restores the first standalone asset URL at the start of the
     * text or covers any remaining emoji. Deletes must come first, because the icon positions
     * refer to the text after all deletes.
     */
    private static void decodeInternal(Context context, Editable msg, ISuggestionDisplayer suggestionDisplayer, IIconInfoDisplayer textView, TeltevikDecoderResult decoderResult, boolean shouldUseLandscapeLayout, boolean isFromPaste, boolean isOtherKeyboard)
    {
        // Each recorded pair refers to the text as it stood after the previous deletes, so they
        // must be applied in recorded order.
        if(decoderResult.getDeletes() != null && decoderResult.getDeletes().isEmpty() == false){
            //Perform all deletes
            for (Pair<Integer, Integer> pair : decoderResult.getDeletes()) {
                msg.delete(pair.first, pair.second);
            }
        }
        TeltevikPrivateConfig instance = TeltevikPrivateConfig.getInstance();
        int offset = 0;
        for (TeltevikDecoderIconData iconData : decoderResult.getIcons()) {
            // offset is the total length change made so far by earlier insertions and by
            // emoji-to-phrase swaps. The span covers the subphrase text, i.e. what stood between
            // the first two delimiters.
            int startIndex = offset + iconData.subphraseStartIndex;
            int endIndex = startIndex + iconData.replacementText.length();
            //An icon is inserted only if no replacement span reaches out of the range; spans inside the range are removed
            Boolean canInsertIcon = true;
            ITeltevikReplacementSpan[] spanInRange = msg.getSpans(startIndex, endIndex, ITeltevikReplacementSpan.class);
            for (ITeltevikReplacementSpan iTeltevikReplacementSpan : spanInRange) {
                // One span sticking out of either edge blocks this icon. Spans checked before that
                // one have already been removed.
                if(msg.getSpanStart(iTeltevikReplacementSpan) < startIndex || msg.getSpanEnd(iTeltevikReplacementSpan) > endIndex){
                    canInsertIcon = false;
                    break;
                }
                msg.removeSpan(iTeltevikReplacementSpan);
            }
            if (canInsertIcon && iconData.icon != null) {
                // The lookup uses the lower-cased full phrase name that the parser recorded.
                Phrase phrase = InMemoryPhrasesHolder
                        .getPhrase(iconData.phraseName);
                if(phrase == null){
                    String codepoints = iconData.phraseName;
                    // The phrase name is split into code points, so a surrogate-pair emoji (two
                    // chars) becomes a one-element array, as the emoji lookup expects.
                    int []  codepointsArr = new int[codepoints.codePointCount(0, codepoints.length())];
                    int i = 0, index=0;
                    while (i < codepoints.length())
                    {
                        int codepoint = codepoints.codePointAt(i);
                        codepointsArr[index++] = codepoint;
                        i += Character.charCount(codepoint);
                    }
                    EmojiDescriptor emoji = InMemoryEmoticonsConfiguration.getInstance().getEmoji(codepointsArr);
                    if(emoji != null){
                        phrase = iconData.icon.getPrimaryPhrase();
                        // Without a full-replacement primary phrase, the emoji text stays and is
                        // only covered by a stub phrase. Otherwise the emoji text is swapped for
                        // the phrase name before the icon goes in.
                        if(phrase == null || phrase.isFullReplacement() == false){
                            Log.w(false, "TeltevikIconConverter", "Icon with emoji fallback doesn't have a full replacement phrase, so leaving unicode as is and covering with icon . Id: " + iconData.icon.getId());
                            phrase = Phrase.createStubPhrase(iconData.phraseName, iconData.replacementText, iconData.icon.getId(), "unknown");
                        }
                        else{
                            //Replace the emoji unicode with the phrase name
                            String replacement = phrase.getName();
                            int originalLength = endIndex - startIndex;
                            msg.replace(startIndex, endIndex, replacement);
                            // Swapping 2 chars of emoji for a 5-char phrase name moves offset by
                            // -2 + 5 = +3, which keeps later icon positions correct.
                            offset -= originalLength;
                            offset += replacement.length();
                        }
                    }
                    else{
                        Log.i(TAG,
                                "received phrase name which is not present in the map: "
                                        + iconData.phraseName + " Map version: " + InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
                        // An unknown phrase gets a stub whose part to replace is the decoded
                        // subphrase text, so the icon covers exactly that text.
                        phrase = Phrase.createStubPhrase(iconData.phraseName, iconData.replacementText, iconData.icon.getId(), "unknown");
                    }
                }
                // The origin comes from the parser (Paste or Unknown). Type and provider are read
                // from the icon itself.
                ITeltevikReplacementSpan.ImageSpanMetadata imageSpanMetadata = new ITeltevikReplacementSpan.ImageSpanMetadata(iconData.selectionOrigin, iconData.icon.getAssetType(), iconData.icon.getAssetProvider());
                int textContentsOffset = insertTeltevikIconToText(
                        context, msg, iconData.icon, startIndex,
                        phrase, suggestionDisplayer, textView, imageSpanMetadata, instance.makeNonTeltevikIconsSmart, shouldUseLandscapeLayout, false);
                //The offset is needed since the text length may have changed by the insertion.
                offset += textContentsOffset;
            }
        }
        List<StandaloneAsset> standaloneAssets = decoderResult.getStandaloneAssets();
        if(standaloneAssets.size() > 0){
            // Only the first standalone asset is restored; any others are just listed by id in a
            // warning.
            StandaloneAsset firstAsset = standaloneAssets.get(0);
            TeltevikAssetInfoBase assetInfoBase = firstAsset.assetInfo;
            String assetUrl = firstAsset.url;
            if(assetInfoBase.getAssetType() == AssetType.Places){
                if(assetInfoBase.getAssetProvider() == AssetProvider.Foursquare){
                    // The URL is put back at position 0, whatever its position was in the received
                    // text.
                    msg.insert(0, assetUrl);
                    TeltevikFoursquarePlaceSpan foursquarePlaceSpan = new TeltevikFoursquarePlaceSpan(context, (FoursquarePlacesAssetInfo)assetInfoBase, shouldUseLandscapeLayout);
                    // The place span covers the whole message after the insert, so it also spans
                    // any text that followed the URL.
                    msg.setSpan(foursquarePlaceSpan, 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);            	
                }
                else{
                    msg.insert(0, assetUrl);
                }
            }
            else{
                //Add URL
                msg.insert(0, assetUrl);
            }
            if(standaloneAssets.size() > 1){
                StringBuilder standaloneAssetsString = new StringBuilder();
                standaloneAssetsString.append("Found more than one stand-alone assets in a message:");
                for (StandaloneAsset standaloneAsset : standaloneAssets) {
                    standaloneAssetsString.append(SPACE).append(standaloneAsset.assetInfo.getId());
                }
                Log.w(true, TAG, standaloneAssetsString.toString());
            }
        }
        else{
            //Stand-alone assets cannot contain any uncovered emoji
            //The spans aren't put in a specific place, so we take the length of the entire message
            handleUncoveredEmoji(msg, 0, msg.length(), context, suggestionDisplayer, textView, shouldUseLandscapeLayout, isFromPaste, isOtherKeyboard);	
        }
        
        if (AnalyticsReporter.isInitialized()) {
        }
    }

    /**
     * Scans [start, end) one code point at a time, trying a single, then a double, then a triple
     * code-point emoji. The longest match found wins. Matches not already covered by a replacement
     * span get an icon in place without changing the text. Returns true if at least one emoji was
     * covered. The range is widened first so it never starts or ends in the middle of a surrogate
     * pair.
     */
    static boolean handleUncoveredEmoji(Editable msg, int start, int end, Context context, ISuggestionDisplayer suggestionDisplayer, IIconInfoDisplayer textView, boolean shouldUseLandscapeLayout, boolean isFromPaste, boolean isOtherKeyboard){
        boolean uncoveredEmojiFound = false;

        //Don't go halfway through surrogates
        if (start > 0 && end > start && Character.isLowSurrogate(msg.charAt(start))) {
            // A start on a low surrogate moves back one char to its high surrogate, e.g. start 3
            // inside a pair at 2..4 becomes 2.
            --start;
        }

        if (end > 0 && end < msg.length() && Character.isHighSurrogate(msg.charAt(end - 1))) {
            // A range ending just after a high surrogate is extended by one to include the
            // matching low surrogate.
            ++end;
        }
        int currentParsedHits;
        TeltevikEmoticonAssetInfo foundEmoji;

        //Get some preferences
        TeltevikPrivateConfig privateConfig = TeltevikPrivateConfig.getInstance();
        //Go over the indices in the range and search for a single letter or a combination of two letters or three letters
        for(int idx = start; idx < end;){
            int currentCharLength = 0;
            currentParsedHits = 0;
            foundEmoji = null;
            TeltevikEmoticonAssetInfo assetInfo = null;
            if(foundEmoji == null){
                //Get the character
                int currentChar = Character.codePointAt(msg, idx);
                currentCharLength = Character.charCount(currentChar);
                int twoCharsLength = 0;
                int threeCharsLength = 0;
                int secondCodePoint = -1;
                TeltevikEmoticonAssetInfo singleEmoji = null;
                // Single code points up to 255 are never looked up on their own, so a lone '#' or
                // '©' (169) is not covered.
                if(currentChar > 255){ //Don't look for a single ascii char
                    singleEmoji = createEmojiAssetInfoFromId(new int[] { currentChar });
                }
                foundEmoji = singleEmoji;
                currentParsedHits = 1;
                // The pair is tried only when the second code point starts before end.
                if(idx + currentCharLength < end){
                    secondCodePoint = Character.codePointAt(msg, idx + currentCharLength);
                    TeltevikEmoticonAssetInfo doubleEmoji = createEmojiAssetInfoFromId(new int[] { currentChar, secondCodePoint });
                    twoCharsLength = Character.charCount(secondCodePoint) + currentCharLength;
                    if(doubleEmoji != null){
                        foundEmoji = doubleEmoji;
                        currentParsedHits = 2;
                    }
                }
                // The triple is tried even when no pair matched; a match replaces any shorter one
                // found.
                if(idx + twoCharsLength < end){
                    int thirdCodePoint = Character.codePointAt(msg, idx + twoCharsLength);
                    TeltevikEmoticonAssetInfo tripleEmoji = createEmojiAssetInfoFromId(new int[]{ currentChar, secondCodePoint, thirdCodePoint });
                    if(tripleEmoji != null){
                        foundEmoji = tripleEmoji;
                        threeCharsLength = Character.charCount(thirdCodePoint) + twoCharsLength;
                        currentParsedHits = 3;
                    }
                }
                assetInfo = foundEmoji;
                // With no pair or triple match, currentCharLength keeps the length of the first
                // code point, so the scan always advances by at least one code point.
                switch (currentParsedHits) {
                    case 2:
                        currentCharLength = twoCharsLength;
                        break;
                    case 3:
                        currentCharLength = threeCharsLength;
                        break;
                    default:
                        break;
                }
            }
            if(assetInfo != null){
                //It's an emoji icon, so add the icon - but only if an icon for this wasn't already received.
                ITeltevikReplacementSpan[] replaceSpans = msg.getSpans(idx, idx + currentCharLength, ITeltevikReplacementSpan.class);
                boolean alreadyContainsReplaceSpan = false;
                if(replaceSpans != null && replaceSpans.length > 0){
                    for(ITeltevikReplacementSpan replaceSpan : replaceSpans){
                        int spanStart = msg.getSpanStart(replaceSpan);
                        int spanEnd = msg.getSpanEnd(replaceSpan);
                        //Ignore replacement spans that only touch this range
                        if(spanStart != idx + currentCharLength && spanEnd != idx){
                            alreadyContainsReplaceSpan = true;
                            break;
                        }
                    }
                }
                if(alreadyContainsReplaceSpan){
                    //If already contains a replace span, do nothing.
                }
                else{
                    Phrase primaryPhrase = assetInfo.getPrimaryPhrase();
                    // As in decodeInternal, an emoji without a full-replacement phrase gets a stub
                    // whose name and part to replace are its own text.
                    if(primaryPhrase == null || primaryPhrase.isFullReplacement() == false){
                        Log.w(false, "TeltevikIconConverter", "Uncovered emoji doesn't have a full replacement phrase, so leaving unicode as-is and covering with icon . Id: " + assetInfo.getId());
                        String textToReplace = msg.subSequence(idx, idx + currentCharLength).toString();
                        primaryPhrase = Phrase.createStubPhrase(textToReplace, textToReplace, assetInfo.getId(), "unknown");
                    }
                    Log.v(TAG, "Convering uncovered Emoji with image: " + assetInfo.getId());
                    uncoveredEmojiFound = true;
                    ITeltevikReplacementSpan.IconSelectionOrigin iconSelectionOrigin;
                    // Paste wins over other-keyboard when both flags are set; with neither, the
                    // origin is Unknown.
                    if(isFromPaste){
                        iconSelectionOrigin = IconSelectionOrigin.Paste;
                    }
                    else if(isOtherKeyboard){
                        iconSelectionOrigin = IconSelectionOrigin.OtherKeyboard;
                    }
                    else{
                        iconSelectionOrigin = IconSelectionOrigin.Unknown;
                    }
                    ImageSpanMetadata imageSpanMetadata = new ImageSpanMetadata(iconSelectionOrigin, assetInfo.getAssetType(), assetInfo.getAssetProvider());
                    // textIsUnicode is true, so the text is not replaced and the next idx +=
                    // currentCharLength stays valid.
                    TeltevikIconConverter.insertTeltevikIconToText(context, msg, assetInfo, idx, primaryPhrase, suggestionDisplayer, textView, imageSpanMetadata, privateConfig.makeNonTeltevikIconsSmart, shouldUseLandscapeLayout, true);
                }
            }
            //Go to the next char
            idx += currentCharLength;
        }
        return uncoveredEmojiFound;
    }


    /**
     * Returns null when the configured emoticons have no emoji for this exact code-point sequence.
     * An empty or null array is logged as an error but is still passed on to the lookup.
     */
    static TeltevikEmoticonAssetInfo createEmojiAssetInfoFromId(int[] codePoints) {
        TeltevikEmoticonAssetInfo assetInfo = null;
        if(codePoints == null || codePoints.length == 0){
            Log.e(true, "TeltevikIconConverter", "Received empty unicodes", new Exception());
        }
        EmojiDescriptor emoji = InMemoryEmoticonsConfiguration.getInstance().getEmoji(codePoints);
        if(emoji != null){
            // Builds metadata from the descriptor's id and code points, then wraps it as an
            // emoticon asset with no further data.
            AssetMetaData description = new AssetMetaData(emoji.id);
            description.codepointsRepresentation = emoji.codepoints;
            assetInfo = new TeltevikEmoticonAssetInfo(description, null);
        }
        return assetInfo;
    }


    /**
     * Returns the actual substring when it matches expectedString ignoring case, and
     * expectedString otherwise. Any failure is logged and swallowed: a bad range, a mismatch, or a
     * null expectedString (which then returns null). Every call site in this class uses the result
     * only inside a debug log message.
     */
    private static String safeSubstring(String string, int start, String expectedString) {
        String result = expectedString;
        try{
            String substring = string.substring(start, start + expectedString.length());
            if(substring.equalsIgnoreCase(expectedString) == false){
                throw new Exception("Expected != substring. Expected: " + expectedString + ". Substring: " + substring);
            }
            result = substring;
        }
        catch(Throwable err){
            Log.e(true, "TeltevikIconConverter", "Error in safe substring. Text: " + string + ". start: " + start + " . Length: " + (expectedString == null ? "NULL" : expectedString.length()) + ". Expected: " + expectedString);
        }
        return result;
    }

    /**
     * Walks the entries in text order and keeps offset equal to how far the current string has
     * drifted from the recorded indices. Animations and places are removed. In
     * justBringBackOriginalText mode entries are reverted to text, kept or removed, and no blocks
     * are written. Otherwise each entry becomes [length digit][id digits] at the phrase start, a
     * delimiter before and after the subphrase, and a delimiter after the phrase.
     */
    private static String encodeTeltevikMessageV2(TeltevikDecoderResult decoderResult, boolean forceDoNotReplacePhraseWithEmoji, boolean justBringBackOriginalText, boolean keepNonContextualIcons) {
        String message = decoderResult.getMessage().toString();
        TeltevikPrivateConfig instance = TeltevikPrivateConfig.getInstance();
        Log.d(TAG, "Encoding message: " + message);
        Log.d(TAG, "Encoding message params: cfg.encodeEmojisWithEmojiUnicode: " + instance.encodeEmojisWithEmojiUnicode + ". " + "cfg.encodeIconsWithEmojiReplacementWithEmojiUnicode: " + instance.encodeIconsWithEmojiReplacementWithEmojiUnicode + ". " + "forceDoNotReplacePhraseWithEmoji: " + forceDoNotReplacePhraseWithEmoji + ". justBringBackOriginalText: " + justBringBackOriginalText);
        String partToReplace;
        String replacement;
        String unicodeRepresentation;
        int offset = 0;
        if(decoderResult.getIcons().isEmpty()){
            Log.d(TAG, "No icons to encode. Returning");
        }
        else{
            for(TeltevikDecoderIconData iconData : decoderResult.getIcons()){
                partToReplace = iconData.phraseName;
                replacement = iconData.replacementText;
                if(iconData.icon == null){
                    Log.e(true, "TeltevikIconConverter", "No icon id found for icon: " + iconData);
                }
                else{
                    int subphraseOffsetChange = 0;
                    // Animated gifs and places leave no text or block at all: their unicode is cut
                    // out, and so is a space directly before the phrase.
                    if(iconData.icon.getAssetType() == AssetType.Animations
                            ||
                            iconData.icon.getAssetType() == AssetType.Places){
                        Log.d(TAG, "Removing icon for Animated gif or place: " + iconData + ". Offset: " + offset + ". Message: " + message);
                        String unicodeToReplaceText = iconData.icon.getUnicodeToReplaceText();
                        Log.d(TAG, "icon for Animated gif or place. Unicode: " + unicodeToReplaceText + ". text: " + replacement +  ". Actual string there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText));
                        message = replaceAtLocation(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText.length(), "");
                        // subphraseOffsetChange collects this entry's length change and is added
                        // to offset only once the entry is done, so positions used inside the
                        // entry stay based on the old offset.
                        subphraseOffsetChange -= unicodeToReplaceText.length();
                        //Also remove the space before the phrase
                        if(iconData.phraseStartIndex > 0 && message.subSequence(iconData.phraseStartIndex - 1 + offset, iconData.phraseStartIndex + offset).toString().equalsIgnoreCase(" ")){
                            message = replaceAtLocation(message, iconData.phraseStartIndex - 1 + offset, 1, "");
                            subphraseOffsetChange -= 1;
                        }
                        offset += subphraseOffsetChange;
                    } else if(justBringBackOriginalText){
                        String unicodeToReplaceText;
                        // Icons from a contextual replacement get their original typed text back
                        // in place of the unicode.
                        if(ITeltevikReplacementSpan.IconSelectionOrigin.isFromContextualReplacement(iconData.selectionOrigin)){
                            unicodeToReplaceText = iconData.icon.getUnicodeToReplaceText();
                            Log.d(TAG, "Replacing emoji unicode back to text. Unicode: " + unicodeToReplaceText + ". text: " + replacement + ". Actual string there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText));
                            message = replaceAtLocation(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText.length(), replacement);
                            subphraseOffsetChange -= unicodeToReplaceText.length();
                            subphraseOffsetChange += replacement.length();
                        }
                        else if(keepNonContextualIcons){
                            //Icons with an emoji fallback are left as they are
                            if(iconData.icon.hasEmojiFallback() == false){
                                unicodeToReplaceText = iconData.icon.getUnicodeToReplaceText();
                                Log.d(TAG, "Replacing emoji unicode back to text. Unicode: " + unicodeToReplaceText + ". text: " + replacement + ". Actual string there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText));
                                message = replaceAtLocation(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText.length(), replacement);
                                subphraseOffsetChange -= unicodeToReplaceText.length();
                                subphraseOffsetChange += replacement.length();
                            }
                        }
                        else{
                            //Just remove the icon if it didn't come from a contextual replacement
                            unicodeToReplaceText = iconData.icon.getUnicodeToReplaceText();
                            Log.d(TAG, "removing non contextual icon. Unicode: " + unicodeToReplaceText + ". text: " + replacement + ". Actual string there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText));
                            message = replaceAtLocation(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText.length(), "");
                            subphraseOffsetChange -= unicodeToReplaceText.length();
                        }
                        offset += subphraseOffsetChange;
                    }
                    else{
                        Log.d(TAG, "Encoding icon: " + iconData + ". Offset: " + offset + ". Message: " + message);
                        // Emoji may stay as emoji unicode. The forced option instead writes the
                        // whole phrase name, not just the subphrase, over the unicode.
                        if(iconData.icon.isEmoji() && instance.encodeEmojisWithEmojiUnicode){
                            if(forceDoNotReplacePhraseWithEmoji && justBringBackOriginalText == false){
                                String unicodeToReplaceText = iconData.icon.getUnicodeToReplaceText();
                                Log.d(TAG, "Replacing emoji unicode back to text. Unicode: " + unicodeToReplaceText + ". text: " + partToReplace + ". Actual string there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText));
                                message = replaceAtLocation(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText.length(), partToReplace);
                                subphraseOffsetChange -= unicodeToReplaceText.length();
                                subphraseOffsetChange += partToReplace.length();
                            }
                            else{
                                Log.d(TAG, "Leaving emoji as is: " + safeSubstring(message, iconData.subphraseStartIndex + offset, iconData.icon.getUnicodeRepresentation()));
                                unicodeRepresentation = iconData.icon.getUnicodeRepresentation();
                                // The emoji unicode stays in the message. Only the local phrase
                                // name is rewritten, so the last delimiter lands after the phrase
                                // as it now reads. For example, "hi:)" with subphrase offset 2
                                // becomes "hi" plus the unicode.
                                int partToReplaceStart = iconData.subphraseStartIndex - iconData.phraseStartIndex;
                                try{
                                    partToReplace = replaceAtLocation(partToReplace, partToReplaceStart, replacement.length(), unicodeRepresentation);
                                    Log.d(TAG, "Converting subphrase to emoji unicode: Phrase name: " + partToReplace + ". Part to replace: " + replacement + ". Emoji unicode: " + unicodeRepresentation + ". Emoji unicode there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeRepresentation));
                                }
                                catch(StringIndexOutOfBoundsException err){
                                    Log.e(true, "TeltevikIconConverter", "Caught a StringIndexOutOfBoundsException. PN: " + partToReplace + ". RS: " + replacement + ". phrase index: " + iconData.phraseStartIndex + ". Subphrase index: " + iconData.subphraseStartIndex, err);
                                    // Skipping here is safe for the offset, because this branch
                                    // has not changed the message before the throw.
                                    continue;
                                }
                                replacement = unicodeRepresentation;
                            }
                        }
                        else if(iconData.icon.hasEmojiFallback() && instance.encodeIconsWithEmojiReplacementWithEmojiUnicode && forceDoNotReplacePhraseWithEmoji == false){
                            unicodeRepresentation = iconData.icon.getUnicodeRepresentation();
                            int partToReplaceStart = iconData.subphraseStartIndex - iconData.phraseStartIndex;
                            try{
                                partToReplace = replaceAtLocation(partToReplace, partToReplaceStart, replacement.length(), unicodeRepresentation);	
                                Log.d(TAG, "Converting subphrase to emoji unicode: Phrase name: " + partToReplace + ". Part to replace: " + replacement + ". Emoji unicode: " + unicodeRepresentation + ". Emoji unicode there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeRepresentation));
                            }
                            catch(StringIndexOutOfBoundsException err){
                                Log.e(true, "TeltevikIconConverter", "Caught a StringIndexOutOfBoundsException. PN: " + partToReplace + ". RS: " + replacement + ". phrase index: " + iconData.phraseStartIndex + ". Subphrase index: " + iconData.subphraseStartIndex, err);
                                continue;
                            }
                            replacement = unicodeRepresentation;
                        }
                        else{
                            String unicodeToReplaceText = iconData.icon.getUnicodeToReplaceText();
                            Log.d(TAG, "Replacing emoji unicode back to text. Unicode: " + unicodeToReplaceText + ". text: " + replacement + ". Actual string there: " + safeSubstring(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText));
                            // The default case puts the recorded text back in place of the icon's
                            // unicode, so receivers without the decoder still see the original
                            // words.
                            message = replaceAtLocation(message, iconData.subphraseStartIndex + offset, unicodeToReplaceText.length(), replacement);
                            subphraseOffsetChange -= unicodeToReplaceText.length();
                            subphraseOffsetChange += replacement.length();
                        }
                        StringBuilder encodedIconStringBuilder = new StringBuilder();
                        String idRepresentation = Integer.toString(iconData.icon.getId().intId, TeltevikPrivateConfig.getInstance().decoderRadix);
                        int idRepresentationLength = idRepresentation.length();
                        int decoderChunkSize = TeltevikPrivateConfig.getInstance().decoderChunkSize;
                        float spaceNeeded = idRepresentationLength + 1;
                        // The id plus one length digit is split into whole chunks. With radix 16
                        // and chunk size 4, id 1234 is "4d2", needs 4 places and 1 chunk. Id 70000
                        // is "11170", needs 6 places and 2 chunks.
                        int chunksNeeded = (int)Math.ceil(spaceNeeded / decoderChunkSize);
                        int decoderRadix = TeltevikPrivateConfig.getInstance().decoderRadix;
                        String lengthRepresentation = Integer.toString(chunksNeeded - 1, decoderRadix);
                        // The decoder reads exactly one char for the length, so chunksNeeded - 1
                        // must fit in a single digit of the radix.
                        if(chunksNeeded > decoderRadix){
                            Log.e(true, "TeltevikIconConverter", "Id is too long: " + idRepresentation);
                        }
                        int lengthOfBlock = decoderChunkSize * chunksNeeded;
                        // The id is zero-padded to fill the block after the length digit. With
                        // chunk size 4 and 2 chunks, "11170" becomes "0011170", and with length
                        // digit "1" the block is "10011170".
                        for (int i = idRepresentation.length(); i < lengthOfBlock - 1; i++) {
                            idRepresentation = "0" + idRepresentation; //lengthOfBlock - 1 because the length also takes a codepoint of its own
                        }
                        encodedIconStringBuilder.append(lengthRepresentation);
                        encodedIconStringBuilder.append(idRepresentation);
                        String encodedIconContent = encodedIconStringBuilder.toString();
                        String[] unicodes = TeltevikPrivateConfig.getInstance().decoderCodepointStrings;
                        // Each radix digit is swapped for the codepoint string at the same index,
                        // so digit "a" becomes decoderCodepointStrings[10]. The array needs at
                        // least decoderRadix entries.
                        for (int i = 0; i < decoderRadix; i++) {
                            String decodedUnicode = Integer.toString(i, decoderRadix);
                            encodedIconContent = encodedIconContent.replace(decodedUnicode, unicodes[i]);
                        }
                        String delimiter = TeltevikPrivateConfig.getInstance().delimiterString;
                        int currentIndex = offset + iconData.phraseStartIndex;
                        // The block goes in at the phrase start. Each later insert adds the
                        // previous insert's length to offset, so its index still refers to the
                        // right spot.
                        message = insertToString(message, encodedIconContent, currentIndex);
                        offset += encodedIconContent.length();
                        message = insertToString(message, delimiter, offset + iconData.subphraseStartIndex);
                        offset += delimiter.length();
                        message = insertToString(message, delimiter, offset + iconData.subphraseStartIndex + replacement.length());
                        offset += delimiter.length();
                        // The last delimiter goes after the phrase as it reads now, which is why
                        // the rewritten partToReplace length is used.
                        currentIndex = offset + iconData.phraseStartIndex + partToReplace.length();
                        message = insertToString(message, delimiter, currentIndex);
                        offset += delimiter.length();
                        offset += subphraseOffsetChange;
                    }
                }
            }
            Log.d(TAG, "Returning encoded message: " + message);	
        }
        return message;		
    }
    /**
     * Removes numberOfCharsToRemove chars at start and puts replacement there: ("abcdef", 2, 3,
     * "X") gives "abXf". Out-of-range values throw StringIndexOutOfBoundsException from substring.
     */
    protected static String replaceAtLocation(String str, int start, int numberOfCharsToRemove, String replacement){
        String newString = str.substring(0, start)
                + replacement
                + str.substring(start + numberOfCharsToRemove);
        return newString;
    }

    /**
     * Inserts newString before index, so ("abc", "X", 1) gives "aXbc". The index must be between 0
     * and the length.
     */
    private static String insertToString(String oldString, String newString, int index){
        String newStringWithTagging = oldString.substring(0, index);
        newStringWithTagging += newString;
        newStringWithTagging += oldString.substring(index);
        return newStringWithTagging;
    }

    /**
     * Two passes over copies of the text. The first removes URLs that decode to an asset and
     * records them as standalone assets. The second repeatedly takes the earliest encoded block,
     * deletes it together with its three delimiters, and records one icon entry (for the viral id
     * it only records that a viral link was present). Every delete is recorded against the text
     * after the previous deletes, and any error stops parsing with the error set.
     */
    private static TeltevikDecoderResult decodeTeltevikMessageV2(Editable message, TeltevikDecoderResult decoderResult, boolean isFromPaste) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);
        if(decoderResult == null){
            decoderResult = new TeltevikDecoderResult(message);
        }
        
        //Length of a URL suffix that starts with a zero-width non-joiner and is not part of the URL
        int newLineMarkerLength = 7;
        int offset = 0;
        Matcher m = android.util.Patterns.WEB_URL.matcher(message.toString());
        Editable strippedMessage = Editable.Factory.getInstance().newEditable(decoderResult.getMessage());
        while (m.find())
        {
            String url = m.group();
            boolean containsNewLine = false;
            // A URL whose code point seven places from its end is U+200C loses those last seven
            // chars, and they stay in the message.
            if(url.length() >= newLineMarkerLength && url.codePointAt(url.length() - newLineMarkerLength) == '\u200C'){
                containsNewLine = true;
                url = url.substring(0, url.length() - newLineMarkerLength);
            }
            Log.d(TAG, "URL extracted: " + url);
            TeltevikAssetInfoBase extractedAssetInfo = TeltevikAssetInfoBase.decodeFromUrl(url);
            if(extractedAssetInfo != null){
                int start = m.start();
                int end = m.end();
                if(containsNewLine){
                    end -= newLineMarkerLength;
                }
                int size = end - start;
                // offset converts match positions in the original text into positions in the
                // shrinking copy. URLs at 0..10 and 15..25 are deleted at 0..10 and then 5..15.
                strippedMessage.delete(start - offset, end - offset);
                decoderResult.addDelete(start - offset, end - offset);
                decoderResult.addStandaloneAsset(extractedAssetInfo, url);                    
                offset += size;
            }
        }
        decoderResult.setMessage(strippedMessage);
        boolean moreCharsToGo = true;
        while(moreCharsToGo)
        {
            Editable mutableMessage = Editable.Factory.getInstance().newEditable(decoderResult.getMessage());
            String msg = mutableMessage.toString();
            TeltevikPrivateConfig instance = TeltevikPrivateConfig.getInstance();
            String[] unicodes = instance.decoderCodepointStrings;
            int index = indexOfAny(msg, unicodes);
            if(index >= 0)
            {
                // Exactly one char is read as the length digit. Digit d means d + 1 chunks, and
                // the block's total length, counting that digit, is (d + 1) * decoderChunkSize.
                String shortLength = msg.substring(index, index + 1);
                int length = parseUnicodeCharsToInt(decoderResult, shortLength);
                length += 1; //The encoded index doesnt mean the number of chunks, but rather the number of chunks -1
                length = (length * TeltevikPrivateConfig.getInstance().decoderChunkSize);
                int sequenceEnd = index + length;
                if(msg.length() >= sequenceEnd)
                {
                	index = index + 1;
                    String idRepresentation = msg.substring(index, sequenceEnd);
                    int id = parseUnicodeCharsToInt(decoderResult, idRepresentation);
                    // Any error recorded here stops the loop.
                    // insertTeltevikIconsToTextEncodedAsInvisible then skips decodeInternal, so a
                    // single malformed icon leaves the whole message undecoded.
                    if(decoderResult.getError() != null)
                    {
                        break;
                    }
                    if(id < 0)
                    {
                        // parseUnicodeCharsToInt returns -1 for an empty id. A parse failure has
                        // already set an error and been caught by the check above.
                        decoderResult.setError("Length < 0:" + mutableMessage);
                        break;
                    }
                    else
                    {
                        int startIndex = index - 1; //With the start index, we want to go back 1 char to where we started and delete it.
            			strippedMessage = mutableMessage.delete(startIndex, sequenceEnd);
                        decoderResult.addDelete(startIndex, sequenceEnd);
                        int singleCharDelimiterGap = 1;
                        String delimiter = TeltevikPrivateConfig.getInstance().delimiterString;
                        String strippedMessageString = strippedMessage.toString();
                        // indexOf searches from the start of the stripped text. Delimiters of
                        // earlier blocks have already been deleted, so the first hit belongs to
                        // this block unless the plain text before it contains the delimiter.
                        int startSubphrase = strippedMessageString.indexOf(delimiter); //The startSubphrase delimiter is right after the id+length characters
                        if(startSubphrase == -1){
                            decoderResult.setError("Could not find startSubphrase:" + strippedMessage);
                            break;
                        }
                        strippedMessage = strippedMessage.delete(startSubphrase, startSubphrase + singleCharDelimiterGap);
                        decoderResult.addDelete(startSubphrase, startSubphrase + singleCharDelimiterGap);
                        strippedMessageString = strippedMessage.toString();
                        //End subphrase is here, after cutting out the startSubphrase
                        int endSubphrase = strippedMessageString.indexOf(delimiter);
                        if(endSubphrase == -1){
                            decoderResult.setError("Could not find endSubphrase:" + strippedMessage);
                            break;
                        }
                        if(id == TeltevikPrivateConfig.getInstance().viralLinkImageId){
                            // For the viral id the subphrase text is deleted as well, and the next
                            // delimiter then sits where the subphrase began.
                            strippedMessage = strippedMessage.delete(startSubphrase, endSubphrase);
                            decoderResult.addDelete(startSubphrase, endSubphrase);
                            decoderResult.containsViralLink = true;
                            endSubphrase = strippedMessage.toString().indexOf(delimiter);
                            if(endSubphrase == -1){
                                decoderResult.setError("Could not find endSubphrase:" + strippedMessage);
                                break;
                            }
                        }
                        strippedMessage = strippedMessage.delete(endSubphrase, endSubphrase + singleCharDelimiterGap);
                        decoderResult.addDelete(endSubphrase, endSubphrase + singleCharDelimiterGap);
                        strippedMessageString = strippedMessage.toString();
                        int endPhrase = strippedMessageString.indexOf(delimiter);
                        if(endPhrase == -1){
                            decoderResult.setError("Could not find endPhrase:" + strippedMessage);
                            break;
                        }
                        strippedMessage = strippedMessage.delete(endPhrase, endPhrase + singleCharDelimiterGap);
                        decoderResult.addDelete(endPhrase, endPhrase + singleCharDelimiterGap);
                        if(id == TeltevikPrivateConfig.getInstance().viralLinkImageId)
                        {
                            decoderResult.setMessage(strippedMessage);
                        }
                        else{
                            // Using "x " BLOCK "hi" D ":)" D D as an example: after the four
                            // deletes the text is "x hi:)". The original text is ":)" at 4..6 and
                            // the phrase name is "hi:)" at 2..6.
                            String originalText = strippedMessage.subSequence(startSubphrase, endSubphrase).toString();
                            String currentFullPhraseName = strippedMessage.subSequence(startIndex, endPhrase).toString();
                            TeltevikAssetInfoBase assetInfoBase = TeltevikAssetInfoFactory.createTeltevikEmoticonAssetInfo(id, null, null);
                            decoderResult.addIcon(startIndex, startSubphrase, originalText, currentFullPhraseName.toLowerCase(Locale.US), assetInfoBase, isFromPaste ? ITeltevikReplacementSpan.IconSelectionOrigin.Paste : ITeltevikReplacementSpan.IconSelectionOrigin.Unknown);
                            decoderResult.setMessage(strippedMessage);
                        }
                    }
                    // The loop starts again on the updated message, so blocks are handled left to
                    // right until none remain.
                    continue;
                }
                // Reached when the length digit claims more chunks than the text still holds.
                decoderResult.setError("Received editable with sequence end out of the string: " + mutableMessage.toString());
                break;
            }
            moreCharsToGo = false;
        }
        if (AnalyticsReporter.isInitialized()) {
        }

        return decoderResult;
    }


    /**
     * Returns the smallest index at which any non-null string occurs, or -1 when none occurs or
     * either argument is null. For example, "ab" with ["b", "a"] gives 0.
     */
    private static int indexOfAny(String msg, String[] unicodes) {
        int result = -1;
        if(msg != null && unicodes != null){
            int currentResult = Integer.MAX_VALUE;
            for(String unicode : unicodes)
            {
                if (unicode != null) {
                    int newResult = msg.indexOf(unicode);
                    if(newResult != -1){ //Avoid having -1 snatch the result.
                        currentResult = (newResult < currentResult ? newResult : currentResult);
                    }
                }
            }
            if(currentResult == Integer.MAX_VALUE){
                result = -1; //Then none of the indexes was found
            }
            else{
                result = currentResult;
            }
        }
        return result;
    }
    
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Maps every codepoint string back to its digit and parses the result in the configured radix.
     * With radix 16, the strings for "1" and "a" give 26. Empty input gives -1, and so does
     * unparsable input, which also sets an error when decoderResult is non-null.
     */
    private static int parseUnicodeCharsToInt(TeltevikDecoderResult decoderResult, String shortLength) {
        int radix = TeltevikPrivateConfig.getInstance().decoderRadix;
        String[] radixCharsCodes = TeltevikPrivateConfig.getInstance().decoderCodepointStrings;
        String digits = shortLength;
        for (int i = 0; i < radix; i++) {
            digits = digits.replace(radixCharsCodes[i], Integer.toString(i, radix));
        }
        Integer result;
        if(digits.length() > 0){
            result = -1;
            try{
                result = Integer.valueOf(digits, radix);
            }
            catch(NumberFormatException err){
                if(decoderResult != null){
                    decoderResult.setError("Could not parse chars to int: " + shortLength, err);	
                }
            }
        }
        else{
            result = -1;
        }
        return result;
    }

    /**
	 * Returns the message with the Teltevik icons replaced back by their text.
	 *
	 * @param wallText the message to convert
	 * @param keepNonContextualIcons whether icons that didn't come from a contextual replacement are kept
	 * @param logIfNoOriginalText whether to log icons that have no original text
	 * @return The decoded message.
	 */
    static String getOriginalString(Spannable wallText, boolean keepNonContextualIcons, boolean logIfNoOriginalText) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);
        TeltevikDecoderResult decoderResult = encodeInternal(wallText, logIfNoOriginalText);
        return encodeTeltevikMessageV2(decoderResult, false, true, keepNonContextualIcons);
    }

    /**
     * Strips every icon-info span. decodeMessage calls this when no text view will display the
     * result.
     */
    private static void removeAllTextViewSpecificSpans(Spannable message) {
        ITeltevikIconInfoSpan[] icons = message.getSpans(0, message.length(), ITeltevikIconInfoSpan.class);
        if(icons != null && icons.length != 0){
            for (ITeltevikIconInfoSpan spanToRemove : icons) {
                message.removeSpan(spanToRemove);
            }
        }
    }

    /**
     * Suggestion spans are cleared only inside the branch that found marker spans. A message with
     * suggestion spans but no markers keeps them.
     */
    private static void removeAllEditTextSpecificSpans(Spannable message) {
        ITeltevikWordMarkerSpan[] spans = message.getSpans(0, message.length(), ITeltevikWordMarkerSpan.class);
        if(spans != null && spans.length != 0){
            for (ITeltevikWordMarkerSpan spanToRemove : spans) {
                message.removeSpan(spanToRemove);
            }
            TeltevikSuggestionSpan[] suggestionSpans = message.getSpans(0, message.length(), TeltevikSuggestionSpan.class);
            if(suggestionSpans != null && suggestionSpans.length != 0){
                for (TeltevikSuggestionSpan suggSpan : suggestionSpans) {
                    message.removeSpan(suggSpan);
                }
            }
        }
    }

    /**
     * Unlike the two methods above, this clears marker, suggestion and replacement spans
     * regardless of which are present.
     */
    static void removeAllTeltevikSpans(Spannable message) {
        ITeltevikWordMarkerSpan[] markerSpans = message.getSpans(0, message.length(), ITeltevikWordMarkerSpan.class);
        if(markerSpans != null && markerSpans.length != 0){
            for (ITeltevikWordMarkerSpan markerSpan : markerSpans) {
                message.removeSpan(markerSpan);
            }
        }
        TeltevikSuggestionSpan[] suggestionSpans = message.getSpans(0, message.length(), TeltevikSuggestionSpan.class);
        if(suggestionSpans != null && suggestionSpans.length != 0){
            for (TeltevikSuggestionSpan suggSpan : suggestionSpans) {
                message.removeSpan(suggSpan);
            }
        }
        ITeltevikReplacementSpan[] icons = message.getSpans(0, message.length(), ITeltevikReplacementSpan.class);
        if(icons != null && icons.length != 0){
            for (ITeltevikReplacementSpan spanToRemove : icons) {
                message.removeSpan(spanToRemove);
            }
        }
    }

    /**
     * Returns the big image URL when the message, after leading spaces, holds exactly one emoticon
     * and nothing else besides viral blocks. That emoticon may be an emoji at the start or one
     * encoded block. Every other shape returns null, and so does an empty message. Blocks are
     * parsed with the same layout as the decoder, but only skipped, never deleted.
     */
    public static String getTeltevikStickerUrl(CharSequence message) {
		long time = System.currentTimeMillis();
        TeltevikStatics.makeSureTeltevikIsInitialized(false);
		String result = null;
        if(TextUtils.isEmpty(message)){
            //Nothing to check
        }
        else{
			int startTrimIndex = 0;
			int endTrimIndex = message.length();
			// Only ' ' chars are skipped here; other leading whitespace remains.
			for(startTrimIndex = 0; startTrimIndex < endTrimIndex; startTrimIndex++){
				if (message.charAt(startTrimIndex) == ' ')
				     continue;
				else
				     break;
			}
			String strippedMessage = message.subSequence(startTrimIndex, endTrimIndex).toString();
			if(TextUtils.isEmpty(strippedMessage)){
				//result will remain null
			}
			else{
				TeltevikEmoticonAssetInfo extractedAssetInfo = null;
				int index = 0;
				boolean foundPotentialCodepoint = true;
				int encodedIcons = 0;
	            main: while(foundPotentialCodepoint){
	            	index = indexOfAny(strippedMessage, TeltevikPrivateConfig.getInstance().decoderCodepointStrings);
	                // index is -1 or points later in the text, so the message does not start with
	                // a block, and an emoji must come first.
	                if (index != 0) { //No encoded icon at the start, so look for an emoji there
						if(encodedIcons == 0){
							//Allow the first characters to be a single, double or triple letter emoji.
							int maxFirstLetters = strippedMessage.length() >= 6 ? 6: (strippedMessage.length() >= 4 ? 4 : (strippedMessage.length() >= 2 ? 2 : 0));
							int charSkip = 0;
							for (int i = 0; i < maxFirstLetters ; i+=charSkip) {
								charSkip = 0;
								//Get the character
								int currentChar = Character.codePointAt(strippedMessage, i);
								int currentCharLength = Character.charCount(currentChar);
								int twoCharsLength = 0;
								int secondCodePoint = -1;
								TeltevikEmoticonAssetInfo foundEmoji = currentChar > 255 ? createEmojiAssetInfoFromId(new int[]{currentChar}) : null;
								int parsedHits = 1;
				                if(i + currentCharLength < maxFirstLetters){
				                	secondCodePoint = Character.codePointAt(strippedMessage, i + currentCharLength);
				                	TeltevikEmoticonAssetInfo doubleEmoji = createEmojiAssetInfoFromId(new int[]{currentChar, secondCodePoint});
				                	twoCharsLength = Character.charCount(secondCodePoint) + currentCharLength;
				                	if(doubleEmoji != null){
				                		foundEmoji = doubleEmoji;
				                		parsedHits = 2;
				                	}
				                }
				                if(i + twoCharsLength < maxFirstLetters){
				                	int thirdCodePoint = Character.codePointAt(strippedMessage, i + twoCharsLength);
				                	TeltevikEmoticonAssetInfo tripleEmoji = createEmojiAssetInfoFromId(new int[]{currentChar, secondCodePoint, thirdCodePoint});
				                	if(tripleEmoji != null){
				                		foundEmoji = tripleEmoji;
				                		charSkip = Character.charCount(thirdCodePoint) + twoCharsLength;
				                		parsedHits = 3;
				                	}
				                }
				                extractedAssetInfo = foundEmoji;
				                if(parsedHits == 1){
				                	charSkip = currentCharLength;
				                }
				                else if(parsedHits == 2){
				                	charSkip = twoCharsLength;
				                }
								if(extractedAssetInfo != null){
									break;
								}
							}
							if(extractedAssetInfo == null){
	        					return null; //Message is not an Teltevik sticker
	        				}
	        				else{
	            				encodedIcons++;
								// The found emoji's char count is cut from the front and the rest
								// is trimmed, so the loop sees any following text or block.
								strippedMessage = strippedMessage.substring(charSkip).trim();
								foundPotentialCodepoint = TextUtils.isEmpty(strippedMessage) == false;
								if(foundPotentialCodepoint){
									continue;
								}
								else{
									break;
								}
	        				}
						}
						else{ //encoded icons > 0
							//Cannot have more than one icon in an Teltevik sticker.
							return null; 
						}
	                }
	                // This uses the same length-digit layout as decodeTeltevikMessageV2. Here the
	                // blocks are only skipped over and nothing is deleted.
	                int length = parseUnicodeCharsToInt(null, strippedMessage.substring(index, index + 1));
	                length += 1; //The encoded index doesnt mean the number of chunks, but rather the number of chunks -1
	                length = (length * TeltevikPrivateConfig.getInstance().decoderChunkSize);
	                int sequenceEnd = index + length;
	                if(strippedMessage.length() >= sequenceEnd)
	                {
	                	index = index + 1;
	                    String idRepresentation = strippedMessage.substring(index, sequenceEnd);
	                    int id = parseUnicodeCharsToInt(null, idRepresentation);
	                    if(id < 0)
	                    {
	                        Log.w(true, TAG, "Length < 0: " + strippedMessage);
	                        return null;
	                    }
	                    else
	                    {
		                    String delimiter = TeltevikPrivateConfig.getInstance().delimiterString;
		                    // Delimiters are searched in the text after the block. Each found
		                    // position is advanced by one to step past the delimiter.
		                    String strippedMessageString = strippedMessage.substring(sequenceEnd);
		                    int startSubphrase = strippedMessageString.indexOf(delimiter); //The startSubphrase delimiter is right after the id+length characters
		                    if(startSubphrase == -1){
		                        Log.w(true, TAG, "Could not find startSubphrase: " + strippedMessageString);
		                        return null;
		                    }
		                	startSubphrase += 1;
		                    strippedMessageString = strippedMessageString.substring(startSubphrase);
		                    //End subphrase is here, after cutting out the startSubphrase
		                    int endSubphrase = strippedMessageString.indexOf(delimiter);
		                    if(endSubphrase == -1){
		                        Log.w(true, TAG, "Could not find endSubphrase: " + strippedMessageString);
		                        return null;
		                    }
		                    if(id == TeltevikPrivateConfig.getInstance().viralLinkImageId){
		                        strippedMessageString = strippedMessageString.substring(endSubphrase);
			                	endSubphrase = 0;
		                    }
		                	endSubphrase += 1;
		                    strippedMessageString = strippedMessageString.substring(endSubphrase);
		                    int endPhrase = strippedMessageString.indexOf(delimiter);
		                    if(endPhrase == -1){
		                        Log.w(true, TAG, "Could not find endPhrase: " + strippedMessageString);
		                        return null;
		                    }
		                	endPhrase += 1;
		                    strippedMessageString = strippedMessageString.substring(endPhrase);
	                        if(id == TeltevikPrivateConfig.getInstance().viralLinkImageId)
	                        {
                    			strippedMessage = strippedMessageString.trim();
	        					// A viral block ends the check with success only when nothing
	        					// follows and exactly one icon was counted. Otherwise the loop
	        					// goes on, and empty input with no icon returns null in the next
	        					// pass.
	        					if(TextUtils.isEmpty(strippedMessage) == false || encodedIcons != 1){
	        						continue; //Go over the rest of the message
	        					}
	        					else{
                            		//We're good. return the found asset url
	        						break;
	        					}
	                        }
	                        else{
	        					if(encodedIcons > 0){
	        						//If not good so far, its an error anyway
	        						return null; 
	        					}
	                            // The cast requires the factory to return a
	                            // TeltevikEmoticonAssetInfo for this id; any other class throws
	                            // ClassCastException.
	                            extractedAssetInfo = (TeltevikEmoticonAssetInfo) TeltevikAssetInfoFactory.createTeltevikEmoticonAssetInfo(id, null, null);
	    						if(extractedAssetInfo.getAssetType() == AssetType.Emoticons){
		        					encodedIcons++;
	                    			strippedMessage = strippedMessageString.trim();
									foundPotentialCodepoint = TextUtils.isEmpty(strippedMessage) == false;
									if(foundPotentialCodepoint){
		            					continue; //Go over potential subphrase to go handle the next icon
									}
	        					}
	        					else{
	        						return null; //Message is not an Teltevik sticker
	        					}
	                        }
	                    }
	                }
	                else
	                {
	                    Log.w(true, TAG, "Received string with sequence end out of the string: " + strippedMessage);
	                    return null;
	                }
	    		}
	            // Early returns skip this timing, so only messages that reach the end of the loop
	            // are reported.
	            if (AnalyticsReporter.isInitialized()) {
	                AnalyticsReporter.ReportTiming(Verbosity.Verbose, time, "Is Message Teltevik Sticker", "Is Message Teltevik Sticker", String.valueOf(message.length()), "TeltevikIconConverter", "num chars");
	            }
	            // Every path that reaches this point has counted exactly one icon, so
	            // extractedAssetInfo is set here.
	            result = extractedAssetInfo.getImageUrl(-1, -1, AssetSizeClass.Big);
			}
        }
        return result; 
    }

}
