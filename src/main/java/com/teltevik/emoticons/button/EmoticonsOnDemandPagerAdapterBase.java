/*
 * Base for every level of the nested emoticon pagers, splitting page creation in two:
 * instantiateItem only inflates and attaches a page's view and wraps it in a holder, while
 * instantiateItemInternal fills it. On normal devices filling happens at once in onHolderCreated;
 * on low-memory devices it waits until setPrimaryItem makes the page primary and the parent chain
 * reports it on screen, and bitmaps in other pages are recycled. Filled holders are kept by
 * position, each with its inner pager's adapter, so data changes, recycling and regeneration pass
 * down the tree of adapters.
 */
package com.teltevik.emoticons.button;

import android.annotation.SuppressLint;
import android.support.v4.view.AniwaysDirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.teltevik.Log;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This base class handles the initialisation of the pages' contents only when they are needed.
 * On low memory devices a page is only filled when it becomes the primary one, and the
 * bitmaps of the other pages are recycled.
 */
abstract class EmoticonsOnDemandPagerAdapterBase extends PagerAdapter {

	//The instantiated holders, by position
	private HashMap<Integer, InstantiatedViewHolder> viewHolders;
	/**
	 * Stays -1 until the pager first calls setPrimaryItem; regeneratePrimaryItem does nothing
	 * while it is negative.
	 */
	private int mPrimaryPosition = -1;
	private String mName;
	/**
	 * Null for the top-level adapter; the chain of parents decides whether this adapter's pages
	 * are on screen.
	 */
	private EmoticonsOnDemandPagerAdapterBase mParent;
	/**
	 * Index of the parent page that holds this adapter's pager, used by isVisible.
	 */
	private int mPositionInParent;

	//assetPage is the page number in the asset pager, categoryPage the page
	//in the category pager and familyPage the page in the family pager
	protected int mAssetPage, mCategoryPage, mFamilyPage;
	private AdapterType mAdapterType;
	enum AdapterType {
		Asset,
		Category,
		Family,
		Table
	}

	EmoticonsOnDemandPagerAdapterBase (String name,
			AdapterType adapterType,
			int assetPage,
			int categoryPage,
			int familyPage,
			EmoticonsOnDemandPagerAdapterBase parent,
			int positionInParent) {
		this.mName = name;
		this.mAdapterType = adapterType;
		this.mAssetPage = assetPage;
		this.mCategoryPage = categoryPage;
		this.mFamilyPage = familyPage;
		this.mParent = parent;
		this.mPositionInParent = positionInParent;
	}

	/**
	 * Returns the holder rather than the view as the page key, which isViewFromObject and
	 * destroyItem rely on; on failure it returns null.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		InstantiatedViewHolder retVal = null;
		try {
			Log.i(mName, "Instatiating item to be in position: " + position);
			// The container is expected to be the directional pager; the view is attached before
			// the holder wraps it.
			View view = instantiateItem(container);
			((AniwaysDirectionalViewPager) container).addView(view);
			retVal = new InstantiatedViewHolder(this, position, view);
			onHolderCreated (retVal);
		} catch (Throwable t) {
			Log.e (true, mName, "Caught Exception in instantiateItem", t);
		}
		return retVal;
	}
	
	/**
	 * Subclasses only inflate here; the content is added later in instantiateItemInternal.
	 */
	protected abstract View instantiateItem(View container);

	@Override
	public void setPrimaryItem(View container, int position, Object obj) {
		try {
			Log.i(mName, "Setting primary item to be in position: " + position);
			// Updated before the visibility check, so isChildVisible and isVisible see the new
			// primary page even when filling is skipped.
			mPrimaryPosition = position;
			// A nested page whose parent page is not showing is left alone, e.g. a family adapter
			// inside category page 2 ignores this call while category page 0 is primary.
			if (mParent != null &&
					!mParent.isChildVisible(mAssetPage, mFamilyPage, mCategoryPage))
			{
				Log.i (mName, "ignored..");
			} else {
				if (TeltevikPrivateConfig.getInstance().isLowMemoryDevice()) {
					recycleImagesInOtherPositions (position);
				}
				InstantiatedViewHolder holder = (InstantiatedViewHolder)obj;
				if (holder != null)
				{
					// A page not yet filled (the low-memory path) is filled now; an already filled
					// one passes regeneration down to its inner adapter's primary page.
					if (!holder.instantiated) {
						instantiateItemInternal (holder);
						finishInstantiateItemInternal (holder);
						holder.instantiated = true;
					} else {
						regeneratePrimaryItem();
					}
				}
			}
		} catch (Throwable t) {
			Log.e (true, mName, "Caught Exception in setPrimaryItem", t);
		}
	}
	
