/*
 * Builds a set of every stored phrase from the phrase repository and saves it as one blob through
 * BlobRepository. Each PhraseInfo with a non-empty phrase becomes either a plain Phrase or a
 * PhraseWithPartToReplace, depending on whether it carries a distinct sub-phrase. A single shared
 * instance is handed out by getInstance, and the save's outcome reaches the caller only through
 * the onFinish action.
 */
package com.teltevik.service.configuration;

import android.text.TextUtils;

import com.teltevik.Log;
import com.teltevik.Storage.blob.BlobRepository;
import com.teltevik.Storage.phrase.PhraseRepository;
import com.teltevik.data.InMemoryPhrasesHolder;
import com.teltevik.data.Phrase;
import com.teltevik.data.PhraseInfo;
import com.teltevik.data.PhraseWithPartToReplace;
import com.teltevik.data.PhrasesHashSet;
import com.teltevik.service.utils.TeltevikAction;

import java.util.List;

public class PhrasesHashUpdater {
    private static final String TAG = "PhrasesHashUpdater";

    private static PhrasesHashUpdater instance;

    public static PhrasesHashUpdater getInstance() {
        if (instance == null) {
            instance = new PhrasesHashUpdater();
        }
        return instance;
    }

    /**
     * Rebuilds the hash from every stored phrase and saves it as a single blob under
     * InMemoryPhrasesHolder.DB_KEY. onFinish is passed to that save; with no phrases
     * stored it is called with false.
     */
    public void savePhrasesHash(final TeltevikAction<Boolean> onFinish) {
        // Only the phrase and subPhrase columns are requested, as those are the only fields read
        // below.
        List<PhraseInfo> phrases = PhraseRepository.getInstance().getAll("phrase", "subPhrase");
        if (phrases != null && !phrases.isEmpty()) {
            // Sized to the number of stored rows, although rows with an empty phrase are skipped
            // and add nothing.
            PhrasesHashSet phrasesHashSet = new PhrasesHashSet(phrases.size());
            for (PhraseInfo phraseInfo : phrases) {
                String primayrPhrase = phraseInfo.getPhrase();
                if (!TextUtils.isEmpty(primayrPhrase)) {
                    String subPhrase = phraseInfo.getSubPhrase();
                    // Phrase "pizza" with sub-phrase "pizza" or none becomes a plain Phrase;
                    // phrase "pizza near me" with sub-phrase "pizza" becomes a
                    // PhraseWithPartToReplace.
                    if (TextUtils.isEmpty(subPhrase) || primayrPhrase.equals(subPhrase)) {
                        Phrase phrase = new Phrase(primayrPhrase);
                        phrasesHashSet.put(phrase);
                    } else {
                        PhraseWithPartToReplace phrasePart = new PhraseWithPartToReplace(primayrPhrase, subPhrase);
                        phrasesHashSet.put(phrasePart);
                    }
                }
            }
            // Called once after every entry is put and before the set reaches saveBlob.
            phrasesHashSet.prepareForSerializtion();

            BlobRepository.getInstance().saveBlob(InMemoryPhrasesHolder.DB_KEY, phrasesHashSet, onFinish);
        } else {
            Log.e(true, TAG, "unable to save new phrases hash - an empty phrases list found");
            onFinish.call(false);
        }
    }
}
