/*
 * Wraps a message list item in a vertical layout and adds a banner image below the text when that
 * text matches an advertisement phrase. The layout finds the first ITeltevikTextContainer among
 * its descendants, caches it, and registers one shared OnSetTextListener on it. Each time the
 * container's text is set, the listener drops the old banner and asks
 * TeltevikCommercialPhraseMatcher for a matching phrase. addView keeps the banner as the last
 * child. Removing the cached container through removeView unregisters the listener and searches
 * again for another container.
 */
package com.teltevik;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikConfiguration;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.AssetSizeClass;
import com.teltevik.data.Phrase;
import com.teltevik.volley.toolbox.NetworkImageView;
import com.teltevik.volley.toolbox.Volley;

import java.util.List;

public class TeltevikMessageListViewItemWrapperLayout extends LinearLayout {

	private static final String TAG =  "TeltevikMessageListViewItemWrapperLayout";

	/**
	 * Cached text container. It is filled lazily by getTeltevikTextContainer and cleared by
	 * onRemoveView.
	 */
	private ITeltevikTextContainer mTextContainer;
	/**
	 * A single listener instance, so the register and unregister calls refer to the same object.
	 */
	private TeltevikMessageListViewItemWrapperLayout.OnSetTextListener mSetTextListener;
	/**
	 * The banner currently shown, or null. addView checks it to keep the banner last.
	 */
	ImageView mAdvertisement;

	public TeltevikMessageListViewItemWrapperLayout(Context context) {
		this(context, null);
	}

	public TeltevikMessageListViewItemWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public TeltevikMessageListViewItemWrapperLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		//For starters we want this layout to be vertical
		setOrientation(VERTICAL);
		 // Runs on every text set. The old banner is always removed first, so at most one banner
		 // exists and text with no match shows none.
		 mSetTextListener = new TeltevikMessageListViewItemWrapperLayout.OnSetTextListener() {
			@Override
			public void onSetText(CharSequence text) {
				//Remove previous advertisement if exist 
				if (mAdvertisement != null) {
					removeView(mAdvertisement);
					mAdvertisement = null;
				}
				final Phrase advertisementPhrase = getAdvertisementPhrase(text);
				if (advertisementPhrase != null) {
					addAdvertisement(advertisementPhrase);
				}
			}

		};
	}

	final void addAdvertisement(final Phrase advertisementPhrase) {
		final NetworkImageView commercial = new NetworkImageView(getContext());
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		commercial.setPadding(config.bannerPaddingLeft, config.bannerPaddingTop, config.bannerPaddingRight, config.bannerPaddingBottom);
		// ViewGroup.addView(View, LayoutParams) forwards to the overridden three-argument addView
		// with index -1. When called from the listener, mAdvertisement is still null at this
		// point, so the index stays -1 and the banner is appended at the end.
		super.addView(commercial, params);
		final TeltevikAssetInfoBase assetInfo = advertisementPhrase.getAssetInfoByType(AssetType.Emoticons).get(0);
		String imageUrl = assetInfo.getImageUrl(config.bannerWidth, config.bannerHeight, AssetSizeClass.Banner);
		commercial.setImageUrl(
				imageUrl, 
				assetInfo, 
				Volley.getImageLoader(),
				config.bannerWidth,
				config.bannerHeight,
				true);
		// A click handler is attached only when the asset has external data. An app package takes
		// priority over a website.
		if (assetInfo.hasExternalData()) {
			commercial.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						
						final String externalActivityPackage = assetInfo.getExternalActivityPackage();
						final String externalWebsite = assetInfo.getExternalWebsite();
						Context context = getContext();
						if(!TextUtils.isEmpty(externalActivityPackage)) {
							final PackageManager packageManager = context.getPackageManager();
							// getLaunchIntentForPackage returns null when the package is not
							// installed, which leads to opening its store page instead.
							final Intent appIntent = packageManager.getLaunchIntentForPackage(externalActivityPackage);
							if (appIntent != null) {
								Log.i(TAG, "Starting external application: "+externalActivityPackage);
								GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info, 
										"Display External application", 
										externalActivityPackage , 
										assetInfo.getId().toString(), 
										0L);
								context.startActivity(appIntent);
							} else {
								try {
									Log.i(TAG, "External application package "+externalActivityPackage+" not found, trying to start google market");
									GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info, 
											"Display External application on Google market", 
											externalActivityPackage , 
											assetInfo.getId().toString(), 
											0L);
									// If no activity handles market: URIs, the catch below opens
									// the web store page instead.
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+externalActivityPackage)));
								} catch (ActivityNotFoundException anfe) {
									Log.i(TAG, "Google market not found on device starting browser, openApp: "+externalActivityPackage);
									GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info, 
											"Display External application on browser", 
											externalActivityPackage , 
											assetInfo.getId().toString(), 
											0L);
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+externalActivityPackage)));
								} 
							}
						} else if (!TextUtils.isEmpty(externalWebsite)) {
							Intent webIntent = new Intent(Intent.ACTION_VIEW);
							webIntent.setData(Uri.parse(externalWebsite));
							Log.i(TAG, "Starting browser with url: "+externalWebsite);
							GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info, 
									"Display External link", 
									externalWebsite, 
									assetInfo.getId().toString(), 
									0L);
							context.startActivity(webIntent);
						}
					} catch (Throwable e) {
						Log.e(true, TAG, "Caught exception in onClick", e);
					}
				}
			});
		}
		mAdvertisement = commercial;
	}

	/**
	 * While a banner exists, an append (index equal to the child count, or negative) is turned
	 * into an insert at count-1, just before the banner. For example, with 3 children where the
	 * last is the banner, index -1 becomes 2. The new child takes position 2 and the banner moves
	 * to 3. Explicit indices inside the range are kept.
	 */
	@Override
	public void addView(@NonNull View child, int index,
			ViewGroup.LayoutParams params) {
		//We want our advertisement to be the last child of the layout
		//so children added after the ad are inserted before it
		if (mAdvertisement != null) {
			int numOfChildren = this.getChildCount();
			//-1 to leave the ad as the last one
			if (index == numOfChildren || index < 0) {
				index =  numOfChildren - 1;
			}
		}
		
		super.addView(child, index, params);
		//We might already have the text, or the text might change later so we need
		//to listen for the text changes
		if (child instanceof ITeltevikTextContainer) {
			// If a container is already cached, this registers the listener on the cached
			// container again rather than on the newly added child.
			registerForTextChangeInTextView();
		}
	}
	
	@Override
	public void removeView(@NonNull View child) {
		super.removeView(child);
		onRemoveView(child);
	}

	/**
	 * Acts only when the removed view is the cached container's view. It unregisters the listener,
	 * clears the cache, then searches the tree again for another container.
	 */
	private void onRemoveView(View child) {
		if (mTextContainer != null && child == mTextContainer.getView()) {
			unregisterSetTextListener();
			mTextContainer = null;
			registerForTextChangeInTextView();
		}
	}

	/**
	 * Returns the cached container if there is one. Otherwise it takes the first match from
	 * ViewUtils.find and caches it. Returns null when none is found.
	 */
	ITeltevikTextContainer getTeltevikTextContainer() {
		ITeltevikTextContainer teltevikTextContainer = null;
		if (mTextContainer != null) {
			teltevikTextContainer =  mTextContainer;
		} else {
			//Recursively iterate the view tree to find the text container
			List<ITeltevikTextContainer> viewList  = ViewUtils.find(this, ITeltevikTextContainer.class);
			if (viewList != null && !viewList.isEmpty()) {
				teltevikTextContainer = viewList.get(0);
				mTextContainer = teltevikTextContainer;
			}
		}
		return teltevikTextContainer;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(TAG, "Finished inflating");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is skipped in the layout editor preview.
		if (!isInEditMode()) {
			registerForTextChangeInTextView();
		}
	}

	private void registerForTextChangeInTextView() 
	{
		final ITeltevikTextContainer teltevikTextContainer = getTeltevikTextContainer();
		if (teltevikTextContainer != null) {
			teltevikTextContainer.registerSetTextListener(mSetTextListener);
		}
	}

	private void unregisterSetTextListener() {
		if (mTextContainer != null) {
			mTextContainer.unregisterSetTextListener(mSetTextListener);
		}
	}
	
	/**
	 * The text is passed to the matcher unchanged. No lower-casing happens here.
	 */
	final Phrase getAdvertisementPhrase(CharSequence text) {
		final String lowerCaseText = text.toString();
		final Phrase advertisementPhrase = TeltevikCommercialPhraseMatcher.getInstance().isMatch(lowerCaseText);
		return advertisementPhrase;
	}

	/**
	 * Callback that a text container invokes when its text is set.
	 */
	public interface OnSetTextListener {
	  void onSetText(CharSequence text);
	}
}
