/*
 * Provides the top-level pager with one page per asset type, in the order given by
 * InMemoryOnDemandConfiguration. Each page inflates a layout that holds a nested horizontal pager
 * of categories, backed by an EmoticonCategoriesPagerAdapter, plus a tab indicator. The caller's
 * icon list is filtered down to the page's asset type and passed to that nested adapter. The
 * shared LastPagesLocation is read to pick the page's first category and is updated when the user
 * changes category. A backspace button, wired only when an edit text is supplied, sends delete key
 * events to that edit text, and a long press keeps sending them while the button stays pressed.
 */
package com.teltevik.emoticons.button;

import android.content.Context;
import android.support.v4.view.AniwaysDirectionalViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.teltevik.TeltevikEditText;
import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikLockedIconHelper;
import com.teltevik.data.InMemoryOnDemandConfiguration;
import com.teltevik.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class EmoticonAssetsPagerAdapter extends EmoticonsOnDemandPagerAdapterBase{

	private static final String TAG = "TeltevikEmoticonAssetsPagerAdapter";
	private static final long DELETE_DELAY_MS = 100;
	private AssetType[] mAssetTypesInOrder;
	private List<TeltevikAssetInfoBase> mIconsForGenius = null;
	private TeltevikLockedIconHelper mLockedIconHelper;
	TeltevikEmoticonsButtonMaker.LastPagesLocation mLastPagesLocation;
	private Context mContext;
	TeltevikEditText mEditText;


	public EmoticonAssetsPagerAdapter(
			TeltevikLockedIconHelper iconHelper,
			TeltevikEmoticonsButtonMaker.LastPagesLocation lastPagesLocation,
			Context context, List<TeltevikAssetInfoBase> iconsForGenius,
			TeltevikEditText editText) {
		super(TAG, AdapterType.Asset, 0, 0, 0, null, -1);
		try {
			mLockedIconHelper = iconHelper;
			mLastPagesLocation = lastPagesLocation;
			mContext = context;
			mAssetTypesInOrder = InMemoryOnDemandConfiguration.getInstance().getAssetTypesInOrder();
			// An empty or missing list is only logged, so getCount then returns 0 and the pager
			// has no pages.
			if (mAssetTypesInOrder == null || mAssetTypesInOrder.length == 0)Log.e(true, TAG, "No asset types in parser");
			// A null list becomes an empty one, so the filtering loop in instantiateItemInternal
			// never has to check for null.
			mIconsForGenius = iconsForGenius == null ? new ArrayList<TeltevikAssetInfoBase>() : iconsForGenius;
			mEditText = editText;
		}  
		catch(Throwable ex) {
			// Failures here are swallowed, so fields set after the failing step stay null;
			// getCount tolerates a null asset type array.
			Log.e(true, TAG, "Caught Exception in constructor", ex);
		}

	}
	@Override
	public int getCount() {
		return  mAssetTypesInOrder == null ? 0 : mAssetTypesInOrder.length;
	}

	/**
	 * Returns AssetType.Unknown after logging, rather than throwing, when the index is out of
	 * range or the array is null.
	 */
	public AssetType getAssetType(int index) {
		AssetType res = AssetType.Unknown;
		try {
			res = mAssetTypesInOrder[index];
		}
		catch(Throwable ex) {
			Log.e(true, TAG, "Caught Exception in getAssetName", ex);
		}
		return res;
	}

	@Override
	protected View instantiateItem(View defaultView) {
		View itemView = null;
		try {  
			LayoutInflater li = (LayoutInflater) defaultView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = li.inflate(R.layout.teltevik_emoticons_button_popup_icon_categories_pager, null);

		}
		catch(Throwable ex) {
			Log.e(true, TAG, "Caught Exception in instantiateItem", ex);
		}
		return itemView;
	} 
	
	@Override
	protected void onHolderCreated(
			InstantiatedViewHolder holder) {
		// do nothing
	}
	
	@Override
	protected void instantiateItemInternal(InstantiatedViewHolder holder) {
		


		View view = holder.view;
		AssetType assetType = getAssetType(holder.position);
		
		
		AniwaysDirectionalViewPager pager = (AniwaysDirectionalViewPager)view.findViewById(R.id.teltevik_ebp_icon_categories_pager);
		pager.setOffscreenPageLimit(1);
		holder.pager = pager;

		// The LinkedHashSet keeps the caller's order and drops equal duplicates. Because && binds
		// tighter than ||, an icon matches when its own type equals the page's type, or when the
		// page is Emoji and the icon reports isEmoji.
		LinkedHashSet<TeltevikAssetInfoBase> iconsForGenius = new LinkedHashSet<TeltevikAssetInfoBase>();
		for(TeltevikAssetInfoBase icon : mIconsForGenius) {
			if (icon.getAssetType() == assetType ||  assetType == AssetType.Emoji && icon.isEmoji()) {
				iconsForGenius.add(icon);
			}
		}

		// This adapter is passed in as the parent, and the page position is passed as the child's
		// asset index.
		EmoticonCategoriesPagerAdapter PagerAdapter = new EmoticonCategoriesPagerAdapter(mLockedIconHelper, mLastPagesLocation, assetType
				, holder.position, mContext, iconsForGenius, this);
		pager.setAdapter(PagerAdapter);
		pager.setOrientation(0);
		TabPageIndicator indicator = (TabPageIndicator)view.findViewById(R.id.teltevik_ebp_icon_categories_pager_indicator);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new AniwaysDirectionalViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// do nothing
			}

			@Override
			public void onPageSelected(int arg0) {
				try {
					mLastPagesLocation.setCategoryPage(arg0);
					Log.i(TAG, "Selected category num: " + arg0);
				}
				catch(Throwable ex) {
					Log.e(true,TAG, "Caught Exception in onPageSelected", ex);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				//do nothing
			}
		});
		
		// On the last selected asset page, a saved category is restored only if it is not Recents
		// and lies within range: with 5 categories, a saved page of 3 selects item 3, while a
		// saved page of 7 falls through to the branches below.
		if (mLastPagesLocation.getSelectedAssetPage() == holder.position) {
			if (!mLastPagesLocation.isCurrentCategoryTheRecentsCategory() && PagerAdapter.getCount() > mLastPagesLocation.getCategoryPage())  {
				mLastPagesLocation.reportScreenViewEvent();
				indicator.setCurrentItem(mLastPagesLocation.getCategoryPage());
			}
			else if (PagerAdapter.getCount() > 1 && TeltevikRecentIconsManager.isEmpty(assetType) && iconsForGenius.size() == 0)  {
				indicator.setCurrentItem(1);
			}
			else if (PagerAdapter.getCount() > 0 && PagerAdapter.getCategoryName(0).equalsIgnoreCase(EmoticonCategoriesPagerAdapter.RECENT)) {
				mLastPagesLocation.reportScreenViewEvent();
				indicator.setCurrentItem(0);
			}
		}
		else {
			// Other asset pages ignore the saved category and apply only the two fallback rules.
			if (PagerAdapter.getCount() > 1 && TeltevikRecentIconsManager.isEmpty(assetType) && iconsForGenius.size() == 0)  {
				indicator.setCurrentItem(1);
			}
			else if (PagerAdapter.getCount() > 0 && PagerAdapter.getCategoryName(0).equalsIgnoreCase(EmoticonCategoriesPagerAdapter.RECENT)) {
				mLastPagesLocation.reportScreenViewEvent();
				indicator.setCurrentItem(0);
			}
		}
		if (mEditText != null) {
			setupBackspace((ImageView) view.findViewById(R.id.teltevik_ebp_backspace_button));
		}
		
		// Marks the holder as filled once the pager, indicator and backspace button are all set
		// up.
		holder.instantiated = true;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		final Locale l = Locale.getDefault();
		// Unlike getAssetType there is no bounds check here; the title is uppercased with the
		// device's default locale.
		return mAssetTypesInOrder[position].toString().toUpperCase(l);
	}
	private void setupBackspace(final ImageView backspace) {
		// Sends one delete while the button is pressed, then schedules itself again 100 ms later,
		// so the repetition stops by itself once isPressed turns false.
		final Runnable deleteRunnable = new NonThrowingRunnable(TAG, "while deleting in long press", "") {
			@Override
			public void innerRun() {
				if (backspace.isPressed()) {
					KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
					mEditText.dispatchKeyEvent(keyEvent);
					backspace.postDelayed(this, DELETE_DELAY_MS);
				}
			}
		}; 

		backspace.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				try {
					// Starts the repeat loop 100 ms after the long press is recognised.
					backspace.postDelayed(deleteRunnable, DELETE_DELAY_MS);
				}
				catch(Throwable ex) {
					Log.e(true, TAG, "Caught Exception in long click of backspace", ex);
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}});
		backspace.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// A single delete is sent on press down, reusing the touch's down and event
					// times. Returning false lets the view keep its own touch handling, which
					// tracks pressed state and detects the long click.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						KeyEvent keyEvent = new KeyEvent(event.getDownTime(), event.getEventTime()
								, event.getAction(), KeyEvent.KEYCODE_DEL, 0);
						mEditText.dispatchKeyEvent(keyEvent);
					}
				}
				catch(Throwable ex) {
					Log.e(true, TAG, "Caught Exception in backspace onTouch", ex);
				}
				return false;
			}
		});
	}
	
	
}
