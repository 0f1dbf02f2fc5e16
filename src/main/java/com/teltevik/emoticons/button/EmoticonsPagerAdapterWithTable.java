/*
 * Shows a page of icons as a fixed grid, where the number of rows and cells per row is read from
 * one of three table layouts picked by asset type and config flags. The constructor inflates a
 * spare table only to count its rows and cells, and that product sets the page size used by
 * getCount, slicing and click positions. instantiateItem inflates a fresh table per page;
 * instantiateItemInternal then fills each cell through setupCell, which starts an image load and
 * registers a response listener that records loaded images in holder.images. Recycling and lock
 * clearing set holder.iconsCleared, which forces the next instantiateItemInternal call to rebuild
 * the page.
 */
package com.teltevik.emoticons.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.Utils;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikLockedIconHelper;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.AssetSizeClass;
import com.teltevik.volley.toolbox.IResponseListener;
import com.teltevik.volley.toolbox.NetworkImageView;
import com.teltevik.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class EmoticonsPagerAdapterWithTable extends
		EmoticonsOnDemandPagerAdapterBase {
	/**
	 * Extended in the constructor with asset type, category id and family page, so each adapter
	 * logs under its own tag.
	 */
	String TAG = "TeltevikEmoticonsPagerAdapterWithTable";
	public static final int MAX_ITEMS_PER_PAGE_SMALLER_ICONS = 40;
	public static final int MAX_ITEMS_PER_PAGE_SMALL_ICONS = 18;
	public static final int MAX_ITEMS_PER_PAGE = 8;
	
	/**
	 * Checks the emoji default-look flag first, so an Emoji type with that flag gets 18 even when
	 * the smaller-icons flag is also set; otherwise the smaller-icons flag gives 40 and the
	 * fallback is 8.
	 */
	public static int getMaxItemsPerPage(AssetType inAssetType) {
		int noOfIconsPerPage;
		if (inAssetType == AssetType.Emoji && 
				TeltevikPrivateConfig.getInstance().useDefaultEmojiLookInIconsOnDemendPopup) {
			noOfIconsPerPage = MAX_ITEMS_PER_PAGE_SMALL_ICONS;
		} else if (TeltevikPrivateConfig.getInstance().useSmallerIconsInIconsOnDemendPopup) {
			noOfIconsPerPage = MAX_ITEMS_PER_PAGE_SMALLER_ICONS;
		} else {
			noOfIconsPerPage = MAX_ITEMS_PER_PAGE;
		}
		return noOfIconsPerPage;
	}
	
	/**
	 * All three start at 0, and the product on the next lines is computed at field initialisation,
	 * so it is 0 until the constructor overwrites them from the inflated layout.
	 */
	int NO_OF_ROWS = 0;
	int NO_OF_CELLS_IN_ROW = 0;
	int NO_OF_EMOTICONS_PER_PAGE = NO_OF_ROWS * NO_OF_CELLS_IN_ROW;
	private List<TeltevikAssetInfoBase> mEmoticons;
	TeltevikLockedIconHelper mLockedIconHelper;
	String mFamilyName;
	String mCategoryName;
	boolean mIsRecentsTab;
	int mNumberOfGeniousIcons;
	private final AssetType mAssetType;
	
	@SuppressLint("UseSparseArrays")
	public EmoticonsPagerAdapterWithTable(
			List<TeltevikAssetInfoBase> emoticons,
			TeltevikLockedIconHelper iconStoreHelper, AssetType assetType,
			int categoryPage, String categoryName, int categoryId,
			String familyName, int familyPage, boolean isRecentsTab, int numberOfGeniousIcons,
			EmoticonsOnDemandPagerAdapterBase stickerPackWatchPageAdapter
			){
		super("TeltevikEmoticonsPagerAdapterWithTable-" + assetType + "-" + categoryId + "-" + familyPage,
				AdapterType.Table, categoryPage, categoryId, familyPage, stickerPackWatchPageAdapter, familyPage);
		TAG = TAG + "-" + assetType + "-" + categoryId + "-" + familyPage;
		mEmoticons = emoticons;
        mLockedIconHelper = iconStoreHelper;
        mFamilyName = familyName;
        mCategoryName = categoryName;
        mIsRecentsTab = isRecentsTab;
        mNumberOfGeniousIcons = numberOfGeniousIcons;
        mAssetType = assetType;
        LayoutInflater inflater = (LayoutInflater) iconStoreHelper.getContext().
								  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same layout choice as in instantiateItem; the two must agree because the row and cell
        // counts measured here are applied to tables inflated there.
        int resource_id = R.layout.teltevik_emoticons_button_popup_emoticons_table;
        TeltevikPrivateConfig privateConfig = TeltevikPrivateConfig.getInstance();
        if (assetType == AssetType.Emoji && privateConfig.useDefaultEmojiLookInIconsOnDemendPopup) {
        	resource_id = R.layout.teltevik_emoticons_button_popup_emoticons_table_smaller_icons;
        } else if (privateConfig.useSmallerIconsInIconsOnDemendPopup) {
        	resource_id = R.layout.teltevik_emoticons_button_popup_emoticons_table_small_icons;
        }
		View view = inflater.inflate(resource_id, null);
		TableLayout table = ((TableLayout)view);
		// Only row 0 is measured, so every row is assumed to have as many cells as the first; a
		// layout with 3 rows of 6 cells gives 18 icons per page.
		NO_OF_ROWS = table.getChildCount();	
		NO_OF_CELLS_IN_ROW = ((TableRow)table.getChildAt(0)).getChildCount();
		NO_OF_EMOTICONS_PER_PAGE = NO_OF_ROWS * NO_OF_CELLS_IN_ROW;
	}
	
	@Override
	public int getCount() {
        int pages = 0;
		try {
			if (mEmoticons != null) {
				// Only emojis are split into several pages
				if (mAssetType == AssetType.Emoji) {
					// With 45 emojis and 18 per page, 45/18 = 2.5 rounds up to 3 pages; an empty
					// list gives 0 pages.
					pages = (int) Math.ceil((double) mEmoticons.size() / NO_OF_EMOTICONS_PER_PAGE);
				} else {
					// Other asset types always get one page, so only their first
					// NO_OF_EMOTICONS_PER_PAGE items are ever placed in cells.
					pages = 1;
				}
			}
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught Exception in getCount", t);
		}
		return pages;
	}
	
	@Override
	protected View instantiateItem(View collection) {
		View view = null;
		try {
			LayoutInflater inflater = (LayoutInflater) collection.getContext().
																  getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int resource_id = R.layout.teltevik_emoticons_button_popup_emoticons_table;
	        TeltevikPrivateConfig privateConfig = TeltevikPrivateConfig.getInstance();
	        if (mAssetType == AssetType.Emoji && privateConfig.useDefaultEmojiLookInIconsOnDemendPopup) {
	        	resource_id = R.layout.teltevik_emoticons_button_popup_emoticons_table_smaller_icons;
	        } else if (privateConfig.useSmallerIconsInIconsOnDemendPopup) {
	        	resource_id = R.layout.teltevik_emoticons_button_popup_emoticons_table_small_icons;
	        }
			view = inflater.inflate(resource_id, null);
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught Exception in instatiateItem", t);
		}
		// Stays null if inflation threw, since the failure is only logged.
		return view;
	}

	@Override
	protected void onHolderCreated(InstantiatedViewHolder holder) {
		// Hiding the locks here also sets iconsCleared, so the next instantiateItemInternal on
		// this holder does a full rebuild.
		if (TeltevikPrivateConfig.getInstance().isLowMemoryDevice()) {
			clearLockImagesFromAllCells(holder);
		}
		super.onHolderCreated(holder);
	}

	@Override
	protected void instantiateItemInternal(final InstantiatedViewHolder holder) {
		// Builds cells only when the holder was never filled or its icons were cleared; otherwise
		// the existing images are reused and only GIFs restarted.
		if (!holder.instantiated || holder.iconsCleared) { // first time
			TableLayout tableOfEmoticons = ((TableLayout)holder.view);
			// Page 2 with 18 per page starts at index 36 and takes items 36 to 53, stopping early
			// at the end of the list.
			int startIndex = holder.position * NO_OF_EMOTICONS_PER_PAGE;
			
			List<TeltevikAssetInfoBase> emoticonItems = new ArrayList<TeltevikAssetInfoBase>();
			
			if (mEmoticons != null) {
				for (int i = startIndex; i < startIndex + NO_OF_EMOTICONS_PER_PAGE && i<mEmoticons.size(); i++) {
					emoticonItems.add(mEmoticons.get(i));
				}
			}
			// Pads to the full page size so every cell index below has an entry, even when the
			// list runs out.
			for (int i = emoticonItems.size(); i < NO_OF_EMOTICONS_PER_PAGE; ++i) {
				/*	In case a page is not yet full of icons (especially relevant for stickers)
				 * 	We fill the page with null's which are treated like the icon avialable 
				 * 	was requested and yet to be returned */	
				emoticonItems.add(null);
			}
			// A fresh list; entries are added asynchronously by the response listeners when loads
			// succeed, not by this loop.
			holder.images = new ArrayList<NetworkImageView>();
			
			for (int rowNum=0; rowNum<NO_OF_ROWS; ++rowNum) {
				TableRow row = (TableRow)tableOfEmoticons.getChildAt(rowNum);
				for (int colNum=0; colNum<NO_OF_CELLS_IN_ROW; ++colNum) {
					int index = rowNum * NO_OF_CELLS_IN_ROW + colNum;
					TeltevikAssetInfoBase emoticon = emoticonItems.get(index);
					// The page's first entry is passed as the dummy item; it is null only when the
					// page has no real items at all.
					setupCell(emoticon, row.getChildAt(colNum), holder, index,
							emoticonItems.get(0));
				}
			}
			holder.instantiated = true;
			holder.iconsCleared = false;
		} else {
			// Loaded GIFs are restarted, since returning to an already built page does not reload
			// them.
			for (NetworkImageView image : holder.images) {
				if (image != null && image.getDrawable() instanceof GifDrawable) {
					((GifDrawable)image.getDrawable()).start();
				}
			}
		}

	}

	@Override
	protected void recycleBitmapsInPosition(final InstantiatedViewHolder holder) {
		// Each loaded image is recycled and its listener detached before the list is cleared.
		for (NetworkImageView image : holder.images) {
			if (image != null) {
				image.recycle(true, true, false);
				image.unregisterPreviousListeners();
				Log.v(TAG, "recycled image");
			}
		}
		holder.images.clear();
		// Also sets iconsCleared, which makes the next instantiateItemInternal rebuild this page
		// from scratch.
		clearLockImagesFromAllCells(holder);
	}

	@Override
	protected void regenerateItem(final InstantiatedViewHolder holder) {
		if (holder == null) {
			Log.e(true, TAG, "Trying to regenerate a null holder");
		} else {
			// Rebuilds only if the holder was never instantiated or its icons were cleared;
			// otherwise this just restarts GIFs.
			instantiateItemInternal(holder);
		}
	}
	
	 /**
	  * Per-cell listener for a real icon, holding the cell's image and lock views so a finished
	  * load can update them.
	  */
	 final class OnDemandResponseListener implements IResponseListener{
		 private final InstantiatedViewHolder holder;
		 private final TeltevikAssetInfoBase icon;
		 private NetworkImageView image;
		 private final ImageView lock;
											 
		 OnDemandResponseListener(
				InstantiatedViewHolder holder,
				TeltevikAssetInfoBase icon,
				NetworkImageView image,
				ImageView lock) {
			super();
			this.holder = holder;
			this.icon = icon;
			this.image = image;
			this.lock = lock;
		}

		@Override
		public void onSuccess() {
			try {
				// Visible page: animate, fade in and record the image. Hidden page on a low-memory
				// device: recycle at once without recording. Hidden page otherwise: record without
				// animation.
				if(isVisible(holder.position)){
					image.startAnimation();
					startFadeInAnimation(image);
					holder.images.add(image);
	
					mLockedIconHelper.setIconAndLockVisibility(image, lock, icon);
				} else if (TeltevikPrivateConfig.getInstance().isLowMemoryDevice()) {
					if (image != null) {
						image.recycle(true,true, false);
						image.unregisterPreviousListeners();
						// Drops this listener's reference so the recycled image is not touched
						// again through it.
						image = null;
					} else {
						Log.e(true, TAG, "image is null");
					}
				} else {
					holder.images.add(image);
					mLockedIconHelper.setIconAndLockVisibility(image, lock, icon);
				}
			} catch (Throwable t) {
				Log.e(true, TAG, "Exception in OnDemandResponseListener onSuccess", t);
			}
		}
		
		@SuppressLint("NewApi")
		private void startFadeInAnimation(NetworkImageView image) {
			// The float setAlpha exists only from Honeycomb on; older versions use the integer
			// form with 255 as fully opaque.
			if (Utils.isAndroidVersionAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
				image.setAlpha(1.0f);
			} else {
				image.setAlpha(255);
			}
			
			// Fades from transparent to opaque over 1200 ms, starting slowly and speeding up.
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
			fadeInAnimation.setDuration(1200);
			fadeInAnimation.setStartOffset(0);
			fadeInAnimation.setInterpolator(new AccelerateInterpolator());
			image.startAnimation(fadeInAnimation);
		}

		@Override
		public void onError() {
			// Failures are only logged; the cell keeps whatever it already showed.
			Log.e(false, TAG, "OnDemandResponseListener onError called");
		}
	 }

	 private void setupCell(final TeltevikAssetInfoBase item,
			 				View cellView,
			 				final InstantiatedViewHolder holder,
			 				final int position,
			 				final TeltevikAssetInfoBase dummyItem) {
	 			final ImageView lock = (ImageView)cellView.findViewById(R.id.teltevik_ebp_emoticons_item_locked_icon);
		 		final NetworkImageView image = (NetworkImageView)cellView.findViewById(R.id.teltevik_ebp_emoticons_item_emoticon);
		 		// Null marks a padding cell added to fill a short page; no click listener is set
		 		// for such cells.
		 		if (item == null) {
		 			// This can be null if the page has not been filled completely
		 			lock.setVisibility(View.GONE);
		 			// The dummy is the page's first entry, so null here means the whole page was
		 			// padding.
		 			if(dummyItem == null){
		 				// If dummyItem == null, this state can only mean a problem in caller page
		 				Log.e(true, TAG, "First icon in table's path is null");
		 				image.setImageDrawable(null);
		 				// Keep a placeholder entry for this cell
		 				holder.images.add(null);
		 				image.setVisibility(View.INVISIBLE);
		 			} else {
		 				// Loads the first item's image into the padding cell and hides it on
		 				// success; adding it to holder.images means it is recycled along with the
		 				// page.
		 				image.unregisterPreviousListeners();
			 			image.registerResponseListener(new IResponseListener() {
			 				@Override
			 				public void onSuccess() {
			 					try {
			 						holder.images.add(image);
			 						image.setVisibility(View.INVISIBLE);
			 					} catch (Throwable t) {
			 						Log.e(true, TAG, "Exception in IResponseListener onSuccess", t);
			 					}
			 				}
			 				@Override
			 				public void onError() {}
			 			});		 				
			 			// Emoticons and Emoji use the Emoticon size class, Stickers use Sticker,
			 			// and any other type is logged and falls back to Emoticon.
			 			AssetSizeClass assetSizeClass = AssetSizeClass.Emoticon;
			 			if (mAssetType == AssetType.Emoticons || mAssetType == AssetType.Emoji) {
			 				assetSizeClass = AssetSizeClass.Emoticon;
			 			} else if (mAssetType == AssetType.Stickers) {
			 				assetSizeClass = AssetSizeClass.Sticker;
			 			} else {
			 				Log.e(true, TAG, "Unsupported size class: " + mAssetType);
			 			}
			 			image.setImageUrl(dummyItem.getImageUrl(image.getWidth(), image.getHeight(), assetSizeClass),
			 							  dummyItem,
			 							  Volley.getImageLoader(),
			 							  dummyItem.getMaxWidthForImageCache(image.getWidth()),
			 					    	  dummyItem.getMaxHeightForImageCache(image.getHeight()),
			 					    	  false);
		 			}
		 		} else {
		 			
			 		// Cell views are reused when a holder is rebuilt, so the old listener is
			 		// removed before the new one is registered.
			 		image.unregisterPreviousListeners();
			 		image.registerResponseListener(new OnDemandResponseListener(holder, item, image, lock));

		 			AssetSizeClass assetSizeClass = AssetSizeClass.Emoticon;
		 			if (mAssetType == AssetType.Emoticons || mAssetType == AssetType.Emoji) {
		 				assetSizeClass = AssetSizeClass.Emoticon;
		 			} else if (mAssetType == AssetType.Stickers) {
		 				assetSizeClass = AssetSizeClass.Sticker;
		 			} else {
		 				Log.e(true, TAG, "Unsupported size class: " + mAssetType);
		 			}

				    image.setImageUrl(item.getImageUrl(image.getWidth(), image.getHeight(), assetSizeClass),
				    				  item,
				    				  Volley.getImageLoader(),
				    				  item.getMaxWidthForImageCache(image.getWidth()),
				    				  item.getMaxHeightForImageCache(image.getHeight()),
				    				  false);
	
				    cellView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
						    	// Page 1, cell 4 with 18 per page gives 18 * 1 + 4 = 22, the index
						    	// in the full list; on the recents tab it counts as a genius item
						    	// only when below mNumberOfGeniousIcons.
						    	int reAdjustedPosition = 0; // Position across all pages
						    	reAdjustedPosition += NO_OF_EMOTICONS_PER_PAGE * holder.position;
				    	        reAdjustedPosition += position;
	
						    	boolean isRecentGeniusItem = mIsRecentsTab && reAdjustedPosition < mNumberOfGeniousIcons;
	
						    	// Row and column are 1-based: cell 7 with 6 cells per row gives
						    	// row 7/6 + 1 = 2 and column 7%6 + 1 = 2; the cell index passed
						    	// below is also shifted to 1-based.
						    	int rowNum = position / NO_OF_CELLS_IN_ROW + 1;
						    	int colNum = position % NO_OF_CELLS_IN_ROW + 1;
	
						    	mLockedIconHelper.onIconClicked(image, lock, item,
				         		    new EmoticonsButtonIconClickContext(item, mIsRecentsTab, isRecentGeniusItem,
				         		    mCategoryName, mCategoryPage, mFamilyName, mFamilyPage, 0,
				         		    holder.position, position + 1,
				         		    NO_OF_EMOTICONS_PER_PAGE, rowNum, colNum, NO_OF_ROWS, NO_OF_CELLS_IN_ROW));
								Log.i(TAG, "Clicked on table item in position: " + position);
							} catch (Throwable t) {
								Log.e(true, TAG, "Caught excedption in onItemClick. Pos is: " + position, t);
							}
						}
				    });
		 		}
			}

	private void clearLockImagesFromAllCells(final InstantiatedViewHolder holder) {
		// Guarded by the flag, so repeated calls do nothing until instantiateItemInternal resets
		// iconsCleared after a rebuild.
		if (!holder.iconsCleared) {
			TableLayout tableOfEmoticons = ((TableLayout)holder.view);
			for (int rowNum=0; rowNum<NO_OF_ROWS; ++rowNum) {
				TableRow row = (TableRow)tableOfEmoticons.getChildAt(rowNum);
				for (int col=0; col<NO_OF_CELLS_IN_ROW; ++col) {
					View cellView = row.getChildAt(col);
					ImageView lockImage = (ImageView)cellView.findViewById(R.id.teltevik_ebp_emoticons_item_locked_icon);
					lockImage.setVisibility(View.GONE);
				}
			}
			holder.iconsCleared = true;
		}
	}
}
