/*
 * A LinearLayout card that hosts a content view from a phrase provider inside a sliding layer,
 * pins that layer a computed distance from the top of a given height, and restyles its background
 * and side icon as the card scrolls. Child views are looked up in onFinishInflate, so initContent
 * only works after inflation from a layout. initContent adds the content, measures, initializes it
 * with an adjusted width, computes the top margin and the oversize flag, and wires load callbacks
 * that hide the progress bar or re-measure. showHint and hideHint depend on the flag from the last
 * measurement, and the notify methods forward to the content once it is set.
 */
package com.teltevik.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.contextual.ITeltevikDelayedContentLoadingPopupView;
import com.teltevik.data.TeltevikPrivateConfig;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.teltevik.quick.action.ITeltevikPopupView;
import com.teltevik.quick.action.PhraseContextualContentViewProvider;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.ui.TeltevikUiUtil;

public class ContextualAssetView extends LinearLayout {

	/**
	 * Cap for the icon alpha in updateCardIcon, reached once position passes 1.
	 */
	public static final float IconMaxAlpha = 0.3f;

	private View cardHolder;
	private View cardIconContainer;
	private View cardBackgroundView;
	private ImageView cardIcon;
	RelativeLayout innerContentHolder;
	ProgressBar progressBar;
	private ITeltevikPopupView content;
	private TeltevikAction<View> onInitializationDoneListener;

	private int cardMinHeight;
	private int cardBaseColor;
	private int cardIconHolderWidth;
	/**
	 * Holder width minus reveal width. For example, a holder of 60 px and a reveal of 40 px give
	 * 20 px. It fixes where the icon holder reaches full width.
	 */
	private int cardIconHolderOverlapWidth;
	int hintHeight;
	private int winkWidth;
	private int screenHeight;

	/**
	 * Written only by measureAndInitializeSlidingLayer and read by showHint and hideHint. It stays
	 * false until the first measurement.
	 */
	private boolean isContentOverSized;

	/**
	 * Zero hides the icon container. Any other value shows it.
	 */
	public int index;
	TeltevikSlidingLayer slidingLayer;

	public ContextualAssetView(Context context) {
		super(context);
	}

	public ContextualAssetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		final Resources res = getResources();
		cardBaseColor = res.getColor(R.color.teltevik_contextual_asset_card_background_color);
		slidingLayer = (TeltevikSlidingLayer) findViewById(R.id.teltevik_contextual_asset_view);
		progressBar = (ProgressBar) findViewById(R.id.card_content_loader);
		cardBackgroundView = findViewById(R.id.teltevik_contextual_card_background);
		cardIcon = (ImageView) findViewById(R.id.teltevik_contextual_card_icon);
		cardIconContainer = findViewById(R.id.teltevik_contextual_card_icon_container);
		innerContentHolder = (RelativeLayout) findViewById(R.id.teltevik_contextual_card_content_holder);
		cardHolder = findViewById(R.id.teltevik_contextual_card_holder);

		cardMinHeight = (int) getResources().getDimension(R.dimen.teltevik_contextual_card_min_height);
		hintHeight = (int) res.getDimension(R.dimen.teltevik_contextual_card_hint_height);
		winkWidth = (int) res.getDimension(R.dimen.teltevik_contextual_card_wink_width);
		cardIconHolderWidth = (int) res.getDimension(R.dimen.teltevik_contextual_card_icon_holder_width);
		cardIconHolderOverlapWidth = cardIconHolderWidth
				- (int) res.getDimension(R.dimen.teltevik_contextual_card_reveal_width);

