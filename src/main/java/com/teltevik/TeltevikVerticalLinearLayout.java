/*
 * A vertical LinearLayout that inflates a placeholder as its first child and then keeps it last by
 * redirecting appended children in front of it. After XML inflation it passes its emoticons
 * button, the placeholder, itself and its edit text to TeltevikEmoticonsButtonMaker, and it
 * records whether that succeeded. If that attempt failed or never ran, the same call is tried
 * again when the layout is attached to a window. The button and edit text are located by searching
 * the layout's subtree. LayoutTraverser is a separate helper that walks a view tree depth-first
 * and hands each view to a callback.
 */
package com.teltevik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltevik.emoticons.button.TeltevikEmoticonsButtonMaker;

import java.util.List;

public class TeltevikVerticalLinearLayout extends LinearLayout {
	private static final String TAG = "TeltevikVerticalLinearLayout";
	
	private boolean mSuccessfullyCreatedButton = false;
	private TeltevikEmoticonsOnDemandButton mButton;
	private TeltevikEditText mEditText;
	
	private LinearLayout mPlaceholder;
	
	public TeltevikVerticalLinearLayout(Context context) {
		this(context, null);
	}
	public TeltevikVerticalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
		}
		init(context);
	}
	
	@SuppressLint("NewApi")
	public TeltevikVerticalLinearLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context);
	 }
	
	private void init(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflated with no parent, so the layout params are supplied explicitly in the next call.
		LinearLayout placeholder = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.teltevik_emoticons_button_popup_placeholder, null);
		// This call reaches the overridden addView with index -1 while the layout is empty.
		// Position becomes -1, which appends, so the placeholder becomes child 0.
		this.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mPlaceholder = placeholder;
	}
	
	// Children appended at the end are inserted before the last child (the placeholder)
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		int position = this.getChildCount();
		// Worked example: with the placeholder as the only child, an append arrives as index -1
		// with count 1, giving position 0, in front of the placeholder. An explicit index equal to
		// the count is also moved back one. Any other non-negative index is used as given.
		if(index != position && index >= 0){
			position = index; 
		} else {
			position = position -1;
		}
		super.addView(child, position, params);
	}
	
	LinearLayout getPlaceholder(){
		return mPlaceholder;
	}
	
	/**
	 * Falls back to the first TeltevikEditText found in this subtree; returns null if there is
	 * none.
	 */
	TeltevikEditText getTeltevikEditText() {
		if (mEditText != null) {
			return mEditText;
		}
		// Searches this layout's subtree and uses the first element of the returned list.
		List<TeltevikEditText> edittext = ViewUtils.find(
				this, TeltevikEditText.class);
		if (edittext != null && !edittext.isEmpty()) {
			return edittext.get(0);
		}
		return null;
	}
	
	TeltevikEmoticonsOnDemandButton getEmoticonsButton() {
		if(mButton != null){
			return mButton;
		}
		List<TeltevikEmoticonsOnDemandButton> button = ViewUtils.find(this, TeltevikEmoticonsOnDemandButton.class);
		if(button != null && !button.isEmpty()){
			return button.get(0);
		}
		return null;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(TAG, "Finished inflating");
		if(!isInEditMode()) {
			// Runs after the XML children are added, so the searches can find the button and edit
			// text. The result decides whether onAttachedToWindow tries again.
			mSuccessfullyCreatedButton = new TeltevikEmoticonsButtonMaker().makeButtonTeltevikEmoticonsButton(
					getEmoticonsButton(), getPlaceholder(), this, getTeltevikEditText(), null, false);
			Log.v(TAG, "Finished inflate. Result: " + mSuccessfullyCreatedButton);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Retries only when the inflate-time attempt failed or never ran, e.g. when the layout was
		// built in code rather than inflated.
		if(!isInEditMode() && !mSuccessfullyCreatedButton){
			mSuccessfullyCreatedButton = new TeltevikEmoticonsButtonMaker().makeButtonTeltevikEmoticonsButton(
					getEmoticonsButton(), getPlaceholder(), this, getTeltevikEditText(), null, false);
			Log.v(TAG, "Finished attaching. Result: " + mSuccessfullyCreatedButton);
		}
	}

	/**
	 * Walks a view hierarchy depth-first and hands every view to a {@link Processor}.
	 */
	static class LayoutTraverser {
		public interface Processor {
			public void process(View curView);
		}

		private final Processor processor;

		private LayoutTraverser(Processor processor) {
			this.processor = processor;
		}
		
		public static LayoutTraverser build(Processor processor) {
			return new LayoutTraverser(processor);
		}
		
		/**
		 * Each child is processed before its own children. The root is processed only when
		 * includeParentOfLayout is true. Nested groups are always walked with false because the
		 * loop has already processed them.
		 */
		public void traverse(ViewGroup layout, boolean includeParentOfLayout) {
			int count = layout.getChildCount();
			if (includeParentOfLayout) {
				processor.process(layout);
			}

			for (int index = 0; index < count; ++index) {
				View currentView = layout.getChildAt(index);
				processor.process(currentView);
				if (currentView instanceof ViewGroup) {
					traverse((ViewGroup) currentView, false);
				}
			}
		}
	}
}
