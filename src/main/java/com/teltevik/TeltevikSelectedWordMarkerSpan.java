/*
 * Draws a selected suggested word as an inflated marker TextView instead of plain text. getSize
 * sets the padding, measures and lays out the view, and stores its height. draw then uses that
 * height to place the view vertically, so getSize must run before draw. Deselecting replaces this
 * span with the unselected span it was created from.
 */
package com.teltevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import com.teltevik.data.Phrase;

class TeltevikSelectedWordMarkerSpan extends ReplacementSpan  implements ITeltevikWordMarkerSpan{

	private TeltevikNonSelectedWordMarkerSpan nonSelectedSpan;
	private final TextView textView;
	private final int paddingWidth;
	private int textHeight;
	private Phrase phrase;
	private String text;

	public TeltevikSelectedWordMarkerSpan(Context context, String text, Phrase phrase, float textSizeRawPixels, TeltevikNonSelectedWordMarkerSpan teltevikNonSelectedWordMarkerSpan) {
		nonSelectedSpan = teltevikNonSelectedWordMarkerSpan;
		final LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		final int viewToInflate = R.layout.teltevik_contextual_suggestions_marker;
		// The view is inflated without a parent, so it is measured and laid out by hand in
		// prepView rather than by a view hierarchy.
		textView = (TextView) inflater.inflate(viewToInflate, null);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRawPixels);
		textView.setSelected(true);
		paddingWidth = (int)context.getResources().getDimension(R.dimen.teltevik_suggestion_box_padding);
		this.phrase = phrase;
		this.text = text;
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size. The layout call is what
	 * gives getWidth, getHeight and draw real dimensions.
	 */
	private void prepView() {
		textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		textView.layout(0, 0, textView.getMeasuredWidth(),
				textView.getMeasuredHeight());
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		prepView();
		// This local shadows the field. Baseline y plus the font descent, minus the view height,
		// puts the view's bottom on the descent line.
		int textHeight = paint.getFontMetricsInt().descent - this.textHeight + y;
		float offsetXLeft = x;
		// Away from the text start, the view is shifted left by the padding so its left padding
		// overlaps the previous character, matching the narrower width getSize reported.
		if(start > 0) {
			offsetXLeft -= paddingWidth;
		}
		canvas.save();
		canvas.translate(offsetXLeft, textHeight);
		textView.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		if (start > 0) {
			textView.setPadding(paddingWidth, 0, paddingWidth, 0);
		} else {
			textView.setPadding(0, 0, paddingWidth, 0);
		}
		prepView();
		textHeight = textView.getHeight();
		int size = 0;
		int sizeWithPadding = textView.getWidth();
		// The reported width leaves out the padding so the padding overlaps the neighbours. A
		// width of 100 with padding 10 gives 80, or 90 at the start of the text. The padding is
		// set before prepView so the measured width includes it.
		if (start > 0) {
			size =  sizeWithPadding -2*paddingWidth;
		} else {
			size = sizeWithPadding -paddingWidth;
		}
		return size;
	}

	@Override
	public void setSelected(EditText editText, boolean isSelected) {
		if (!isSelected) {
			Editable spannable = editText.getText();

			int endOfWord = spannable.getSpanEnd(this);
			int startOfWord = spannable.getSpanStart(this);
			// Does nothing when this span is not in the text.
			if (startOfWord == -1 || endOfWord == -1) {
				return;
			}
			spannable.removeSpan(this);
			spannable.setSpan(nonSelectedSpan, startOfWord, endOfWord, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
}