	/**
	 * Must fill holder.view and, where the page holds an inner pager, set holder.pager so the
	 * holder can reach the child adapter.
	 */
	protected abstract void instantiateItemInternal (InstantiatedViewHolder holder);

	@Override
	public void destroyItem(View container, int position, Object object) {
		try {
			Log.i (mName, "destroying item number: " + position);
			InstantiatedViewHolder currViewHolder = (InstantiatedViewHolder) object;
			if (currViewHolder == null)
			{
				Log.e(true, mName, "destroying a null holder: " + object + " in position: " + position);
			} else {
				((AniwaysDirectionalViewPager) container).removeView(currViewHolder.view);
				// The holder leaves the map, so later recycle and notify passes skip this page.
				viewHolders.remove(position);
				// An unfilled holder has no inner pager to recycle.
				if (TeltevikPrivateConfig.getInstance().isLowMemoryDevice() && currViewHolder.instantiated) {
					recycleBitmapsInPosition (currViewHolder);
				}
			}
		} catch (Throwable t) {
			Log.e (true, mName, "Caught Exception in destroyItem", t);
		}
	}

	/**
	 * Matches by identity with the holder's view; a null holder from a failed instantiateItem
	 * never matches.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		boolean retVal = false;
		if (object != null)
		{
			try {
				InstantiatedViewHolder holder = (InstantiatedViewHolder)object;
				if (view == holder.view) {
					retVal = true;
				}
			} catch (Throwable t) {
				Log.e (true, mName, "Caught Exception in setPrimaryItem", t);
			}
		}
		return retVal;
	}

	/**
	 * The change reaches the pagers inside the filled pages too, so the category adapter can
	 * rebuild its Recent page.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (viewHolders != null) {
			// Only filled holders are in the map, and any without an inner adapter are skipped.
			for (InstantiatedViewHolder holder : viewHolders.values()) {
				if (holder.adapter != null) {
					holder.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Walks every filled page and recycles the levels below it.
	 */
	void recycleAllBitmaps() {
		if (viewHolders != null) {
			for (Map.Entry<Integer, InstantiatedViewHolder> entry : viewHolders
					.entrySet()) {
				InstantiatedViewHolder currViewHolder = entry.getValue();
				if (currViewHolder.instantiated) {
					recycleBitmapsInPosition(currViewHolder);
				}
			}
		}
	}
	
	//We're recycling the pager in the current position
	protected void recycleBitmapsInPosition (
			InstantiatedViewHolder holder) {
		// Descends one level: the inner pager's adapter recycles all of its own filled pages, so a
		// call here reaches every level below this page.
		EmoticonsOnDemandPagerAdapterBase adapter = (EmoticonsOnDemandPagerAdapterBase) holder
				.pager.getAdapter();
		adapter.recycleAllBitmaps();
	}

	/**
	 * Passes regeneration down to the inner adapter's current primary page, which then repeats the
	 * step one level lower.
	 */
	protected void regenerateItem (InstantiatedViewHolder holder)
	{
		if (holder == null)
		{
			Log.e (true, mName, "Trying to regenerate a null holder");
		}
		else
		{
			EmoticonsOnDemandPagerAdapterBase primaryChild = holder.adapter;
			if (primaryChild == null) {
				Log.e (true, mName, "primary child is null");
			} else {
				primaryChild.regeneratePrimaryItem();
			}
		}
	}

