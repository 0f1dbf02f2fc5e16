/*
 * A phrase where only part of the text is replaced. It stores the start and length of the first
 * occurrence of the sub-phrase and overrides the part-to-replace getters of Phrase to use them.
 */
package com.teltevik.data;

import com.teltevik.Log;

public class PhraseWithPartToReplace extends Phrase {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "TeltevikPhraseWithPartToReplace";
	private int startOfPartToReplace;
	private int lengthOfPartToReplace;

	public PhraseWithPartToReplace(String phrase, String phraseSubPart) {
		super(phrase);
		initPhraseWithPartToReplace(phrase, phraseSubPart);
	}

	private void initPhraseWithPartToReplace(String phrase, String phraseSubPart) {
		// Example: phrase "happy bday!" with part "bday" gives start 6 and length 4, so the end is
		// 10 and the margin to the phrase end is 1. Out-of-range values are logged, and they are
		// stored either way.
		int start = phrase.indexOf(phraseSubPart);
		int length = phraseSubPart.length();
		if (start < 0 || length < 1 || start + length > phrase.length()) {
			Log.e(true, TAG, "Illegal params for part to replace. length: " + phrase.length() + ". startOfPartToReplace: " + start + ". lengthOfPartToReplace: " + length);
		}
		startOfPartToReplace = start;
		lengthOfPartToReplace = length;
	}

	public PhraseWithPartToReplace(PhraseInfo phraseInfo) {
		super(phraseInfo);
		initPhraseWithPartToReplace(phraseInfo.getPhrase(), phraseInfo.getSubPhrase());
	}

	@Override
	public String getPartToReplace() {
		// Recut from the name on each call, so it fails if the name has been cleared by
		// prepareForSerialization.
		return getName().substring(startOfPartToReplace, startOfPartToReplace + lengthOfPartToReplace);
	}

	@Override
	public int getIndexOfPartToReplaceInPhrase() {
		return startOfPartToReplace;
	}

	@Override
	public int getLengthOfPartToReplace() {
		return lengthOfPartToReplace;
	}

	@Override
	public int getEndOfPartToReplace() {
		return startOfPartToReplace + lengthOfPartToReplace;
	}

	@Override
	public boolean isFullReplacement() {
		return false;
	}

}
