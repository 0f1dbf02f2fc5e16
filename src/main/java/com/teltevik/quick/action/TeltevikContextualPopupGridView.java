/*
 * Shows a grid of asset thumbnails for a phrase in a popup. It fills a fixed set of placeholder
 * item views and loads their images in stages. initialize asks the subclass's extractor for the
 * asset list; bindModel then tags each item view with its asset, loads first-row images at once
 * and parks later items in nonFullyInitializedImageContainers. The first successful image load
 * posts loadSecondRow, which loads one more row, while notifyRevealMore loads everything still
 * pending. The selected and moreRevealed flags decide which images animate, both when a load
 * finishes and when the popup is selected, deselected, expanded or collapsed.
 */
package com.teltevik.quick.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStoreManager;
import com.teltevik.data.AssetSizeClass;
import com.teltevik.data.Phrase;
import com.teltevik.data.PhraseAssetInfoExtractor;
import com.nineoldandroids.view.ViewHelper;
import com.teltevik.service.applicationEvents.EventAggregator;
import com.teltevik.service.applicationEvents.events.ContextualItemSelectedByUserEvent;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.volley.toolbox.IResponseListener;
import com.teltevik.volley.toolbox.NetworkImageView;
import com.teltevik.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class TeltevikContextualPopupGridView extends
		TeltevikGridView implements ITeltevikPopupView {
	private static final String TAG = "TeltevikContextualPopupGridView";

	public TeltevikContextualPopupGridView(Context context) {
		super(context);
	}

	public TeltevikContextualPopupGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TeltevikContextualPopupGridView(Context context,
			AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	/**
	 * Insertion order matters: loadSecondRow takes the earliest entries, which are the items
	 * directly after the first row.
	 */
	protected LinkedHashMap<View, TeltevikAssetInfoBase> nonFullyInitializedImageContainers = new LinkedHashMap<View, TeltevikAssetInfoBase>();
	protected ContextualPopupCreationContext popupCreationContext;
	protected TeltevikAction<AssetType> onContentLoadedCallback;
	protected boolean selected = false;
	protected boolean moreRevealed = false;
	/**
	 * Once set, loadSecondRow returns early on later calls, so the many posted calls from image
	 * loads load at most one extra row.
	 */
	private boolean secondRowLoaded;

	private List<TeltevikAssetInfoBase> assetInfoList = new ArrayList<TeltevikAssetInfoBase>();

	@Override
	public void initialize() {
		// A maxWidth of 0 makes TeltevikGridView.calcColumnsNumber fall back to the screen width.
		initialize(0);
	}

	@Override
	public void initialize(final int maxWidth) {
		PhraseAssetInfoExtractor extractor = getAssetInfoExtractor();
		// In both branches initGridContent runs before bindModel, because bindModel indexes into
		// collection and reads the column count set during layout. The async branch builds the
		// placeholders first so the empty grid can show while extraction runs; the sync branch
		// builds them only once a non-null model arrives.
		if (contentExtractionIsAsync()) {
			this.initGridContent(maxWidth);
			extractor.extract(this.popupCreationContext.phrase,
					new TeltevikAction<List<TeltevikAssetInfoBase>>() {
						@Override
						public void call(List<TeltevikAssetInfoBase> model) {
							Log.i(TAG, "Received model. Is null: "
									+ (model == null));
							// A null model leaves the grid with no children, and
							// notifyContentLoaded is not called.
							if (model == null) {
								// Remove the view
								removeAllViews();
							} else {
								bindModel(model);

								notifyContentLoaded();
							}

						}
					});
		} else {
			extractor.extract(this.popupCreationContext.phrase,
					new TeltevikAction<List<TeltevikAssetInfoBase>>() {
						@Override
						public void call(List<TeltevikAssetInfoBase> model) {
							Log.i(TAG, "Received model. Is null: "
									+ (model == null));
							if (model == null) {
								// Remove the view
								removeAllViews();
							} else {
								initGridContent(maxWidth);
								bindModel(model);

								notifyContentLoaded();
							}

						}
					});
		}
	}

	/**
	 *  Notify listeners that content is loaded.
	 */
	protected abstract void notifyContentLoaded();

	/**
	 * 
	 * @return true if the content extraction method is asynchronous (takes some 
	 * time and is generally invoked off the UI thread).
	 */
	protected abstract boolean contentExtractionIsAsync();

	/**
	 * Inits the grid content by initializing the grid dimensions
	 * and adding items (empty) to the grid.
	 * @param maxWidth
	 */
	final void initGridContent(final int maxWidth) {
		// Dimensions must exist before the placeholders are made, since createItemView sizes each
		// image from gridItemDimensions. The placeholders must exist before super.initialize,
		// which lays out collection.
		initializeGridDimensions();
		createGridWithPlaceHoldersForImages();
		super.initialize(maxWidth, getItemSelectedAction());
	}

	protected void createGridWithPlaceHoldersForImages() {
		// Creates one placeholder per possible item. If fewer assets arrive, the extra
		// placeholders keep no asset tag, and tapping one only logs a warning in
		// getItemSelectedAction.
		int maxGridItemsNumber = getMaxGridItemsNumber(this.popupCreationContext.phrase);
		
		this.collection = new ArrayList<View>(maxGridItemsNumber);
		for (int i=0 ; i<maxGridItemsNumber ; i++) {
			this.collection.add(createItemView());
		}
	}

	/**
	 * Initialized any specific grid dimensions if needed.
	 */
	protected abstract void initializeGridDimensions();

	protected abstract int getMaxGridItemsNumber(Phrase phrase);

	protected abstract PhraseAssetInfoExtractor getAssetInfoExtractor();

	/**
	 * Allows setting a callback to be invoked when the content is loaded to the view
	 * (regardless if it's presented to the user immediately to later via an "expand action")
	 * @param onContentLoadedCallback
	 */
	@Override
	public void setOnContentLoadedListener(TeltevikAction<AssetType> onContentLoadedCallback) {
		this.onContentLoadedCallback = onContentLoadedCallback;
	}

	private View createItemView() {

		// The item is inflated without a parent because TeltevikGridView sets its grid layout
		// params later in addItemToGrid.
		final View emoticonsActionItemView = LayoutInflater.from(getContext())
				.inflate(
						R.layout.teltevik_contextual_suggestions_popup_emoticon_item,
						null);

		final NetworkImageView image = (NetworkImageView) emoticonsActionItemView
				.findViewById(R.id.teltevik_action_item_icon);

		ViewGroup.LayoutParams params = image.getLayoutParams();

		// Both the layout params and the minimum size are set, so an empty placeholder already
		// takes the full item size before any image arrives.
		params.width = this.gridItemDimensions.itemWidth;
		params.height = this.gridItemDimensions.itemHeight;

		
		image.setMinimumWidth(this.gridItemDimensions.itemWidth);
		image.setMinimumHeight(this.gridItemDimensions.itemHeight);
		image.setScaleType(getImageScaleType());

		image.setLayoutParams(params);

		image.setDefaultImageResId(getResourceDefaultImageForGridItem());
		image.setErrorImageResId(R.color.teltevik_Gray);

		// Starts with no URL so the item shows the default image resource until setImageUrl posts
		// a real one.
		image.setImageUrl(null, Volley.getImageLoader());

		return emoticonsActionItemView;
	}

	/**
	 * Subclasses can extract and customize the grid dimensions, and specifically
	 * the image scale type this way.
	 * @return
	 */
	protected abstract ImageView.ScaleType getImageScaleType();

	/**
	 * Used both for fresh placeholders and again in setImageUrl; subclasses may override it.
	 */
	protected int getResourceDefaultImageForGridItem() {
		return R.color.teltevik_Grid_Item_Bg;
	}

	@Override
	public void notifyNotSelected() {
		this.selected = false;
		this.moreRevealed = false;
		// let's stop all the playing GIFs
		for (View itemView : collection) {
			NetworkImageView theImage = (NetworkImageView) itemView
					.findViewById(R.id.teltevik_action_item_icon);
			theImage.stopAnimation();
		}
	}

	@Override
	public void notifySelected() {
		this.selected = true;
		this.moreRevealed = false;

		// lets play the first row gifs
		int i = 0;
		for (View itemView : collection) {
			NetworkImageView theImage = (NetworkImageView) itemView
					.findViewById(R.id.teltevik_action_item_icon);
			// The first row is the first getColumnCount() items in collection. For example, with 4
			// columns, items 0 to 3 animate.
			if (i < this.getColumnCount()) {
				theImage.startAnimation();
			}
			i++;
		}
	}

	/**
	 * Synchronized and guarded because every successful image load posts a call here. It is
	 * skipped once more is revealed, since notifyRevealMore has already loaded all pending items.
	 */
	final synchronized void loadSecondRow() {
		if (this.moreRevealed || this.secondRowLoaded) {
			return;
		}

		this.secondRowLoaded = true; // we flag that the second row is(will be)
										// loaded

		
		final int columnCount =  getColumnCount();
		final ArrayList<View> addedViews = new ArrayList<View>(columnCount);
		int i = 0;
		// Loads at most one row. For example, with 4 columns and 10 bound items, the 6 pending
		// entries are items 4 to 9, so this loads items 4 to 7 and leaves 8 and 9 pending.
		for (Map.Entry<View, TeltevikAssetInfoBase> viewEntry : this.nonFullyInitializedImageContainers
				.entrySet()) {
			View view = viewEntry.getKey();
			TeltevikAssetInfoBase assetInfo = viewEntry.getValue();
			setImageUrl(view, assetInfo, false);

			addedViews.add(view);

			i++;
			if (i == columnCount) {
				break;
			}
		}

		// Removal happens after the loop, because removing entries while iterating entrySet would
		// throw ConcurrentModificationException.
		for (View view : addedViews) {
			this.nonFullyInitializedImageContainers.remove(view);
		}
	}

	

	@Override
	public void notifyRevealMore() {
		// Set before the loads are started, so their success listeners see the expanded state and
		// animate items past the first row.
		this.moreRevealed = true;
		int i;

		Set<Entry<View, TeltevikAssetInfoBase>> set = this.nonFullyInitializedImageContainers
				.entrySet();
		for (Entry<View, TeltevikAssetInfoBase> viewEntry : set) {
			setImageUrl(viewEntry.getKey(), viewEntry.getValue(), false);
		}
		// Clearing the map means a later loadSecondRow or notifyRevealMore finds nothing left to
		// load.
		this.nonFullyInitializedImageContainers.clear();

		i = 0;
		for (View itemView : collection) {
			NetworkImageView theImage = (NetworkImageView) itemView
					.findViewById(R.id.teltevik_action_item_icon);

			if (i >= this.getColumnCount()) { // i am only interested from the
												// second row onwards
				theImage.startAnimation();
			}

			i++;
		}
	}

	@Override
	public void notifyRevealLess() {
		this.moreRevealed = false;
		int i;
		i = 0;
		for (View itemView : collection) {
			NetworkImageView theImage = (NetworkImageView) itemView
					.findViewById(R.id.teltevik_action_item_icon);

			if (i >= this.getColumnCount()) { // i am only interested from the
												// second row onwards
				theImage.stopAnimation();
			}

			i++;

		}
	}

	@Override
	public List<TeltevikAssetInfoBase> getCurrentlyPresentedAssets() {
		List<TeltevikAssetInfoBase> result;
		if (this.moreRevealed) {
			// For example, with 10 assets, a maximum of 8 and 4 columns, the expanded result holds
			// 8 assets and the collapsed result holds 4. The result is a subList view backed by
			// assetInfoList.
			result = this.assetInfoList.subList(0, Math.min(assetInfoList.size(), this.getMaxGridItemsNumber(this.popupCreationContext.phrase)));
		} else {
			result = this.assetInfoList.isEmpty() ? this.assetInfoList : assetInfoList.subList(0, Math.min(assetInfoList.size(), super.getColumnCount()));
		}

		return result;
	}

	@Override
	public List<TeltevikAssetInfoBase> getAvailableAssets() {
		// Returns the internal list with every extracted asset, including any beyond the grid's
		// maximum item count.
		return this.assetInfoList;
	}

	/**
	 * @return amount of columns. Must override for the grid (as it allocates columns by width).
	 */
	@Override public int getColumnCount() {
		return super.getColumnCount();
	}

	protected void registerImageResponseListener(final NetworkImageView image, final ImageView lockImage, 
			final View imageContainer, final TeltevikAssetInfoBase assetInfo, final boolean isFirstRow) {
		// On success the listener hides the spinner, applies the lock indication, schedules the
		// next row and sets animation from the current flags. On error it hides the spinner, logs,
		// and after noInternetPopupCloseDelay shows a long centered toast from the main looper.
		image.registerResponseListener(new IResponseListener() {
			@Override
			public void onSuccess() {
				removeProgressbar(imageContainer);
				setLockedIconIndicationIfNecessary(image, lockImage, assetInfo);
				
				// Posting runs loadSecondRow as a later message on the view's queue, not inside
				// the image response callback.
				post(new Runnable() {
					@Override
					public void run() {
						loadSecondRow();
					}
				});
				// An image animates only while the popup is selected, and only if it is in the
				// first row or the grid is expanded. Otherwise it is explicitly stopped.
				if (selected && (moreRevealed || isFirstRow)) { // if we are in
																// the first row
																// or we are in
																// more - lets
																// play gifs.
					image.startAnimation();
				} else {
					image.stopAnimation();
				}
			}

			@Override
			public void onError() {

				removeProgressbar(imageContainer);

				Log.e(true,
						TAG,
						"onError invoked while trying to download image or animated gif using volley ");
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new NonThrowingRunnable(TAG,
						"addActionItem.onError", "") {

					@Override
					public void innerRun() {
						// This fallback text is used when reading the localized string resource
						// throws.
						String errorMessage = "Please make sure you are connected to the Internet";
						try {
							
							errorMessage = TeltevikContextualPopupGridView.this.getContext().getResources().getString(R.string.teltevik_check_internet_connection);
						} catch (Throwable t) {
							Log.w(true, TAG, "Caught Exception while getting make sure connected to intenet toast string", t);
						}

						Toast toast = Toast.makeText(
								TeltevikContextualPopupGridView.this.getContext(),
								errorMessage, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}, TeltevikPrivateConfig.getInstance().noInternetPopupCloseDelay);
			}
		});
	}

	/**
	 * Renders the locked views if necessary, and alters opacity for the received image
	 * @param img
	 * @param assetInfo
	 */
	@SuppressLint("NewApi") final void setLockedIconIndicationIfNecessary(NetworkImageView img, ImageView lockImage, TeltevikAssetInfoBase assetInfo) {
		// A null assetInfo leaves both the lock icon and the image alpha untouched. The alpha is
		// lowered to lockedIconAlpha only for locked assets.
		if (assetInfo != null) {
			if (TeltevikStoreManager.isIconLocked(assetInfo)) {
				lockImage.setVisibility(VISIBLE);
				ViewHelper.setAlpha(img, TeltevikPrivateConfig.getInstance().lockedIconAlpha);
			} else {
				lockImage.setVisibility(GONE);
			}
		}
	}
	
	protected void removeProgressbar(View imageContainer) {
		try {
			// Any Throwable is logged rather than propagated, so a failure here cannot break the
			// image response listener.
			ProgressBar progressBar = (ProgressBar) imageContainer
					.findViewById(R.id.teltevik_progress_bar_id);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

		} catch (Throwable t) {
			Log.e(true, TAG, "Exception in IResponseListener onSuccess", t);
		}
	}

	protected void addProgressBar(View itemView) {
		final View imageContainer = itemView
				.findViewById(R.id.relative_container);

		// The spinner takes the id that removeProgressbar looks up. It is 70 by 70 pixels,
		// centered, and tinted with the loader color using MULTIPLY.
		ProgressBar progressBar = new ProgressBar(getContext(), null);
		progressBar.setId(R.id.teltevik_progress_bar_id);
		progressBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.teltevik_Grid_Item_Loader),
				PorterDuff.Mode.MULTIPLY);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(70, 70);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		((ViewGroup) imageContainer).addView(progressBar, params);
	}

	public void setPopupCreationContext(ContextualPopupCreationContext context) {
		this.popupCreationContext = context;
	}

	final void bindModel(List<TeltevikAssetInfoBase> model) {
		int maxGridItemsNumber = getMaxGridItemsNumber(this.popupCreationContext.phrase);

		// Copies the model, so later changes to the caller's list do not affect getAvailableAssets
		// or getCurrentlyPresentedAssets.
		this.assetInfoList = new ArrayList<TeltevikAssetInfoBase>(model);
		
		int i = 0;
		// The column count was set by TeltevikGridView when items were laid out, so it fixes what
		// counts as the first row.
		int columnsNumber = super.getColumnCount();
		for (TeltevikAssetInfoBase assetInfo : model) {
			// Stops at the placeholder count, which createGridWithPlaceHoldersForImages sized with
			// the same getMaxGridItemsNumber, so collection.get(i) stays in range.
			if (i == maxGridItemsNumber) {
				break;
			}

			View itemView = this.collection.get(i);
			// This tag is what getItemSelectedAction reads to find the asset for a tapped item.
			itemView.setTag(R.id.teltevik_asset_info_tag, assetInfo);
			
			if (i < columnsNumber) { // we are in the first row
				setImageUrl(itemView, assetInfo, true);
			} else { // we are second row (or more than one row) -> save for last
				this.nonFullyInitializedImageContainers.put(itemView, assetInfo);
			}

			i++;
		}

	}

	private void setImageUrl(View itemView, TeltevikAssetInfoBase assetInfo, boolean isFirstRow) {
		
		// A spinner is added for each load and stays until the listener's onSuccess or onError
		// removes it.
		addProgressBar(itemView);

		final NetworkImageView img = (NetworkImageView) itemView
				.findViewById(R.id.teltevik_action_item_icon);
		final String url;
		final ImageView lockImage = (ImageView) itemView
				.findViewById(R.id.teltevik_ebp_emoticons_item_locked_icon);

		// Animated assets use the low-quality animation URL. Static ones ask for a URL sized to
		// the configured grid item.
		if (assetInfo.isAnimated()) {
			// if the image is animated - lets use the low quality url - since
			// it is small
			url = assetInfo.getLowQualityAnimationUrl();
		} else {

			url = assetInfo.getImageUrl(this.gridItemDimensions.itemWidth, this.gridItemDimensions.itemHeight, AssetSizeClass.Emoticon);
		}

		Log.i(TAG, "setting image url: " + url);

		// The listener is registered before the URL is posted, so the response of this load
		// reaches it.
		registerImageResponseListener(img, lockImage, itemView, assetInfo, isFirstRow);
		img.setDefaultImageResId(getResourceDefaultImageForGridItem());
		img.setErrorImageResId(R.color.teltevik_Gray);
		// Posting defers the network request to the view's message queue, so the request starts
		// after the current message finishes.
		post(new Runnable() {
			@Override
			public void run() {
				img.setImageUrl(url, Volley.getImageLoader());
			}
		});
	}

	private TeltevikAction<SelectedGridItemInfo> getItemSelectedAction() {
		return new TeltevikAction<SelectedGridItemInfo>() {
			@Override
			public void call(SelectedGridItemInfo gridItemInfo) {
				View gridItemThatWasSelected = gridItemInfo.getGridItem();
				// Reads the asset tag that bindModel set. The tag is null while the model is still
				// loading and on placeholders beyond the asset count, and then no event is sent.
				TeltevikAssetInfoBase assetInfo = (TeltevikAssetInfoBase) gridItemThatWasSelected.getTag(R.id.teltevik_asset_info_tag);
				if (assetInfo == null) {
					Log.w(true, TAG, "Selected item with no asset info. Probably because the info has not yet been loaded to the model, so doing nothing");
				} else {
					EventAggregator.getInstance().notify(new ContextualItemSelectedByUserEvent(popupCreationContext, gridItemInfo, assetInfo));
				}
			}
		};
	}

}
