/*
 * Watches edits to a TeltevikEditText, keeps its image, suggestion and marker spans in step with
 * the typed text, and then shows suggestions, auto-replaces a phrase or opens a tutorial popup.
 * beforeTextChanged records what a deletion is about to remove: an image span with its suggestion
 * span, or a marker span with the text under it. onTextChanged filters repeated notifications and
 * records the inserted range. afterTextChanged acts on those fields, so the three callbacks share
 * state and rely on running in that order for each edit. The tutorial popup is placed from the
 * on-screen rectangle of the suggestion span under the cursor.
 */
package com.teltevik;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.teltevik.TeltevikTutorialView.onTutorialWindowSingleTapConfirmed;
import com.teltevik.ITeltevikReplacementSpan.IconSelectionOrigin;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.AnalyticsReporter.EditTextTutorialAction;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.contextual.ContextualPopup;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikEmoticonAssetInfo;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.AppData;
import com.teltevik.data.Phrase;
import com.teltevik.emoticons.button.TeltevikEmoticonsButtonMaker;
import com.teltevik.quick.action.QuickAction;

import java.util.ArrayList;

/**
 * One instance serves one editor and carries per-edit state from the before and on callbacks to
 * the after callback.
 */
public class TeltevikEditTextTextWatcher implements ITeltevikTextWatcher {

	private static final String TAG = "TeltevikEditTextTextWatcher";

	/**
	 * Editor whose text is processed; it also supplies cursor positions, suggestion display,
	 * screen points of text positions, and detaching and reattaching of this watcher.
	 */
	TeltevikEditText mMessageEditor;

	/**
	 * The CharSequence given to the last beforeTextChanged; afterTextChanged runs span-deletion
	 * handling only when it receives this same object, compared by identity.
	 */
	private CharSequence textBeforeTextChange;

	/**
	 * Text that came back right after a marker span deletion and must be deleted again;
	 * onTextChanged trims its last char while inserted text keeps matching it, and clears it
	 * otherwise.
	 */
	private CharSequence mTextToRemove;

	/**
	 * Start index for deleting mTextToRemove, set to the insert start minus (length - 1); -1 when
	 * no deletion is pending.
	 */
	private int mTextToRemoveStart;

	/**
	 * Image span that the current deletion reaches into; afterTextChanged removes it and all text
	 * under it.
	 */
	private ITeltevikReplacementSpan mImageSpanToRemove;

	/**
	 * Suggestion span with exactly the same range as mImageSpanToRemove, removed with it; null
	 * when there is none.
	 */
	private TeltevikSuggestionSpan mSuggestionSpanForTheReplacedImage;

	/**
	 * Text under mImageSpanToRemove before the deletion; in this class it is only logged.
	 */
	private CharSequence mTextBelowImageSpan;

	/**
	 * Marker span whose whole range the current deletion removes; afterTextChanged then puts its
	 * text back.
	 */
	private ITeltevikWordMarkerSpan mMarkerSpanToRemove;

	/**
	 * Start of that marker span, -1 when none.
	 */
	private int mMarkerSpanToRemoveStart;

	/**
	 * Text the deleted marker span covered; its length is also used to spot the same text being
	 * inserted again.
	 */
	private CharSequence mTextBelowMarkerSpan;

	/**
	 * Position (marker end - 1) where a later insertion of the same length is treated as the
	 * deleted marker text returning; -1 when not watching.
	 */
	private int mPlaceToWatchOutForReAddingDeletedTextBelowMarkerSpan;

	/**
	 * Start of the range inserted by the last recorded change.
	 */
	private int mNewTextStart;

	/**
	 * Exclusive end of that range.
	 */
	private int mNewTextEnd;

	/**
	 * Content of that range; empty for a pure deletion.
	 */
	private String mNewText;

	/**
	 * Editable last seen by afterTextChanged; calculateMarkedWordRect reads spans from it, so it
	 * needs afterTextChanged to have run first.
	 */
	private Editable mEditable;
	/**
	 * Suggestion span under the cursor found by afterTextChanged; reset to null on each change and
	 * used for suggestions, auto-replace and as the tutorial target.
	 */
	TeltevikSuggestionSpan mTeltevikSuggestionSpanForTutorial;

	private TeltevikTutorialView mTutorialView;
	private Rect mMarkedWordRect;
	TeltevikTutorialPopupWindow mTutorialWindow;

	/**
	 * Set when a single space after a recognized phrase was let through unprocessed; a second
	 * single space in a row is then processed fully.
	 */
	private boolean mLeftPopupOpenDueToSpace;

	/**
	 * True when onTextChanged saw text identical to the last reported value; afterTextChanged then
	 * returns at once.
	 */
	private boolean mDuplicateChangeReported;

	/**
	 * Full text of the last non-duplicate onTextChanged.
	 */
	private String mPreviousTextReported;

