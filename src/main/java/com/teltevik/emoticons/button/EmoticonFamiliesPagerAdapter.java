/*
 * Builds the family level of the nested emoticon pagers: each page is one icon family of a
 * category, and filling a page inflates an inner pager of icon tables with a circle indicator
 * under it. The constructor turns the family-to-icons map into a key array once, and that array
 * drives the page count, the titles and which icon list each page gets. The shared
 * LastPagesLocation object is written when the user changes table and read when a family page is
 * filled, so the table last seen can be reopened. Filling on demand, recycling and visibility
 * checks come from the base adapter.
 */
package com.teltevik.emoticons.button;

import android.content.Context;
import android.support.v4.view.AniwaysDirectionalViewPager;
import android.support.v4.view.AniwaysDirectionalViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikLockedIconHelper;
import com.teltevik.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Pager adapter over the icon families of one category - each page holds a pager of icon tables.
 *
 */
public class EmoticonFamiliesPagerAdapter extends EmoticonsOnDemandPagerAdapterBase{
	/**
	 * Set per instance and extended in the constructor with the asset type and category page, so
	 * log lines from sibling adapters can be told apart.
	 */
	String TAG = "TeltevikEmoticonFamiliesPagerAdapter";

	private String mCategoryName;
	private boolean mIsRecentsTab;
	private int mNumberOfGeniousIcons;
	private String[] mIconFamilies;
	private HashMap<String, List<TeltevikAssetInfoBase>> mFamiliesToIcons;
	/**
	 * Shared with the other pager levels; it holds the asset, category and family pages and the
	 * table number last visited.
	 */
	TeltevikEmoticonsButtonMaker.LastPagesLocation mLastPagesLocation;
	private TeltevikLockedIconHelper mLockedIconHelper;
	private AssetType mAssetType;
	
	
	public EmoticonFamiliesPagerAdapter(HashMap<String, List<TeltevikAssetInfoBase>> iconFamilies,AssetType assetType,
			int assetPage, String categoryName, int categoryPage, TeltevikLockedIconHelper lockedIconHelper, boolean isRecentsTab,
			int numberOfGeniousIcons, TeltevikEmoticonsButtonMaker.LastPagesLocation lastPageLocation, EmoticonsOnDemandPagerAdapterBase parent) {
		// Passes familyPage 0 and uses categoryPage as this adapter's position in its parent,
		// which the base uses in isVisible.
		super ("TeltevikEmoticonFamiliesPagerAdapter" + "-" + assetType + "-" + categoryPage,
				AdapterType.Family, assetPage, categoryPage, 0, parent, categoryPage);
		try {
			TAG+= "-" + assetType + "-" + categoryPage;
			mCategoryName = categoryName;
			mIsRecentsTab = isRecentsTab;
			mNumberOfGeniousIcons = numberOfGeniousIcons;
			mLockedIconHelper = lockedIconHelper;
			mLastPagesLocation = lastPageLocation;
			mAssetType = assetType;
			mFamiliesToIcons = iconFamilies;
			// An empty map is logged as an error only outside the Recent category; either way
			// getCount returns 0, since a null array and an empty array both give no pages.
			if (this.mFamiliesToIcons.keySet().isEmpty() && !categoryName.equalsIgnoreCase("Recent"))
			{
				Log.e (true, TAG, "No Icon families in category: " + categoryName);
				mIconFamilies = null;
			}
			else
			{
				// Page order follows the map's key iteration order and stays fixed for the
				// adapter's lifetime.
				mIconFamilies = new String[this.mFamiliesToIcons.keySet().size()];
				mFamiliesToIcons.keySet().toArray(mIconFamilies);
			}
		} catch (Throwable t) {
			Log.e (true, TAG, "Caught Exception in constructor", t);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String retVal;
		try {
			if (mIconFamilies == null) {
				retVal = "EMPTY";
			} else {
				// The modulo wraps the index, e.g. with 3 families position 4 gives family 1; on
				// an empty array it throws, and the catch turns that into EMPTY.
				retVal = mIconFamilies[position % mIconFamilies.length]
						.toUpperCase(Locale.getDefault());
			}
		} catch (Throwable t) {
			Log.e (true, TAG, "Caught Exception in getPageTitle", t);
			retVal = "EMPTY";
		}
		return retVal;
	}

	@Override
	public int getCount() {
		int retVal;
		if (mIconFamilies == null)
		{
			retVal = 0;
		}
		else
		{
			retVal = mIconFamilies.length;
		}
		return retVal;
	}

	@Override
	protected View instantiateItem(View view) {
		View retVal;
		try {
			LayoutInflater inflater = (LayoutInflater) view.getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutId = R.layout.teltevik_emoticons_button_popup_icons_pager;
			retVal = inflater.inflate (layoutId, null);
		} catch (Throwable t) {
			Log.e (true, TAG, "Caught Exception in instantiateItem", t);
			retVal = null;
		}
		return retVal;
	}

	@Override
	protected void instantiateItemInternal(InstantiatedViewHolder holder) {
		View view = holder.view;
		int familiyNumber = holder.position;
		String currentIconFamily;
		if (mIconFamilies == null) {
			currentIconFamily = "EMPTY";
		} else {
			// There is no modulo here, so holder.position must be a valid family index.
			currentIconFamily = mIconFamilies[familiyNumber];
		}
		List<TeltevikAssetInfoBase> currentMatchingIcons = null;
		if (mIconFamilies != null) {
			currentMatchingIcons = mFamiliesToIcons.get(currentIconFamily);
		}
		AniwaysDirectionalViewPager viewPager = (AniwaysDirectionalViewPager) view
				.findViewById(R.id.teltevik_ebp_icons_pager);
		// Keeps one table page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		// Must be set before the base's finishInstantiateItemInternal runs, which reads this
		// pager's adapter into the holder for later notifications and regeneration.
		holder.pager = viewPager;
		EmoticonsPagerAdapterWithTable pagerAdapter = new EmoticonsPagerAdapterWithTable (currentMatchingIcons,
				mLockedIconHelper, mAssetType, mAssetPage, mCategoryName, mCategoryPage,
				currentIconFamily, familiyNumber, mIsRecentsTab, mNumberOfGeniousIcons, this);
		viewPager.setAdapter(pagerAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) view
				.findViewById(R.id.teltevik_ebp_icons_pager_indicator);
		indicator.setViewPager(viewPager);
		if (pagerAdapter.getCount() == 1)
		{
			//If we only have one page, don't show the indicator.
			indicator.setVisibility (View.GONE);
		}
		
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int tableNumber) {
				try {
					Log.i (TAG, "Selected table num: " + tableNumber);
					// Records the table so that a later fill of this family page can return to it.
					mLastPagesLocation.setTableNumber(tableNumber);
				} catch (Throwable t) {
					Log.e (true, TAG, "Caught Exception in onPageSelected", t);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {}

		});

		//If the current inisilized pager is the pager that we last visited, set current item
		if (mLastPagesLocation.getSelectedAssetPage() == mAssetPage &&
				mLastPagesLocation.getCategoryPage() == mCategoryPage &&
				mLastPagesLocation.getFamilyPage() == holder.position)
		{
			// Applied only when the asset, category and family pages all match the saved location,
			// so a table number saved under another family is never used here.
			indicator.setCurrentItem (mLastPagesLocation.getTableNumber());
		}
		
		holder.instantiated = true;
	}

}
