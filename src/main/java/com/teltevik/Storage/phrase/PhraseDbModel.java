/*
 * One row of the phrase table: six string columns, with phrase as the primary key.
 */
package com.teltevik.Storage.phrase;

import com.teltevik.Storage.TeltevikDbModel;

public class PhraseDbModel extends TeltevikDbModel {

    public String phrase;

    public String subPhrase;

    public String emoticons;

    public String animations;

    public String places;

    public String language;
}