	/**
	 * Inflates the tutorial layout once and wires its close button and tap handling; any failure
	 * is caught and only logged.
	 */
	public TeltevikEditTextTextWatcher(TeltevikEditText messageEditor) {
		this.mMessageEditor = messageEditor;
		try {
			LayoutInflater inflator = (LayoutInflater) messageEditor.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			mTutorialView = (TeltevikTutorialView) inflator.inflate(R.layout.teltevik_contextual_suggestions_tutorial, null);

			Button closeButton = (Button) mTutorialView.findViewById(R.id.teltevik_tutorial_close_button);

			// Depending on this check on the tutorial view, either the close button is hidden, or
			// the settings text is hidden and the close button cancels the tutorial.
			if (mTutorialView.isNimbuzz()) {
				Log.d(TAG, "Nimbuzz detected");
				closeButton.setVisibility(View.GONE);
			} else {
				Log.d(TAG, "Showing regular tutorial");
				View settingsText = mTutorialView.findViewById(R.id.teltevik_tutorail_settings_text);
				settingsText.setVisibility(View.GONE);

				closeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							cancelTutorial();
						} catch (Throwable e) {
							Log.e(true, TAG, "Caught Exception in onClick", e);
						}
					}
				});
			}

			// A tap on the highlighted word dismisses the window, opens suggestions for the
			// tutorial span and reports the click. A tap elsewhere cancels the tutorial only when
			// closeTutorialOnClickAnywhere is set. Returns true only when one of these actions
			// ran, and false when the window is not showing.
			mTutorialView.setOnTutorialWindowSingleTapConfirmed(new onTutorialWindowSingleTapConfirmed() {

				@Override
				public boolean tutorialWindowSingleTapConfirmed(boolean onHighlight) {

					boolean retVal = false;
					try {
						if (mTutorialWindow != null && mTutorialWindow.isShowing()) {
							if (onHighlight) {
								mTutorialWindow.dismiss();
								if (mTeltevikSuggestionSpanForTutorial != null) {
									mMessageEditor.displaySuggestions(mTeltevikSuggestionSpanForTutorial, IconSelectionOrigin.ContextualManual);
									GoogleAnalyticsReporter
											.reportEvent(
													Verbosity.Info,
													"Statistics",
													"Tutorial Phrase Clicked",
													"tutorial display number: " + AppData.getInt("edit_text_tutorial_showed_times") + ", phrase: "
															+ mTeltevikSuggestionSpanForTutorial.phrase.getPhraseSubPhraseString(), 0);
									AnalyticsReporter.reportEditTextTutorialEvent(EditTextTutorialAction.phraseClicked, mMessageEditor.getMessageId(),
											mTeltevikSuggestionSpanForTutorial.phrase, AppData.getInt("edit_text_tutorial_showed_times"));
									retVal = true;
								}
							} else {
								// Not on highlighted ellipse
								if (TeltevikPrivateConfig.getInstance().closeTutorialOnClickAnywhere) {
									cancelTutorial();
									retVal = true;
								}
							}
						}
					} catch (Throwable e) {
						Log.e(true, TAG, "Caught Exception in highlightedEllipseSingleTapConfirmed", e);
					}
					return retVal;
				}

			});

		} catch (Throwable e) {
			Log.e(true, TAG, "Caught an Exception while creating edit text text watcher");
		}
	}

	/**
	 * Skips duplicate changes and may leave an open popup alone for a first space or a configured
	 * special character. With the watcher detached it then repairs spans, re-adds markers and
	 * finds the suggestion span at the cursor. Depending on suggestionMode it shows suggestions,
	 * auto-replaces, or considers the tutorial. Any Throwable is logged, and the watcher is
	 * reattached if it had been detached.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (mDuplicateChangeReported) {
			Log.v(TAG, "Duplicate text change reported. Ignoring.");
			return;
		}

		boolean watcherRemoved = false;

		try {
			TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
			// With suggestions disabled in performance-debug mode, all processing is skipped.
			if (!config.contextualIconSuggestionsEnabled && config.debugPerformance) {
				return;
			}

			Log.d(TAG, "in after text changed");

			if (mImageSpanToRemove != null) {
				Log.d(TAG, "afterTextChanged: " + ((s.getSpanStart(mImageSpanToRemove) >= 0) ? "true" : "false"));
			}

			mEditable = s;

			// Cleared before the early returns below, so a skipped change also forgets the
			// previous tutorial span.
			mTeltevikSuggestionSpanForTutorial = null;

			long startTiming = System.currentTimeMillis();

			if (mNewText != null) {
				// These checks return before the watcher is detached and before popups are
				// dismissed, so an open contextual popup stays. Example: after a phrase, typing '
				// ' gives mNewText ' '; the first space returns and sets the flag, and a second '
				// ' finds the flag set and is processed fully.
				if (!mLeftPopupOpenDueToSpace) {

					switch (mNewText.length()) {
					case 1:
						// Most likely a space after a phrase detected as such.
						// Ignore changes of first space after a recognized
						// phrase
						if (mNewText.charAt(0) == ' ') {
							Log.v(TAG, "Found a first space after a phrase, leaving the popup as is.");
							mLeftPopupOpenDueToSpace = true;
							return; // IMPORTANT: do not replace this return
									// with a break
						}
						// Ignore the first character sent to the popup for
						// certain special characters.
						if (config.leaveAutoPopupOpenCharacters.contains(mNewText.subSequence(0, 1))) {
							Log.v(TAG, "Found a special character, leaving the popup as is.");
							mLeftPopupOpenDueToSpace = false;
							return;
						}
						break;
					case 2:
						// Two chars count only when they form one surrogate pair, that is a single
						// supplementary code point such as many emoji.
						if (Character.isSurrogatePair(mNewText.charAt(0), mNewText.charAt(1))
								&& config.leaveAutoPopupOpenCharacters.contains(mNewText.subSequence(0, 2))) {
							Log.v(TAG, "Found a special surrogate pair, leaving the popup as is.");
							mLeftPopupOpenDueToSpace = false;
							return;
						}
						break;
					default:
						break;
					}
				}
			}

			// Any change that gets this far ends the "first space" allowance.
			mLeftPopupOpenDueToSpace = false;

			// Detached while the text is edited below, and watcherRemoved lets the catch block
			// reattach it if something throws.
			assertWatcherIsThis(mMessageEditor.removeTheTeltevikTextWatcher());
			watcherRemoved = true;

			// Deletion handling uses fields from beforeTextChanged, so it runs only for the same
			// text object seen there.
			if (s == textBeforeTextChange) {
				Log.d(TAG, "Start take care of span deletions");
				takeCareOfTeltevikSpanDeletions(s);
				Log.d(TAG, "End take care of span deletions");
			}

			boolean hideContextualPopup = true;

			// Empty text skips marker insertion and the span lookup, so hideContextualPopup stays
			// true and popups are dismissed.
			if (mEditable.length() > 0) {
				long start = System.currentTimeMillis();

				Log.d(TAG, "Start add markers");
				TeltevikMarkerInserter.addSuggestionMarkersToText(mEditable, mMessageEditor, mMessageEditor.getContext());
				Log.d(TAG, "End add markers");

				AnalyticsReporter.ReportTiming(Verbosity.Statistical, start, "Performance", "Phrase Highlighting",
						String.valueOf(mEditable.length()), TAG, "num chars");

				int selectionStart = mMessageEditor.getSelectionStart();
				int selectionEnd = mMessageEditor.getSelectionEnd();

				// Find the closest suggestion span to the current cursor
				// position
				TeltevikSuggestionSpan[] TeltevikSuggestionSpans = mEditable.getSpans(selectionStart, selectionEnd, TeltevikSuggestionSpan.class);
				if (TeltevikSuggestionSpans != null && TeltevikSuggestionSpans.length > 0) {
					for (TeltevikSuggestionSpan infoSpan : TeltevikSuggestionSpans) {
						int curStart = mEditable.getSpanStart(infoSpan);
						int curEnd = mEditable.getSpanEnd(infoSpan);

						boolean isAlsoAnImage = false;

						ITeltevikReplacementSpan[] imageSpans = mEditable.getSpans(curStart, curEnd, ITeltevikReplacementSpan.class);
						if (imageSpans != null && imageSpans.length > 0) {
							for (ITeltevikReplacementSpan imageSpan : imageSpans) {
								int imageSpanStart = mEditable.getSpanStart(imageSpan);
								int imageSpanEnd = mEditable.getSpanEnd(imageSpan);

								// An image span that only touches the suggestion span at one edge,
								// starting at its end or ending at its start, does not count as
								// covering it.
								if (imageSpanStart != curEnd && imageSpanEnd != curStart) {
									isAlsoAnImage = true;
									break;
								}
							}
						}

						if (!isAlsoAnImage) {
							// See that there is a marker span exactly below
							// the suggestion span
							boolean imageBelowSuggestionSpan = false;
							ITeltevikWordMarkerSpan[] markerSpans = mEditable.getSpans(curStart, curEnd, ITeltevikWordMarkerSpan.class);
							if (markerSpans != null && markerSpans.length > 0) {
								for (ITeltevikWordMarkerSpan markerSpan : markerSpans) {
									int imageSpanStart = mEditable.getSpanStart(markerSpan);
									int imageSpanEnd = mEditable.getSpanEnd(markerSpan);

									if (imageSpanStart == curStart && imageSpanEnd == curEnd) {
										imageBelowSuggestionSpan = true;
										break;
									}
								}
							}

							if (imageBelowSuggestionSpan) {
								mTeltevikSuggestionSpanForTutorial = infoSpan;
								break;
							}

							// Logged for each candidate with no image over it and no matching
							// marker span; the loop goes on to the next candidate.
							Log.e(true, TAG, "Could not find a marker span underneath a suggestion span without an image above it");
						}
					}
				}

				if (mTeltevikSuggestionSpanForTutorial != null) {
					// Found a word under the cursor. Now we need to see what to
					// do with it.
					boolean showTutorial = false;

					// Handle suggestions display
					switch (config.suggestionMode) {
					// Manual leaves suggestions to a user tap and makes the tutorial eligible; the
					// two auto modes act on the span at once and keep the contextual popup open.
					case Manual:
						// Do nothing, a displaying of the suggestions will be
						// initiated by the user manually by tapping on a word
						showTutorial = true;
						break;
					case AutoDisplaySuggestions:
						hideContextualPopup = false;
						mMessageEditor.displaySuggestions(mTeltevikSuggestionSpanForTutorial, IconSelectionOrigin.ContextualAuto);
						break;

					case AutoReplacePhrases:
						hideContextualPopup = false;
						mMessageEditor.replaceSuggestionWithIcon(mTeltevikSuggestionSpanForTutorial, IconSelectionOrigin.Autoreplace);
						break;
					default:
						break;
					}

					// Handle Tutorial Display
					if (showTutorial && config.useEditTextTutorial && !TeltevikEmoticonsButtonMaker.isEmoticonsButtonShowing() && mImageSpanToRemove == null
							&& AppData.getInt("manual_taps_count_times") < TeltevikPrivateConfig.smartUseMarkerTapCount) {
						// Reached only in Manual mode with the tutorial enabled, no emoticons
						// button showing, no image deleted by this edit, and fewer manual taps
						// than smartUseMarkerTapCount; the display count is capped by
						// maxTimesToShowTutorial.
						int showedTimes = AppData.getInt("edit_text_tutorial_showed_times");
						if (showedTimes < config.maxTimesToShowTutorial) {
							// Tutorial was not shown yet enough times. Continue
							String wordUnderCursor = mTeltevikSuggestionSpanForTutorial.phrase.getPartToReplace().trim();

							// Make sure there is actually a text there
							if (!TextUtils.isEmpty(wordUnderCursor)) {

								// Each word is considered at most once: it is added to this saved
								// list whether or not the tutorial is actually shown for it.
								ArrayList<String> wordsThatDisplayedTutorial = AppData.getStringList("words_that_displayed_tutorial");

								if (!wordsThatDisplayedTutorial.contains(wordUnderCursor)) {
									// The current word does not bring up the
									// tutorial, continue
									voila: {

										// After the first display, another needs enough listed
										// words per display and no more manual taps than displays.
										// Example: 9 words and showedTimes 2 give 9/2 = 4 by
										// integer division; with
										// numberOfWordsRequiredToShowTutorialAgain 5 the block is
										// left. On the first display both checks are skipped,
										// which also avoids dividing by zero.
										if (showedTimes != 0) {
											if (wordsThatDisplayedTutorial.size() / showedTimes < config.numberOfWordsRequiredToShowTutorialAgain) {
												break voila;
											}

											int manualTapsCountTimes = AppData.getInt("manual_taps_count_times");
											if (manualTapsCountTimes > showedTimes) {
												break voila;
											}
										}

										// A null rect, or one with left >= right, gives no usable
										// target, so no tutorial is shown for this word.
										mMarkedWordRect = calculateMarkedWordRect();
										if (mMarkedWordRect != null && mMarkedWordRect.left < mMarkedWordRect.right) {

											// Dismiss any popups that might be
											// open now
											ContextualPopup.dismissAllOpenPopups();

											// Tutorial can be shown
											showTutorialPopupWindow();

											// The counter grows only after a real display, and its
											// new value goes into the report.
											showedTimes = AppData.incrementInt("edit_text_tutorial_showed_times");
											AnalyticsReporter.reportEditTextTutorialEvent(EditTextTutorialAction.opened, mMessageEditor.getMessageId(),
													(mTeltevikSuggestionSpanForTutorial == null ? null : mTeltevikSuggestionSpanForTutorial.phrase), showedTimes);
										} else {
											// The word that should be marked
											// could not be located. Should still
											// try showing the tutorial on the
											// next word.
											if (mMarkedWordRect == null) {
												Log.w(true, TAG, "mMarkedWordRect is null, so not signaling to show tutorial");
											}

										}
									}

									wordsThatDisplayedTutorial.add(wordUnderCursor);
									AppData.putStringList("words_that_displayed_tutorial", wordsThatDisplayedTutorial);
								}
							}
						}
					}
				}
			}

			// Only the two auto modes with a found span keep contextual popups open; every other
			// outcome closes them.
			if (hideContextualPopup) {
				ContextualPopup.dismissAllOpenPopups();
			}

			// Reattached before timing is reported; clearing watcherRemoved keeps the catch block
			// from adding it a second time.
			assertWatcherIsThis(mMessageEditor.addTheTeltevikTextWatcher());
			watcherRemoved = false;

			Log.d(TAG, "ATC end");

			AnalyticsReporter.ReportTiming(Verbosity.Verbose, startTiming, "Performance", "After Text Change Processing",
					String.valueOf(mEditable.length()), TAG, "num chars");

		} catch (Throwable e) {
			Log.e(true, TAG, "Caught Exception in Aftet text changed. Message is: " + s, e);
			if (watcherRemoved) {
				assertWatcherIsThis(mMessageEditor.addTheTeltevikTextWatcher());
			}
		}
	}

	/**
	 * This is called in the afterTextChanged callback. We use it to find out if
	 * the user has tried to delete an image. If he has, we remove the image and
	 * the text below it.
	 * 
	 * @param s
	 */
	private void takeCareOfTeltevikSpanDeletions(Editable s) {
		try {

			Log.d(TAG, "Text below marker span: " + mTextBelowMarkerSpan + ". Below image span: " + mTextBelowImageSpan);

			// This stage runs only when the range recorded by onTextChanged is still in bounds and
			// still holds the inserted text (case-insensitive), so the emoji fixes touch freshly
			// inserted text.
			if (mNewTextEnd <= s.length()) {
				Editable replacingText = (Editable) s.subSequence(mNewTextStart, mNewTextEnd);

				if (replacingText != null && replacingText.toString().equalsIgnoreCase(mNewText)) {

					// Make sure everything is just THE TIP of an emoji, since
					// some times emojis are size 2 or even 3 code points
					Log.d(TAG, "Start make image spans fit emojis");
					boolean madeChanges = makeImageSpansFitEmojiAgain(s, mNewTextStart, mNewTextEnd);
					Log.d(TAG, "End make image spans fit emojis. Changed something: " + madeChanges);

					Log.d(TAG, "Start handle uncovered emojis");
					madeChanges = TeltevikIconConverter.handleUncoveredEmoji(s, mNewTextStart, mNewTextEnd, mMessageEditor.getContext(), mMessageEditor, null,
							false, false, true);
					Log.d(TAG, "End handle uncovered emojis. Covered something: " + madeChanges);

					Log.d(TAG, "Start remove isolated surrogates");

					// Make sure there are no isolated surrogates (either high
					// without low, or low without High)
					int addCharAt = mNewTextStart;
					// addCharAtEnd shrinks with each deletion so the loop stays inside the
					// inserted text. Example: inserted 'a' then a lone high surrogate at the end
					// of the text; 'a' steps by 1, the high surrogate has no next char and is
					// deleted, the end drops by one and the loop stops.
					int addCharAtEnd = mNewTextStart + replacingText.length();
					while (addCharAt < addCharAtEnd) { // Condition is dynamic,
														// can be changed by the
														// loop
						boolean isIsolatedSurrogate = false;
						int currentCharJumpSize = 1;
						char curChar = s.charAt(addCharAt);
						if (Character.isHighSurrogate(curChar)) {
							// A high surrogate followed by its low half is one code point and is
							// stepped over by 2.
							if ((addCharAt + 1 != s.length()) && (Character.isLowSurrogate(s.charAt(addCharAt + 1)))) {
								currentCharJumpSize = 2;
							} else {
								isIsolatedSurrogate = true;
							}
						} else if (Character.isLowSurrogate(curChar)) {
							// A low surrogate at index 0, or without a high surrogate before it,
							// is isolated.
							if ((addCharAt == 0) || (!Character.isHighSurrogate(s.charAt(addCharAt - 1)))) {
								isIsolatedSurrogate = true;
							}
						}

						if (isIsolatedSurrogate) {
							s.delete(addCharAt, addCharAt + 1);
							addCharAtEnd--;
							Log.w(false, TAG, "Removed lone surrogate");
							// The next char moved into the current position
							continue;
						}

						addCharAt += currentCharJumpSize;
					}

					Log.d(TAG, "End remove isolated surrogates");
				}
			}

			// The three branches exclude each other and are checked in this order: image deletion,
			// marker deletion, then removal of re-added marker text.
			if (mImageSpanToRemove != null) {
				// Completely remove the suggestion span and the text below it.
				int spanStart = mEditable.getSpanStart(mImageSpanToRemove);

				// A negative start means the span is no longer in the text, so nothing is removed.
				if (spanStart >= 0) {
					Log.d(TAG, "ATC deletion of icon needing deletion detected");

					int spanEnd = mEditable.getSpanEnd(mImageSpanToRemove);

					mEditable.removeSpan(mImageSpanToRemove);
					mEditable.removeSpan(mSuggestionSpanForTheReplacedImage);
					// Both spans are removed before the delete, which clears the rest of the
					// image's underlying text; the cursor then goes to where the image began.
					mEditable.delete(spanStart, spanEnd);

					mMessageEditor.setSelection(spanStart);

					Log.d(TAG, "Completely deleted an icon, and the text below it. Start pos: " + spanStart + ". End: " + spanEnd);
				}
			} else if (mMarkerSpanToRemove != null) {
				// Marker span was removed. Re-add the text that was below
				// the marker span.

				Log.d(TAG, "ATC deletion of marker span detected");

				// Example: a marker span over 'cat' at 4..7 removed in one deletion; 'ca' is
				// inserted at 4 and the cursor moves to 6. The insert is made while the watcher is
				// detached.
				int posToAddTo = mMarkerSpanToRemoveStart;
				int lengthToAdd = mTextBelowMarkerSpan.length() - 1; // - 1
																		// because
																		// the
																		// span
																		// itself
																		// is
																		// only
																		// the
																		// object
																		// length

				String textToAdd = mTextBelowMarkerSpan.subSequence(0, lengthToAdd).toString();
				Log.d(TAG, "Adding text that was below deleted marker span: " + textToAdd + ". Pos: " + posToAddTo);

				mEditable.insert(posToAddTo, textToAdd);

				mMessageEditor.setSelection(posToAddTo + lengthToAdd);

			} else if (mTextToRemove != null) {
				// Text that was below a deleted marker span was re-added.
				// Delete it again.
				int deleteFrom = mTextToRemoveStart;

				// Remember the current selection
				int currentSelectionStart = mMessageEditor.getSelectionStart();

				// Example after the marker case: marker end 7 gives a watch position of 6; a later
				// 3-char insertion at 6 sets the start to 6 - 2 = 4, and when onTextChanged finds
				// those chars matching it trims the text to 2, so 4..6 is deleted and the saved
				// cursor moves back by 2.
				Log.d(TAG, "Deleting text to remove: " + mTextToRemove + ". At position: " + mTextToRemoveStart);

				mEditable.delete(deleteFrom, deleteFrom + mTextToRemove.length());

				// Move the selection back by the deleted length
				mMessageEditor.setSelection(currentSelectionStart - mTextToRemove.length());
			}

		} catch (Throwable e) {
			Log.e(true, TAG, "Caught Exception while taking care of span deletion.", e);
		}
	}

	/**
	 * Ensures image spans cover an entire emoji, since sometimes a composite
	 * emoji can consist of up to three code points
	 * 
	 * @param editable
	 * @param newTextStart
	 * @param newTextEnd
	 * @return whether anything was altered
	 */
	private static boolean makeImageSpansFitEmojiAgain(Spannable editable, int newTextStart, int newTextEnd) {
		boolean didSomething = false;

		// Image spans up to three chars on either side of the inserted range are checked. Example:
		// insertion 10..12 in a 20-char text checks 7..15.
		int recoverLength = 3;
		int startToCheckAt = Math.max(0, newTextStart - recoverLength);
		int endToCheckAt = Math.min(newTextEnd + recoverLength, editable.length());

		ITeltevikReplacementSpan[] imageSpans = editable.getSpans(startToCheckAt, endToCheckAt, ITeltevikReplacementSpan.class);
		if (imageSpans != null && imageSpans.length > 0) {
			for (ITeltevikReplacementSpan imageSpan : imageSpans) {
				int spanStart = editable.getSpanStart(imageSpan);
				int spanEnd = editable.getSpanEnd(imageSpan);

				int curPos = spanStart;
				// The scan may go one char past the span's end, so an emoji that now reaches
				// beyond it can still be matched.
				int finalEndPosition = Math.min(editable.length(), spanEnd + 1);

				int emojiStartPosition = -1;
				int emojiEndPosition = -1;

				// Moving forward, look for an emoji of one, two or three code
				// points at each position
				while (curPos < finalEndPosition) {
					// At each position a three-code-point emoji is preferred over two and two over
					// one, a longer form being tried only while its next char lies before
					// endToCheckAt; the first match ends the scan, otherwise the position moves on
					// by one code point.
					TeltevikEmoticonAssetInfo singleMatch = null;
					int numCodePointsInMatch = 1; // Number of code points in
													// the match

					int firstCodePoint = Character.codePointAt(editable, curPos);
					int firstCodePointLengthInChars = Character.charCount(firstCodePoint);
					int twoCodePointsLengthInChars = 0;
					int matchLengthInChars = 0;
					// Code points up to 0xFF are not looked up alone, so such a char never matches
					// by itself, though it can begin a two- or three-code-point match.
					if (firstCodePoint > 0xFF) {
						singleMatch = TeltevikIconConverter.createEmojiAssetInfoFromId(new int[] { firstCodePoint });
					}

					int secondCodePoint = -1;
					TeltevikEmoticonAssetInfo matchUpToTwo;
					if (curPos + firstCodePointLengthInChars < endToCheckAt) {
						// Test the combination of this code point and the
						// next one
						secondCodePoint = Character.codePointAt(editable, curPos + firstCodePointLengthInChars);
						matchUpToTwo = TeltevikIconConverter.createEmojiAssetInfoFromId(new int[] { firstCodePoint, secondCodePoint });
						twoCodePointsLengthInChars = Character.charCount(secondCodePoint) + firstCodePointLengthInChars;
						if (matchUpToTwo != null) {
							numCodePointsInMatch = 2;
						} else {
							matchUpToTwo = singleMatch;
						}
					} else {
						matchUpToTwo = singleMatch;
					}

					TeltevikEmoticonAssetInfo matchingAssetInfo;
					if (curPos + twoCodePointsLengthInChars < endToCheckAt) {
						// Test the combination of this code point and the
						// next two
						int thirdCodePoint = Character.codePointAt(editable, curPos + twoCodePointsLengthInChars);
						matchingAssetInfo = TeltevikIconConverter.createEmojiAssetInfoFromId(new int[] { firstCodePoint, secondCodePoint, thirdCodePoint });
						if (matchingAssetInfo != null) {
							matchLengthInChars = Character.charCount(thirdCodePoint) + twoCodePointsLengthInChars;
							numCodePointsInMatch = 3;
						} else {
							matchingAssetInfo = matchUpToTwo;
						}
					} else {
						matchingAssetInfo = matchUpToTwo;
					}

					// numCodePointsInMatch stays 1 when nothing matched, so the step below skips
					// one code point.
					if (numCodePointsInMatch == 1) {
						matchLengthInChars = firstCodePointLengthInChars;
					} else if (numCodePointsInMatch == 2) {
						matchLengthInChars = twoCodePointsLengthInChars;
					}

					if (matchingAssetInfo != null) {
						emojiStartPosition = curPos;
						// end position is exclusive
						emojiEndPosition = curPos + matchLengthInChars;
						break;
					}

					curPos += matchLengthInChars;
				}

				// Any mismatch, including no emoji found (positions -1), detaches the image span
				// and its same-range suggestion span; they are set again only in the cases below,
				// otherwise both stay removed.
				if (emojiStartPosition != spanStart || emojiEndPosition != spanEnd) {
					didSomething = true;
					editable.removeSpan(imageSpan);

					TeltevikSuggestionSpan suggestionSpanUnderImage = getSuggestionSpanBelowImage(editable, spanStart, spanEnd);
					if (suggestionSpanUnderImage != null) {
						editable.removeSpan(suggestionSpanUnderImage);
					}

					if (emojiStartPosition >= 0 && emojiEndPosition >= 0) {
						// Sanity check
						if (emojiStartPosition >= spanStart && emojiEndPosition <= finalEndPosition) {

							// Here the emoji starts at the span start and ends beyond it; the
							// spans move to the longer range only if it stays within
							// finalEndPosition. Example: span 4..6, finalEndPosition 7, emoji at
							// 4..7, so both spans move to 4..7.
							if (emojiStartPosition <= spanStart && emojiEndPosition >= spanEnd) {
								if (emojiStartPosition >= spanStart && spanEnd < finalEndPosition && emojiEndPosition > spanEnd
										&& emojiEndPosition <= finalEndPosition) {
									if (suggestionSpanUnderImage != null) {
										editable.setSpan(suggestionSpanUnderImage, emojiStartPosition, emojiEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
									editable.setSpan(imageSpan, emojiStartPosition, emojiEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									Log.d(TAG, "Expanded emoji from: " + spanStart + "-" + finalEndPosition + " to: " + emojiStartPosition + "-" + emojiEndPosition);
								}
							} else {
								// Here the emoji lies inside the old range, so both spans move to
								// the emoji's range. Example: span 4..7 with an emoji found at
								// 4..6 moves both to 4..6.
								if (suggestionSpanUnderImage != null) {
									editable.setSpan(suggestionSpanUnderImage, emojiStartPosition, emojiEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
								editable.setSpan(imageSpan, emojiStartPosition, emojiEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								Log.d(TAG, "Reduced emoji from: " + spanStart + "-" + finalEndPosition + " to: " + emojiStartPosition + "-" + emojiEndPosition);
							}
						}
					}
				}
			}
		}

		return didSomething;
	}

	/**
	 * Returns the first suggestion span whose range equals the given range exactly, or null;
	 * partly overlapping spans are ignored.
	 */
	private static TeltevikSuggestionSpan getSuggestionSpanBelowImage(Spannable editable, int spanStart, int spanEnd) {
		TeltevikSuggestionSpan suggestionSpanUnderImage = null;

		TeltevikSuggestionSpan[] suggestionSpans = editable.getSpans(spanStart, spanEnd, TeltevikSuggestionSpan.class);
		if (suggestionSpans != null && suggestionSpans.length > 0) {
			for (TeltevikSuggestionSpan suggestionSpan : suggestionSpans) {
				int curSuggestionSpanStart = editable.getSpanStart(suggestionSpan);
				int curSuggestionSpanEnd = editable.getSpanEnd(suggestionSpan);

				if (curSuggestionSpanStart == spanStart && curSuggestionSpanEnd == spanEnd) {
					suggestionSpanUnderImage = suggestionSpan;
					break;
				}
			}
		}
		return suggestionSpanUnderImage;
	}

	/**
	 * Clears the previous edit's deletion state, then, for edits that remove more chars than they
	 * add, records which image span or marker span will be removed so afterTextChanged can finish
	 * the job.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		try {
			TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
			if (!config.contextualIconSuggestionsEnabled && config.debugPerformance) {
				return;
			}

			// Typing cancels the auto dismiss of open popups
			QuickAction.cancelAutoDismissOfAllOpenQuickActions();
			ContextualPopup.cancelAutoDismissOfAllOpenQuickActions();

			long startTiming = System.currentTimeMillis();

			mTextToRemoveStart = -1;
			mTextToRemove = null;

			// Checked before the marker fields are cleared below, because it reads the marker text
			// saved by the previous call.
			if (start == mPlaceToWatchOutForReAddingDeletedTextBelowMarkerSpan && mTextBelowMarkerSpan != null && count == 0 && after == mTextBelowMarkerSpan.length()) {
				// Re adds a text that was below a marker span that was just
				// deleted.
				mTextToRemove = mTextBelowMarkerSpan;
				mTextToRemoveStart = start - (mTextToRemove.length() - 1);
			}

			mImageSpanToRemove = null;
			mSuggestionSpanForTheReplacedImage = null;
			mTextBelowImageSpan = null;

			mMarkerSpanToRemove = null;
			mTextBelowMarkerSpan = null;
			mMarkerSpanToRemoveStart = -1;

			textBeforeTextChange = s;
			mPlaceToWatchOutForReAddingDeletedTextBelowMarkerSpan = -1;

			Log.d(TAG, "B4 text changed - start: " + start + " count: " + count + " after: " + after);

			// check if the user is trying to delete the whole image
			if (after < count) {
				Spannable span = (Spannable) s;

				// Find an image span to delete
				int imageSpanStart = -1;
				int imageSpanEnd = 0;

				// Spans touching the end of the removed range; one that does not start exactly
				// there reaches into the removed range. Example: image span 5..7 and a backspace
				// at 6 (start 6, count 1): the point is 7, the span starts at 5, so it is marked
				// for full removal.
				ITeltevikReplacementSpan[] imageSpans = span.getSpans(start + count, start + count, ITeltevikReplacementSpan.class);
				if (imageSpans != null && imageSpans.length > 0) {
					for (ITeltevikReplacementSpan imageSpan : imageSpans) {
						int curImageSpanStart = span.getSpanStart(imageSpan);
						if (curImageSpanStart != start + count) {
							mImageSpanToRemove = imageSpan;
							imageSpanStart = curImageSpanStart;
							imageSpanEnd = span.getSpanEnd(imageSpan);
							mTextBelowImageSpan = s.subSequence(imageSpanStart, imageSpanEnd).toString();
							break;
						}
					}
				}

				if (mImageSpanToRemove != null) {
					TeltevikSuggestionSpan[] suggestionSpans = span.getSpans(imageSpanStart, imageSpanEnd, TeltevikSuggestionSpan.class);
					if (suggestionSpans != null && suggestionSpans.length > 0) {
						for (TeltevikSuggestionSpan suggestionSpan : suggestionSpans) {
							int suggestionSpanStart = span.getSpanStart(suggestionSpan);
							int suggestionSpanEnd = span.getSpanEnd(suggestionSpan);
							if (suggestionSpanStart == imageSpanStart && suggestionSpanEnd == imageSpanEnd) {
								// Remember that the suggestion span needs to be
								// deleted as well
								mSuggestionSpanForTheReplacedImage = suggestionSpan;
								break;
							}
						}
					}
				} else {
					// Check if this is a case where only text was deleted,
					// which is not behind an image
					if (after == 0) {
						// Could be a backspace on a marker span!!! Check if the
						// char before
						// this one is a marker span
						ITeltevikWordMarkerSpan[] markerSpans = span.getSpans(start + count, start + count, ITeltevikWordMarkerSpan.class);
						if (markerSpans != null && markerSpans.length > 0) {
							for (ITeltevikWordMarkerSpan markerSpan : markerSpans) {
								mMarkerSpanToRemoveStart = span.getSpanStart(markerSpan);
								int markerSpanEnd = span.getSpanEnd(markerSpan);
								if (mMarkerSpanToRemoveStart == start && markerSpanEnd == start + count) {
									mMarkerSpanToRemove = markerSpan;
									mTextBelowMarkerSpan = s.subSequence(mMarkerSpanToRemoveStart, markerSpanEnd).toString();
									mPlaceToWatchOutForReAddingDeletedTextBelowMarkerSpan = markerSpanEnd - 1;
									break;
								} else {
									mMarkerSpanToRemoveStart = -1;
								}
							}
						}

					}
				}

				if (mImageSpanToRemove != null) {
					try {
						// Reports the deleted icon's id and, when a same-range suggestion span
						// exists, its phrase label; failures here are logged and leave the
						// recorded state as it is.
						String iconId = (mImageSpanToRemove.getIcon() == null ? null : mImageSpanToRemove.getIcon().getId().toString());

						String suggestionLabel = null;

						if (mSuggestionSpanForTheReplacedImage == null) {
							// A missing suggestion span is warned about only for icons that are
							// not emoticons.
							if (mImageSpanToRemove.getIcon() != null && mImageSpanToRemove.getIcon().getAssetType() != AssetType.Emoticons) {
								Log.w(false, TAG, "There was no suggestion span for a replaced image span: " + iconId);
							}
						} else {
							Phrase phrase = mSuggestionSpanForTheReplacedImage.phrase;
							if (phrase != null) {
								suggestionLabel = Phrase.getPhraseSubPhraseString(phrase.getName(), phrase.getPartToReplace());
							} else {
								Log.e(true, TAG, "There is a deleting, but phrase is null: " + iconId);
							}

						}
						GoogleAnalyticsReporter.reportEvent(Verbosity.Info, "Deleted Icon", iconId, suggestionLabel, 0);

						AnalyticsReporter.ReportTiming(Verbosity.Verbose, startTiming, "Performance", "B4 Text Change Processing",
								String.valueOf(s.length()), TAG, "num chars");

					} catch (Throwable e) {
						Log.e(true, TAG, "Caught exception while firing icon deleted event", e);
					}
				}
			}

			Log.d(TAG, "B4 text changed - end");

		} catch (Throwable e) {
			Log.e(true, TAG, "Caught Exception in beforeTextChanged", e);
		}
	}

	/**
	 * An identical repeat of the whole text sets mDuplicateChangeReported so afterTextChanged
	 * ignores it, and the fields below are left unchanged; otherwise the inserted range is
	 * recorded for afterTextChanged.
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// This is here to prevent receiving the same notification two times
		String newCombinedValue = text.toString();

		if (mPreviousTextReported != null && mPreviousTextReported.contentEquals(newCombinedValue)) {
			mDuplicateChangeReported = true;
		} else {
			mDuplicateChangeReported = false;
			mPreviousTextReported = newCombinedValue;

			TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
			if (!config.contextualIconSuggestionsEnabled && config.debugPerformance) {
				return;
			}

			Log.d(TAG, "onTextChanged.  text: " + text + ". start: " + start + ". before: " + before + ". count: " + count);

			if (mImageSpanToRemove != null) {
				Spannable span = (Spannable) text;
				Log.d(TAG, "onTextChanged: " + ((span.getSpanStart(mImageSpanToRemove) >= 0) ? "true" : "false"));
			}

			// Check if the char we are deleting is the next char along the path
			// of deletions
			if (mTextToRemove != null) {
				// While the inserted text equals the pending re-added marker text, that text loses
				// its last char; anything else cancels the pending deletion.
				CharSequence deletedText = text.subSequence(start, start + count);

				if (deletedText.toString().equalsIgnoreCase(mTextToRemove.toString())) {
					// we are still on the path of the deletions.
					// Remove the current character from the textToremove
					// string
					mTextToRemove = mTextToRemove.subSequence(0, mTextToRemove.length() - 1);

				} else {
					mTextToRemoveStart = -1;
					mTextToRemove = null;
				}
			}

			// For a pure deletion count is 0, so the recorded range is empty.
			mNewTextStart = start;
			mNewTextEnd = start + count;
			mNewText = text.subSequence(start, start + count).toString();

			Log.d(TAG, "onTextChanged - End");
		}
	}

	/**
	 * Recomputes the word rect, places the hand image beside it and shows a popup the size of the
	 * display centered over the editor; it reads mEditable and the tutorial span set by
	 * afterTextChanged.
	 */
	private void showTutorialPopupWindow() {
		Display display = ((WindowManager) mMessageEditor.getContext().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();

		// Adjust to the status bar
		Rect r = new Rect();

		((Activity) mMessageEditor.getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// r.top, the top of the visible window frame, is treated as the status bar height and
		// taken off the usable height.
		int topOffset = r.top;

		mMarkedWordRect = calculateMarkedWordRect();
		if (mMarkedWordRect == null) {
			Log.w(true, TAG, "mMarkedWordRect is null, so not showing tutorial");
		} else {
			mTutorialView.setHighlightEllipseValues(mMarkedWordRect);
			// Set up the hand instructions to show either below-left, above
			// right, etc..
			ImageView instructionsImageView = (ImageView) mTutorialView.findViewById(R.id.teltevik_tutorial_instructions_image);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity) mMessageEditor.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			// The returned array holds the drawable id, the left margin and the top margin, in
			// that order.
			int[] tapInstructionsImageAndMargin = getTapInstructionsImageAndMargin(displayMetrics.widthPixels, displayMetrics.heightPixels - topOffset,
					mMarkedWordRect);

			instructionsImageView.setImageResource(tapInstructionsImageAndMargin[0]);

			RelativeLayout.LayoutParams instructionsLayoutParams = (RelativeLayout.LayoutParams) instructionsImageView.getLayoutParams();
			instructionsLayoutParams.leftMargin = tapInstructionsImageAndMargin[1];
			instructionsLayoutParams.topMargin = tapInstructionsImageAndMargin[2];

			instructionsImageView.setLayoutParams(instructionsLayoutParams);

			// The popup is created once and reused, only resized to the current display on later
			// shows.
			if (mTutorialWindow == null) {
				mTutorialWindow = new TeltevikTutorialPopupWindow(mTutorialView, display.getWidth(), display.getHeight(), true);
			} else {
				mTutorialWindow.setWidth(display.getWidth());
				mTutorialWindow.setHeight(display.getHeight());
			}

			// With INPUT_METHOD_NOT_NEEDED the popup does not interact with the soft keyboard and
			// may be drawn over it.
			mTutorialWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			mTutorialWindow.showAtLocation(mMessageEditor, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Chooses a hand image by the screen quadrant holding the word's center. On the left half the
	 * hand's left edge is at the center x, on the right half its right edge is. In the top half
	 * the hand starts at the word's bottom, in the bottom half its bottom rests on the word's top.
	 * Example: 1080x1800 with center (300, 500) picks bottom_left at margins (300, rect.bottom).
	 */
	private int[] getTapInstructionsImageAndMargin(int width, int height, Rect wordRect) {
		int[] retVal;

		// Because >= is used, a center exactly on a midline counts as left or top.
		if (width / 2 >= wordRect.centerX()) {
			// Left side of the screen
			if (height / 2 >= wordRect.centerY()) {
				// Top left - point from below
				retVal = new int[] { R.drawable.teltevik_tutorial_bottom_left, wordRect.centerX(), wordRect.bottom };
			} else {
				// Bottom left - point from above
				BitmapDrawable handDrawable = ((BitmapDrawable) mMessageEditor.getContext().getResources().getDrawable(R.drawable.teltevik_tutorial_top_left));
				retVal = new int[] { R.drawable.teltevik_tutorial_top_left, wordRect.centerX(), wordRect.top - handDrawable.getBitmap().getHeight() };
			}

		} else {
			// Right side of the screen
			if (height / 2 >= wordRect.centerY()) {
				// Top right
				BitmapDrawable handDrawable = ((BitmapDrawable) mMessageEditor.getContext().getResources()
						.getDrawable(R.drawable.teltevik_tutorial_bottom_right));
				retVal = new int[] { R.drawable.teltevik_tutorial_bottom_right, wordRect.centerX() - handDrawable.getBitmap().getWidth(), wordRect.bottom };
			} else {
				// Bottom right
				BitmapDrawable handDrawable = ((BitmapDrawable) mMessageEditor.getContext().getResources().getDrawable(R.drawable.teltevik_tutorial_top_right));
				retVal = new int[] { R.drawable.teltevik_tutorial_top_right, wordRect.centerX() - handDrawable.getBitmap().getWidth(),
						wordRect.top - handDrawable.getBitmap().getHeight() };
			}

		}

		return retVal;
	}

	/**
	 * Builds a screen rectangle around the tutorial span from the editor's on-screen position and
	 * the text points of the span's start and end. It is padded by 7dp on each side and shifted up
	 * by the status bar offset, and is null when either point is missing.
	 */
	private Rect calculateMarkedWordRect() {
		Rect retRect = null;

		// Adjust to the status bar
		Rect r = new Rect();

		((Activity) mMessageEditor.getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int topOffset = r.top;

		// Find the word rect.
		// We can only ask for the cursor position, so need to find the
		// cursor starting point and cursor ending point
		int startPos = mEditable.getSpanStart(mTeltevikSuggestionSpanForTutorial);
		int endPos = mEditable.getSpanEnd(mTeltevikSuggestionSpanForTutorial);

		Point startPointInText = mMessageEditor.getPointOfPositionInText(startPos, true);
		Point endPointInText = mMessageEditor.getPointOfPositionInText(endPos, false);

		if (startPointInText != null && endPointInText != null) {
			// Both point in text are not null, we can work with them
			int[] messageEditorPos = new int[2];
			mMessageEditor.getLocationOnScreen(messageEditorPos);

			Log.v(TAG, String.valueOf(messageEditorPos[0] + startPointInText.x) + ", " + String.valueOf(messageEditorPos[1] + startPointInText.y) + ", "
					+ String.valueOf(messageEditorPos[0] + endPointInText.x) + ", " + String.valueOf(messageEditorPos[1] + endPointInText.y));

			// The 7dp margin scales with display density, for example 21 px at density 3.0.
			int ellipseMarginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					7.0f, mMessageEditor.getContext().getResources().getDisplayMetrics());
			int left = messageEditorPos[0] + startPointInText.x - ellipseMarginPixels;
			int top = messageEditorPos[1] + startPointInText.y - topOffset - ellipseMarginPixels; // is
																									// topOffset
																									// of
																									// status
																									// bar
																									// in
																									// pixels
			int right = messageEditorPos[0] + endPointInText.x + ellipseMarginPixels;
			// endPointInText.y is measured up from the bottom edge; this is the baseline of the word's end.
			int bottom = messageEditorPos[1] + mMessageEditor.getHeight() - mMessageEditor.getTotalPaddingBottom() - endPointInText.y - topOffset + ellipseMarginPixels;

			retRect = new Rect(left, top, right, bottom);
		}

		return retRect;
	}

	/**
	 * Only logs when the editor returns a different watcher; nothing else changes.
	 */
	private void assertWatcherIsThis(ITeltevikTextWatcher watcher) {
		if (!this.equals(watcher)) {
			Log.e(true, TAG, "Removed or added a text watcher which is not this");
		}
	}

	/**
	 * Dismisses the tutorial window and reports the cancel with the current tutorial phrase, or an
	 * empty phrase string when there is none; the window must already have been created.
	 */
	final void cancelTutorial() {
		mTutorialWindow.dismiss();

		Phrase phrase = null;
		String phraseString = "";

		if (mTeltevikSuggestionSpanForTutorial != null) {
			if (mTeltevikSuggestionSpanForTutorial.phrase != null) {
				phrase = mTeltevikSuggestionSpanForTutorial.phrase;
				phraseString = phrase.getPhraseSubPhraseString();
			}
		}

		GoogleAnalyticsReporter.reportEvent(Verbosity.Info, "Statistics", "Tutorial Canceled",
				"tutorial display number: " + AppData.getInt("edit_text_tutorial_showed_times") + ", phrase: " + phraseString, 0);

		AnalyticsReporter.reportEditTextTutorialEvent(EditTextTutorialAction.cancelled, mMessageEditor.getMessageId(), phrase,
				AppData.getInt("edit_text_tutorial_showed_times"));
	}
}