		// The progress bar stays visible until the content-loaded callback for this card's asset
		// type hides it.
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Inits the content by setting the specific view into the slidingLayer main view
	 * 
	 * @param viewProvider
	 * @param height
	 * @param index
	 * @param screenWidth
	 * @param listener
	 * @param onInitializationDoneListener
	 */
	public void initContent(final PhraseContextualContentViewProvider viewProvider, int height, final int index,
			final int screenWidth, final TeltevikSlidingLayer.OnInteractListener listener, final TeltevikAction<View> onInitializationDoneListener) {
		this.content = viewProvider.getView();
		final View view = (View) this.content;
		// Scrollable content is handed to the sliding layer so the layer can coordinate its own
		// scrolling with the content's.
		if (this.content instanceof TeltevikSlidingLayer.IScrollableContent) {
			slidingLayer.setScrollableContent((TeltevikSlidingLayer.IScrollableContent) this.content);
		}

		setInnerContentLayoutParams(view);

		this.onInitializationDoneListener = onInitializationDoneListener;

		// the view is added at the RelativeLayout - innerContentHolder
		innerContentHolder.addView(view);

		// set listener for updating view position (scroll view)
		slidingLayer.setOnInteractListener(listener);
		this.index = index;
		this.screenHeight = height;

		int containerAdjustedScreenWidth;
		// Must run before the measured width is read below, since getMeasuredWidth holds no useful
		// value until measure has been called.
		measureView();
		setCardIconVisibilityByIndex(index);
		registerToContentLoadCallback(viewProvider);
		// For example, a measured width of 1080 and a screenWidth of 1000 give 80. The result is
		// negative when screenWidth is the larger.
		containerAdjustedScreenWidth = innerContentHolder.getMeasuredWidth() - screenWidth;
		content.initialize(containerAdjustedScreenWidth);
		// Runs after initialize, so the height measured here includes whatever initialize put into
		// the content.
		measureAndInitializeSlidingLayer();
		setDelayedContentViewLoader();
		setCardIcon(viewProvider);

		// notify observer that the initialization is done
		if (this.onInitializationDoneListener != null) {
			// Called synchronously on the caller's thread, after the icon and all callbacks are
			// set.
			this.onInitializationDoneListener.call(this);
		}
	}

