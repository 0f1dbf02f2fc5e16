/*
 * Colors a suggested word with the marker color while it is unselected. On selection, it swaps
 * itself in the editor's text for a TeltevikSelectedWordMarkerSpan covering the same range. The
 * selected span is created once and reused, and holds a reference back to this span so that
 * deselection can restore it.
 */
package com.teltevik;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.teltevik.data.Phrase;

class TeltevikNonSelectedWordMarkerSpan extends ForegroundColorSpan implements ITeltevikWordMarkerSpan {

	private final Context context;
	private TeltevikSelectedWordMarkerSpan selectedSpan;
	private final String text;
	private final float  textSizeRawPixels; 
	private Phrase phrase;
	
	public TeltevikNonSelectedWordMarkerSpan(Context context, String text, Phrase phrase, float textSizeRawPixels) {
		super(context.getResources().getColor(R.color.teltevik_word_marker_text_color));
		this.context = context;
		this.text = text;
		this.textSizeRawPixels = textSizeRawPixels;
		this.phrase = phrase;
	}

	@Override
	public void setSelected(EditText editText, boolean isSelected) 
	{
		// Deselection is ignored here, because the selected span handles switching back. If this
		// span is not attached to the text, nothing changes.
		if (isSelected) {
			if (selectedSpan == null) {
				selectedSpan = new TeltevikSelectedWordMarkerSpan(context, text, phrase, textSizeRawPixels, this);
			}
			Editable spannable = editText.getText();

			int endOfWord = spannable.getSpanEnd(this);
			int startOfWord = spannable.getSpanStart(this);
			if (startOfWord == -1 || endOfWord == -1) {
				return;
			}
			spannable.removeSpan(this);
			spannable.setSpan(selectedSpan, startOfWord, endOfWord, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public String getOriginalText() {
		return text;
	}

	@Override
	public Phrase getPhrase() {
		return phrase;
	}

	public TeltevikSelectedWordMarkerSpan getSelectedSpan() {
		return selectedSpan;
	}

	
}