	/**
	 * On normal devices every page is filled as soon as it is created; on low-memory devices
	 * filling waits for setPrimaryItem.
	 */
	protected void onHolderCreated (InstantiatedViewHolder holder) {
		if (!TeltevikPrivateConfig.getInstance().isLowMemoryDevice()) {
			instantiateItemInternal (holder);
			finishInstantiateItemInternal (holder);
			holder.instantiated = true;
		}
	}

	/**
	 * Keeps only the primary page's bitmaps, e.g. with filled pages 0, 1 and 2 and primary 1,
	 * pages 0 and 2 are recycled.
	 */
	private void recycleImagesInOtherPositions (int primaryPosition) {
		if (viewHolders != null) {
			for (Map.Entry<Integer, InstantiatedViewHolder> entry:
				viewHolders.entrySet()) {
				if (entry.getKey() != primaryPosition &&
						entry.getValue().instantiated) {
					recycleBitmapsInPosition (entry.getValue());
				}
			}
		}
	}

	private void regeneratePrimaryItem() {
		if (mPrimaryPosition >= 0 && viewHolders != null)
		{
			regenerateItem (viewHolders.get(mPrimaryPosition));
		}
	}
	/**
	 * Creates the map on the first filled page, then records the holder and its inner adapter;
	 * instantiateItemInternal must have run first so holder.pager is set.
	 */
	@SuppressLint("UseSparseArrays")
	private void finishInstantiateItemInternal(
			InstantiatedViewHolder holder) {
		if (viewHolders == null) {
			viewHolders = new HashMap<Integer, EmoticonsOnDemandPagerAdapterBase.InstantiatedViewHolder>();
		}
		if (holder.pager != null)
		{
			holder.adapter = (EmoticonsOnDemandPagerAdapterBase) holder.pager.getAdapter();
		}
		viewHolders.put(holder.position, holder);
	}
	
	/**
	 * Called by a child adapter with its own page numbers: each level compares its primary page
	 * with the position for its level and then asks its parent, and the asset level ends the
	 * chain. E.g. a table in asset 0, category 2, family 1 is visible only when the family primary
	 * is 1, the category primary is 2 and the asset primary is 0. A Table adapter falls to the
	 * default branch, logging and answering false.
	 */
	private boolean isChildVisible (
			int assetPosition, int familyPosition, int categoryPosition) {
		boolean retVal = false;
		switch (mAdapterType)
		{
		case Asset:
			if (assetPosition == mPrimaryPosition) {
				retVal = true;
			}
			break;
		case Category:
			if (categoryPosition == mPrimaryPosition) {
				retVal = mParent.isChildVisible (assetPosition, familyPosition, categoryPosition);
			}
			break;
		case Family:
			if (familyPosition == mPrimaryPosition) {
				retVal = mParent.isChildVisible (assetPosition, familyPosition, categoryPosition);
			}
			break;
		default:
			Log.e (true, mName, "Unknown adapter type: " + mAdapterType);
		}
		return retVal;
	}
	
	/**
	 * One page of any level: its view, whether it has been filled and, once filled, its inner
	 * pager and that pager's adapter.
	 */
	static class InstantiatedViewHolder {
		boolean instantiated;
		AniwaysDirectionalViewPager pager;
		int position;
		View view;
		ArrayList<NetworkImageView> images;
		EmoticonsOnDemandPagerAdapterBase adapter;
		final EmoticonsOnDemandPagerAdapterBase owner;
		boolean iconsCleared;

		public InstantiatedViewHolder (
				EmoticonsOnDemandPagerAdapterBase owner,
				int position, View view) {
			this.owner = owner;
			instantiated = false;
			this.position = position;
			this.view = view;
		}
	}

	/**
	 * Unlike isChildVisible, this walks up by each adapter's own position in its parent: a page
	 * counts as visible when it is this adapter's primary and every ancestor's primary page is the
	 * one holding the nested pager.
	 */
	public boolean isVisible (int position) {
		boolean retVal = false;
		if (mPrimaryPosition != position) {
			retVal = false;
		}
		else if  (mParent == null)
		{
			retVal = true;
		}
		else {
			retVal = mParent.isVisible (mPositionInParent);
		}
		return retVal;
	}
}