	/**
	 * The listener logs every callback, but it reveals the content and hides the spinner only when
	 * the reported type equals the provider's type.
	 */
	private void registerToContentLoadCallback(final PhraseContextualContentViewProvider viewProvider) {
		content.setOnContentLoadedListener(new TeltevikAction<AssetType>() {
			@Override
			public void call(AssetType assetType) {
				String logMessage = "Received content loaded callback for assetType " + assetType;
				Log.i("ContextualAssetView", logMessage);

				// only react to callbacks for this card's asset type
				if (assetType == viewProvider.getAssetType()) {

					// only when the content load complete success
					progressBar.setVisibility(View.GONE);
					innerContentHolder.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * Only content that both implements the delayed interface and reports delayed loading gets a
	 * re-measure when loading finishes. That re-measure can change the top margin and the oversize
	 * flag.
	 */
	private void setDelayedContentViewLoader() {
		if (content instanceof ITeltevikDelayedContentLoadingPopupView) {
			final ITeltevikDelayedContentLoadingPopupView delayedLoadingPopupView = (ITeltevikDelayedContentLoadingPopupView) content;
			if (delayedLoadingPopupView.getDelayedLoading()) {
				delayedLoadingPopupView.setContentLoadedListener(new Runnable() {
					@Override
					public void run() {
						measureAndInitializeSlidingLayer();
					}
				});
			}
		}
	}

	/**
	 * Asset types without a case leave the icon background unchanged.
	 */
	private void setCardIcon(final PhraseContextualContentViewProvider viewFactory) {
		AssetType assetType = viewFactory.getAssetType();
		switch (assetType) {
		case Emoticons:
			cardIcon.setBackgroundResource(R.drawable.teltevik_contextual_asset_emoticons);
			break;
		case Stickers:
			cardIcon.setBackgroundResource(R.drawable.teltevik_contextual_asset_stickers);
			break;
		case Animations:
			cardIcon.setBackgroundResource(R.drawable.teltevik_contextual_asset_gifs);
			break;
		case Places:
			cardIcon.setBackgroundResource(R.drawable.teltevik_contextual_asset_locations);
			break;
		}
	}

	/**
	 * Pre-measures the card view, used in order to position the sliding layer and to detect if the hint should be activated
	 */
	final void measureAndInitializeSlidingLayer() {
		// The cast requires the sliding layer's parent to be a LinearLayout, and throws
		// ClassCastException otherwise.
		final android.widget.LinearLayout.LayoutParams slidingLayerLayoutParams = (LinearLayout.LayoutParams) slidingLayer.getLayoutParams();
		// -1 means the content does not override the height measurement
		final int heightMeasurementOverride = content instanceof ITeltevikDelayedContentLoadingPopupView ? ((ITeltevikDelayedContentLoadingPopupView) content)
				.getHeightMeasurementOverride() : -1;
		final int actualContentViewHeight;
		// A spec of 0 is UNSPECIFIED, so cardHolder reports its natural height. An override, in
		// contrast, is clamped to screenHeight.
		if (heightMeasurementOverride == -1) {
			cardHolder.measure(0, 0);
			actualContentViewHeight = cardHolder.getMeasuredHeight();
		} else {
			actualContentViewHeight = Math.min(heightMeasurementOverride, screenHeight);
		}

		// For example, a screenHeight of 1200 and a content height of 400 give a top margin of
		// 800. A measured height above screenHeight gives a negative margin.
		slidingLayerLayoutParams.topMargin = screenHeight - actualContentViewHeight;
		slidingLayer.setLayoutParams(slidingLayerLayoutParams);

		// Content counts as oversized only when it is taller than the minimum card height plus the
		// configured threshold.
		isContentOverSized = actualContentViewHeight > (cardMinHeight + TeltevikPrivateConfig.getInstance()
				.contextualCardHeightThreshold);
	}

	private void setInnerContentLayoutParams(final View view) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(layoutParams);
	}

	private void setCardIconVisibilityByIndex(final int index) {
		if (index == 0) {
			cardIconContainer.setVisibility(View.GONE);
		} else {
			cardIconContainer.setVisibility(View.VISIBLE);
		}
	}

	private void measureView() {
		// Width is forced to the full display width and height is left unspecified, so the
		// children get measured widths before the content is initialized.
		int widthSpecs = MeasureSpec.makeMeasureSpec(TeltevikUiUtil.getScreenDisplayMatrix().widthPixels, MeasureSpec.EXACTLY);
		this.measure(widthSpecs, 0);
	}

	/**
	 * Updating the view position of the card (card background and card icon)
	 * 
	 * @param position
	 */
	public void updateByPosition(float position) {
		updateCardBackground(position);
		updateCardIcon(position);
	}

	/**
	 * Animation of sliding the view if the selected item is already exists and should make the user notice the slide movements
	 */
	public void wink() {
		// Slide the card to the left, hold it there and slide it back
		final ObjectAnimator animateWinkIn = ObjectAnimator.ofFloat(cardHolder, "translationX", 0, -winkWidth);
		final ObjectAnimator holdAnimation = ObjectAnimator.ofFloat(cardHolder, "translationX", -winkWidth, -winkWidth);
		final ObjectAnimator animateWinkOut = ObjectAnimator.ofFloat(cardHolder, "translationX", -winkWidth, 0);
		animateWinkIn.setInterpolator(new OvershootInterpolator(3));
		holdAnimation.setDuration(650);
		animateWinkOut.setInterpolator(new OvershootInterpolator(3));
		final AnimatorSet animate = new AnimatorSet();
		// The two chained before calls run the three animators in sequence. The hold animator
		// keeps the card at -winkWidth for 650 ms, and the other two use the default duration with
		// a strong overshoot.
		animate.play(animateWinkIn).before(holdAnimation);
		animate.play(holdAnimation).before(animateWinkOut);
		animate.start();
	}

	/**
	 * Showing a hint by scrolling the sliding layer when the content is oversized
	 */
	public void showHint() {
		if (isContentOverSized) {
			Runnable scrollHint = new Runnable() {
				@Override
				public void run() {
					slidingLayer.smoothScrollBy(0, hintHeight);
				}
			};

			// A zero delay still defers the scroll to a later pass of the UI thread's message
			// queue rather than running it inside this call.
			postDelayed(scrollHint, 0);
		}
	}

	/**
	 * Hiding the hint after its shown
	 */
	public void hideHint() {
		if (isContentOverSized) {
			slidingLayer.closeLayer(true, true);
		}
	}

	private void updateCardBackground(float position) {
		int currentCardColor = getShadedColorByPosition(position, cardBaseColor);
		cardBackgroundView.setBackgroundColor(currentCardColor);
		cardIconContainer.setBackgroundColor(currentCardColor);
	}

	private void updateCardIcon(final float position) {
		// Thresholds are expressed as fractions of this view's width. With a width of 1000, a
		// holder of 60 and an overlap of 20, dx is 0.98, zeroPivot is 0.92 and dPivot is 0.06.
		final float dx = 1 - (cardIconHolderOverlapWidth / (float) getWidth());
		final float zeroPivot = dx - cardIconHolderWidth / (float) getWidth();
		final float dPivot = dx - zeroPivot;

		float iconAlpha = 0.0f;
		int cardIconHolderCurrentWidth = cardIconHolderWidth;

		// Continuing that example, below 0.92 the holder is collapsed. At 0.95 its width is 60 *
		// (1 - 0.03 / 0.06) = 30. At 0.99 it is full width with alpha (1 - 0.01 / 0.02) * 0.3 =
		// 0.15.
		if (position < zeroPivot) {
			cardIconHolderCurrentWidth = 0;
		} else if (position < dx) {
			cardIconHolderCurrentWidth = (int) (cardIconHolderWidth * (1 - ((dx - position) / dPivot)));
		} else if (position <= 1.0f) {
			iconAlpha = (1.0f - ((1.0f - position) / (1.0f - dx))) * IconMaxAlpha;
		} else {
			iconAlpha = IconMaxAlpha;
		}

		final ViewGroup.LayoutParams lp = cardIconContainer.getLayoutParams();
		lp.width = cardIconHolderCurrentWidth;
		cardIconContainer.setLayoutParams(lp);
		ViewHelper.setAlpha(cardIcon, iconAlpha);

	}

	/**
	 * Each whole unit of position darkens the color by 0.12, and the fractional part adds up to
	 * another 0.12, reached at 0.7. For example, position 1.35 gives a fade of 0.35 / 0.7 * 0.12 =
	 * 0.06 and a brightness of 1 - 0.12 - 0.06 = 0.82.
	 */
	private static int getShadedColorByPosition(float position, int baseColor) {
		if (position <= 0) {
			return baseColor;
		} else {
			final float fraction = position % 1;
			final float maxSahdeDiv = 0.12f;
			final float maxDecreaseLevl = 0.7f;
			final float fade = (fraction > maxDecreaseLevl ? maxDecreaseLevl : fraction) / maxDecreaseLevl * maxSahdeDiv;
			return changeColorBrightness(baseColor, 1.0f - maxSahdeDiv * (int) position - fade);
		}
	}

	/**
	 * Scales only the HSV value component, so hue and saturation are kept.
	 */
	private static int changeColorBrightness(int color, float fraction) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= fraction;
		color = Color.HSVToColor(hsv);
		return color;
	}

	/**
	 * These notify methods do nothing until initContent has set the content.
	 */
	public void notifyNotSelected() {
		if (content != null) {
			content.notifyNotSelected();
		}
	}

	public void notifySelected() {
		if (content != null) {
			content.notifySelected();
		}
	}

	public void notifyRevealMore() {
		if (content != null) {
			content.notifyRevealMore();
		}
	}

	public void notifyRevealLess() {
		if (content != null) {
			content.notifyRevealLess();
		}
	}

	public ITeltevikPopupView getContent() {
		return content;
	}

}
