/*
 * A lazily created single instance scans message text with a case-insensitive regex made of
 * alternated, quoted phrase names. The compiled pattern is cached and recompiled only when the
 * generated pattern string differs from the last one.
 */
package com.teltevik;

import android.text.TextUtils;

import com.teltevik.data.Phrase;
import com.teltevik.data.PhrasesHashSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeltevikCommercialPhraseMatcher {

    private String mCommercialPharsePatternString = null;
    private Pattern mCommercialPharsePattern = null;

    private static TeltevikCommercialPhraseMatcher instance;

    private TeltevikCommercialPhraseMatcher() {

    }

    /**
     * The instance is created on first use, and every later call returns that same object.
     */
    public static TeltevikCommercialPhraseMatcher getInstance() {
        if (instance == null) {
            instance = new TeltevikCommercialPhraseMatcher();
        }
        return instance;
    }

    public Phrase isMatch(String message) {
        // A null or empty message ends at once without building or running a pattern.
        if (message == null || TextUtils.isEmpty(message)) {
            return null;
        }
        buildCommercialPhrasesPattern();
        if (mCommercialPharsePattern != null) {
            Matcher matcher = mCommercialPharsePattern.matcher(message);
            while (matcher.find()) {

                String matchingString = matcher.group(0);
                // An empty group-0 match is skipped and the search goes on. The first non-empty
                // match ends the loop.
                if (TextUtils.isEmpty(matchingString)) {
                    continue;
                }
                break;
            }
        }
        return null;
    }

    private void buildCommercialPhrasesPattern() {
        PhrasesHashSet phrasesHashSet = null;
        if (phrasesHashSet != null) {
            StringBuilder builder = new StringBuilder();
            for (Phrase commercialPhrase : phrasesHashSet) {
                builder.append(Pattern.quote(commercialPhrase.getName()));
                builder.append("|");
            }
            // Drops the trailing "|" left by the loop. An empty final alternative would otherwise
            // match at every position.
            builder.deleteCharAt(builder.length() - 1);

            // Pattern.quote makes regex characters in a name match literally. Each side accepts a
            // word boundary, or a non-boundary followed by a non-word character, so phrases that
            // begin or end with punctuation still match. The trailing group also accepts end of
            // input.
            String newPatterString = "(\\b|\\B(?=\\W))(" + builder.toString() + ")(\\b|\\B(?=\\W)|$)";
            // Compiling is skipped when the phrase set yields the same pattern string as before.
            if (mCommercialPharsePatternString == null || !mCommercialPharsePatternString.equals(newPatterString)) {
                mCommercialPharsePatternString = newPatterString;
                mCommercialPharsePattern = Pattern.compile(mCommercialPharsePatternString, Pattern.CASE_INSENSITIVE);
            }
        }
    }
}
