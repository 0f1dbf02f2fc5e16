package com.teltevik;

import com.teltevik.data.Phrase;

/**
 * Differs from the base class only by type. Clicks use the inherited onClick.
 */
public class TeltevikSuggestionSpanForAutoreplace extends TeltevikSuggestionSpan {

    public TeltevikSuggestionSpanForAutoreplace(Phrase phrase, ISuggestionDisplayer suggestionDisplayerr, String originalTextt) {
        super(phrase, suggestionDisplayerr, originalTextt);
    }

    // NOTE: THE BASE CLASS onClick DOES WHAT THIS CLASS NEED TO DO, SO WE'RE
    // NOT OVERRIDING IT

}
