package com.teltevik;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.EditText;

import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.InMemoryDbMetaDataHolder;
import com.teltevik.data.InMemoryPhrasesHolder;
import com.teltevik.data.Phrase;

import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds suggestion and marker spans over the parts of the text that match known phrases. Spans left
 * from earlier passes are checked again and dropped when they no longer fit the text.
 */
class TeltevikMarkerInserter {

	private static final String TAG = "TeltevikMarkerInserter";

	/**
	 * Does nothing and returns false unless contextual suggestions are enabled. Returns true only
	 * if a new suggestion or marker span was set. The displayer must be an EditText, because its
	 * text size is read through a cast.
	 */
	static boolean addSuggestionMarkersToText(Spannable textSpannable, ISuggestionDisplayer suggestionDisplayer, Context  c) {
		boolean changeIntroduced = false;
		if (TeltevikPrivateConfig.getInstance().contextualIconSuggestionsEnabled) {

			removeNeededPersistableSpans(textSpannable);

			// The split keeps every separator, so the tokens joined back give the lowered text.
			// Words and separators alternate, and runs of non-word characters split one per
			// character: "hi  there" gives "hi", " ", " ", "there".
			final String[] words = textSpannable.toString().toLowerCase(Locale.US).split("\\b|\\B(?=\\W)");
			int phraseStart = 0;
			// phraseStart is the character offset of the current token in the text, and
			// wordNumInSentence is its index in words.
			int wordNumInSentence = 0;
			//Tokens looked at from each word: twice the max words in a phrase, minus one
			int maxNumOfWordsInPhrase = 2 * TeltevikPrivateConfig.getInstance().maxWordsInPhrase - 1;
			boolean isSpannedIgnorePhraseWord = false;
			HashSet<String> autoreplaceIgnorePhrases = TeltevikPrivateConfig.getInstance().autoreplaceIgnorePhrases;
			for(String word: words) {
				StringBuilder sb = new StringBuilder(word);
				String phrase = word;
				// Each candidate grows by one token. With maxWordsInPhrase 3 the candidates are
				// "a", "a ", "a b", "a b ", "a b c".
				for(int numOfWords=0; numOfWords<maxNumOfWordsInPhrase; numOfWords++) {
					int phraseEnd;
					if (numOfWords > 0) {
						if (wordNumInSentence+numOfWords >= words.length)
						{
							//Don't read past the last word
							break;
						}
						
						sb.append(words[wordNumInSentence+numOfWords]);
						phrase = sb.toString();
					}
					phraseEnd =  phraseStart+phrase.length();
					// An ignore phrase drops the persistable spans inside it and gets a temporary
					// ignore span. The loop then moves on to longer candidates without a phrase
					// lookup.
					if (autoreplaceIgnorePhrases.contains(phrase)) {
						isSpannedIgnorePhraseWord = true;
						
						removeAllSpansIfCompletelyInInclusiveRange(textSpannable, phraseStart, phraseEnd, IPersistableSpan.class);
						textSpannable.setSpan(new TeltevikIgnorePhraseSpan(), phraseStart, phraseEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						continue;
					}
					Phrase foundPhrase = InMemoryPhrasesHolder.getPhrase(phrase); 
					if (foundPhrase != null) { 
						// Only the part to replace gets spans, not the whole phrase.
						int startOfWordToReplace = phraseStart + foundPhrase.getIndexOfPartToReplaceInPhrase();
						int endOfWordToReplace = startOfWordToReplace + foundPhrase.getLengthOfPartToReplace();
						//If the word to replace intersects with some image span we don't allow the replacement
						if (isRangeIntersectImageSpan(textSpannable, startOfWordToReplace, endOfWordToReplace)) {
							continue;
						}
						
						// Skip the word when an ignore or persistable span reaches outside it.
						// Spans lying inside it are removed. A single | makes both calls run, so
						// both kinds get cleaned even when the first returns true.
						if (removeAllSpansIfCompletelyInInclusiveRange(textSpannable, startOfWordToReplace, endOfWordToReplace, TeltevikIgnorePhraseSpan.class) | 
							removeAllSpansIfCompletelyInExclusiveRange(textSpannable, startOfWordToReplace, endOfWordToReplace, IPersistableSpan.class)) {
							continue;
						}

						String originalText = textSpannable.subSequence(startOfWordToReplace, endOfWordToReplace).toString();
						//If we don't have an existing TeltevikSuggestionSpan that covers exactly the word then we create one.
						if (!isSpanCoversExactRange(textSpannable, startOfWordToReplace, endOfWordToReplace, TeltevikSuggestionSpan.class)) {

							TeltevikSuggestionSpan suggestionSpan = new TeltevikSuggestionSpan(foundPhrase, 
									suggestionDisplayer, originalText);
							textSpannable.setSpan(suggestionSpan, startOfWordToReplace, endOfWordToReplace, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							Log.d(TAG, "Created new suggestion span for text: "+originalText);
							changeIntroduced = true;
						}
						
						// Checks against both marker kinds, so a word that is already selected is
						// not marked again.
						if (!isSpanCoversExactRange(textSpannable, startOfWordToReplace, endOfWordToReplace, ITeltevikWordMarkerSpan.class)) {
						
							TeltevikNonSelectedWordMarkerSpan markerSpan = new TeltevikNonSelectedWordMarkerSpan(c, originalText,foundPhrase, ((EditText)suggestionDisplayer).getTextSize()) ;
							textSpannable.setSpan(markerSpan, startOfWordToReplace, endOfWordToReplace, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							Log.d(TAG, "Created new marker span for text: "+originalText);
							changeIntroduced = true;
						}
					}

				}
				// Advancing by the token length keeps phraseStart in step with the text, since the
				// tokens join back to it.
				phraseStart += (word.length());
				wordNumInSentence++;
			}
			if (isSpannedIgnorePhraseWord) {
				//Remove the ignore phrase spans added above
				removeAllSpansIfCompletelyInInclusiveRange(textSpannable, 0, textSpannable.length(), TeltevikIgnorePhraseSpan.class);
			}
		}
		return changeIntroduced;
	}

	/**
	 * Runs before the scan so that stale spans do not block new ones through the overlap checks
	 * below.
	 */
	private static void removeNeededPersistableSpans(
			Spannable textSpannable) {
		Object[] spans = textSpannable.getSpans(0, textSpannable.length(), IPersistableSpan.class);
		for (Object spanObject : spans) {
			removeSpanIfNeeded(textSpannable, (IPersistableSpan) spanObject);
		}
	}

	/**
	 * Spans that only touch the range at an edge do not count. An image at [0,5) does not
	 * intersect a word at [5,9).
	 */
	private static boolean isRangeIntersectImageSpan(Spannable spanable, int startIndex, int endIndex) {
		Object[] spans = spanable.getSpans(startIndex, endIndex, ITeltevikReplacementSpan.class);
		for (Object spanObject : spans) {
			int start = spanable.getSpanStart(spanObject); 
			int end = spanable.getSpanEnd(spanObject);
			if (start == endIndex || end == startIndex) {
				continue;
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Autoreplace pass over the matches of the pattern. A null pattern adds nothing and returns
	 * false. A null ignore set counts as empty.
	 */
	static boolean addSuggestionMarkersToText(Spannable spannable, Pattern maskForAutoreplaceWords, HashSet<String> ignoreWords) {
		
		boolean changed = false;
		if (maskForAutoreplaceWords != null) {
			if (ignoreWords == null) {
				ignoreWords = new HashSet<String>();
			}
			Matcher m = maskForAutoreplaceWords.matcher(spannable);
			while (m.find()) {
                int currentStart = m.start();
                String wordToReplace = m.group().toLowerCase(Locale.US);
                if (!ignoreWords.contains(wordToReplace)) {
                    Phrase matchedPhrase = InMemoryPhrasesHolder.getPhrase(wordToReplace);
                    // A matched word missing from the phrase map is logged and skipped, so the
                    // rest of the text is still processed.
                    if (matchedPhrase == null) {
                        //If something went wrong and we don't have the phrase (for example a problem in version of the parser) lets not break everything
                        Log.w(true, TAG, "The word is set to be autoreplaced, but is not in the mapping. " + wordToReplace + ". parser version: " + InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
                        continue;
                    }
                    // The part's stored index in the phrase gives its offset in the match. A
                    // match "happy day" at 10 with the part "day" gives the range [16,19).
                    int startOfWordOffset = matchedPhrase.getIndexOfPartToReplaceInPhrase();
                    int replaceStart = currentStart + startOfWordOffset;
                    int replaceEnd = replaceStart + matchedPhrase.getPartToReplace().length();
                    //If the word to replace intersects with some image span we don't allow the replacement
                    if (isRangeIntersectImageSpan(spannable, replaceStart, replaceEnd)) {
                        continue;
                    }

                    // An existing suggestion or ignore span that reaches outside the range wins.
                    // Ones inside it are removed before the new span is set. | runs both calls.
                    if (removeAllSpansIfCompletelyInInclusiveRange(spannable, replaceStart, replaceEnd, TeltevikSuggestionSpan.class) |
                            removeAllSpansIfCompletelyInInclusiveRange(spannable, replaceStart, replaceEnd, TeltevikIgnorePhraseSpan.class)) {
                        continue;
                    }

                    String originalText = spannable.subSequence(replaceStart, replaceEnd).toString();

                    // No displayer is given for autoreplace spans.
                    TeltevikSuggestionSpanForAutoreplace suggestionSpan = new TeltevikSuggestionSpanForAutoreplace(matchedPhrase, null, originalText);
                    try {
                        spannable.setSpan(suggestionSpan, replaceStart, replaceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IndexOutOfBoundsException ex) {
                        Log.e(true, TAG, "Error while setting suggestion span. Orig message: " + spannable + ". to lower: " + spannable.toString().toLowerCase(Locale.US) + ". Word: " + wordToReplace + ". Start: " + replaceStart + ". End: " + replaceEnd + ". Spannable length: " + spannable.length() + ". Phrase: " + matchedPhrase);
                    }
                    changed = true;
                }
			}
		}
		return changed;
	}

	/**
	 * Remove the spans that lie completely within the range startIndex-endIndex inclusively.
	 * Returns true if navigated spans and found at least one that was not removed.
	 */
	private static <T> boolean removeAllSpansIfCompletelyInInclusiveRange(Spannable textSpannable, int startIndex, int endIndex, Class<T> c) {
		boolean isSpannedIgnorePhraseWord  = false;
		T[] ignoreSpans = textSpannable.getSpans(startIndex, endIndex, c);
		for (Object spanObject : ignoreSpans) {
			if (textSpannable.getSpanStart(spanObject) >= startIndex && textSpannable.getSpanEnd(spanObject) <= endIndex) {
				textSpannable.removeSpan(spanObject);
			} else {
				isSpannedIgnorePhraseWord = true;
			}
		}
		return isSpannedIgnorePhraseWord;
	}

	/**
	 * Remove the spans that are contained in the range startIndex-endIndex
	 * without covering it exactly.
	 * Returns true if navigated spans and found at least one that was neither
	 * removed nor covering the range exactly.
	 */
	private static <T> boolean removeAllSpansIfCompletelyInExclusiveRange(Spannable textSpannable, int startIndex, int endIndex, Class<T> c) {
		boolean isSpannedIgnorePhraseWord = false  ;
		T[] ignoreSpans = textSpannable.getSpans(startIndex, endIndex, c);
		for (Object spanObject : ignoreSpans)
		{
			int spanStart = textSpannable.getSpanStart(spanObject);
			int spanEnd = textSpannable.getSpanEnd(spanObject);
			if ((spanStart > startIndex && spanEnd <= endIndex) || 
					(spanStart >= startIndex && spanEnd < endIndex)) {
				textSpannable.removeSpan(spanObject);
			} else if (!(spanStart == startIndex && spanEnd == endIndex)) {
				isSpannedIgnorePhraseWord = true;
			}
		}
		return isSpannedIgnorePhraseWord;
	}

	/**
	 * Checks the persistable span and removes it if needed (inconsistent span etc.)
	 */
	private static void removeSpanIfNeeded(Spannable textSpannable, IPersistableSpan persistableSpan) 
	{
		String originalText = persistableSpan.getOriginalText();
		if (TextUtils.isEmpty(originalText)) {
			//No original text in the span
			textSpannable.removeSpan(persistableSpan);
			return;
		} 

		int startOfOriginalText = textSpannable.getSpanStart(persistableSpan);
		int endOfOriginalText = textSpannable.getSpanEnd(persistableSpan);
		String textBetweenSpanIndexes = textSpannable.subSequence(startOfOriginalText, endOfOriginalText).toString();

		if (originalText.equalsIgnoreCase(textBetweenSpanIndexes)) {
			//The span text is untouched
			Phrase phrase = persistableSpan.getPhrase();
			if (phrase == null) {
				Log.e(true, TAG, "Null phrase");
				textSpannable.removeSpan(persistableSpan);
				return;
			}
			if (!phrase.isFullReplacement()) {
				//If this is full replacement phrase we don't have any more checks and we are good.
				int startOfPartToReplace = startOfOriginalText - phrase.getIndexOfPartToReplaceInPhrase();
				if (startOfPartToReplace < 0) {
					textSpannable.removeSpan(persistableSpan);
					return;
				}
				int endOfPartToReplace = endOfOriginalText + phrase.getMarginBetweenEndOfPartToReplaceToPhraseEnd();
				if (endOfPartToReplace > textSpannable.length()) {
					textSpannable.removeSpan(persistableSpan);
					return;
				}
				String partToReplaceText = textSpannable.subSequence(startOfPartToReplace, endOfPartToReplace).toString();
				if (!partToReplaceText.equalsIgnoreCase(phrase.getName())) {
					textSpannable.removeSpan(persistableSpan);
					return;
				}
			}

			//We also want to remove the spans if they intersect with images span
			if (isRangeIntersectImageSpan(textSpannable, startOfOriginalText, endOfOriginalText)) {
				textSpannable.removeSpan(persistableSpan);
			}
		} else {
			//The original text was tampered, we need to remove the span if isn't associated now with other image
			if (!isSpanMatchImageSpan(textSpannable, persistableSpan)) {
				textSpannable.removeSpan(persistableSpan);
			}
		}
	}

	/**
	 * Checks if the range of the span equals the range of an ITeltevikReplacementSpan span
	 * @return True if text of span equals to some image span, otherwise False
	 */
	private static boolean isSpanMatchImageSpan(Spannable textSpannable, Object spanObject) {
		return isSpanCoversExactRange(textSpannable, textSpannable.getSpanStart(spanObject), textSpannable.getSpanEnd(spanObject), ITeltevikReplacementSpan.class);
	}

	/**
	 * Check if there is any span of type c that covers range start-end exactly
	 * @return True if there is a span with class c that covers range start-end, otherwise False
	 */
	private static boolean isSpanCoversExactRange(Spannable textSpannable, int start, int end, Class c) {
		boolean isSpanMatchRange = false;
		Object[] imageSpanns = textSpannable.getSpans(start, end, c);
		for(Object spanObject : imageSpanns) {
			if (textSpannable.getSpanStart(spanObject) == start && 
					textSpannable.getSpanEnd(spanObject) == end) {
				isSpanMatchRange = true;
				break;
			}
		}
		return isSpanMatchRange;
	}

	
}
