/*
 * Defines what a replacement span exposes: its phrase, its icon and its metadata.
 * IconSelectionOrigin records how an icon was chosen and carries a string for each origin. Its
 * static predicates sort origins into overlapping categories. ImageSpanMetadata bundles an origin
 * with an asset type and provider. Each of its instance predicates delegates to the matching enum
 * predicate on the stored origin. It also decides from the asset type whether the icon is sent
 * apart from the text.
 */
package com.teltevik;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.AssetProvider;
import com.teltevik.data.Phrase;

public interface ITeltevikReplacementSpan {
	/**
	 * 
	 * @return The phrase this span represents.
	 */
	public Phrase getPhrase();

	public TeltevikAssetInfoBase getIcon();

	public ImageSpanMetadata getImageSpanMetadata();

	/**
	 * An enum representing the origins of the selected icon.
	 */
	public enum IconSelectionOrigin {
	  Unknown("unknown"), 
	  ContextualManual("tap"),
	  ContextualAuto("auto popup"),
	    /**
	     * Icon was autoreplaced.
	     */
	  Autoreplace("autoreplace"), 
	  TeltevikKeyboard("teltevikKeyboard"),
	  TeltevikKeyboardGenious("teltevikKeyboardGenious"),
	  OtherKeyboard("other keyboard"),
	  /**
	   * Icon was pasted
	   */
	  Paste("paste");

	  /**
	   * Returned by getStringRepresentation, e.g. ContextualAuto gives "auto popup".
	   */
	  private final String value;

	  IconSelectionOrigin(String value) {
	    this.value = value;
	  }

	  public String getStringRepresentation() {
	    return value;
	  }


	  /**
	   * Counts both Teltevik keyboard variants and all contextual origins. OtherKeyboard, Paste and
	   * Unknown are excluded.
	   */
	  public static boolean wasSelectedThroughTeltevik(IconSelectionOrigin origin) {
	    return origin == TeltevikKeyboard || origin == ContextualAuto || origin == ContextualManual || origin == Autoreplace || origin == TeltevikKeyboardGenious ;
	  }
	  
	  /**
	   * Autoreplace counts as contextual alongside both contextual origins, so these three return
	   * true and both keyboard origins return false.
	   */
	  public static boolean isFromContextualReplacement(IconSelectionOrigin origin) {
	    return origin == ContextualAuto || origin == ContextualManual  || origin == Autoreplace;
	  }
	  
	  /**
	   * Only ContextualManual counts, so ContextualAuto and Autoreplace return false.
	   */
	  public static boolean isManual(IconSelectionOrigin origin) {
	    return origin == ContextualManual;
	  }
	  
	  /**
	   * Only OtherKeyboard returns true; Unknown is reported by isFromUnknownSource instead.
	   */
	  public static boolean isFromUnknownKeyboard(IconSelectionOrigin origin) {
	    return origin == OtherKeyboard;
	  }
	  
	  /**
	   * TeltevikKeyboardGenious is not counted here.
	   */
	  public static boolean isFromTeltevikKeyboard(IconSelectionOrigin origin) {
	    return origin == TeltevikKeyboard;
	  }
	  
	  public static boolean isFromPaste(IconSelectionOrigin origin) {
	    return origin == Paste;
	  }
	  
	  public static boolean isFromUnknownSource(IconSelectionOrigin origin) {
	    return origin == Unknown;
	  }
	  
	}

	/**
	 * Holds various metadata related to a replacement span 
	 * e.g. manual / autoreplace etc.
	 */
	public class ImageSpanMetadata {
	  /**
	   * These fields are public and not final, so callers can reassign them after construction.
	   * That includes the single static Empty instance.
	   */
	  public AssetType assetType;
	  public AssetProvider assetProvider;
	  public IconSelectionOrigin iconSelectionOrigin;
	  
	  /**
	   * Every field is set to its Unknown constant. For this instance isFromUnknownSource is the
	   * only origin predicate that returns true, and isIconSentSeperatelyFromText also returns
	   * true.
	   */
	  public static final ImageSpanMetadata Empty = new ImageSpanMetadata(IconSelectionOrigin.Unknown, AssetType.Unknown, AssetProvider.Unknown);
	  
	  
	  public ImageSpanMetadata(IconSelectionOrigin iconSelectionOrigin, AssetType assetType, AssetProvider assetProvider) {
	    this.iconSelectionOrigin = iconSelectionOrigin;
	    this.assetType = assetType;
	    this.assetProvider = assetProvider;
	  }
	  
	  /**
	   * Type and provider are copied from the asset info once, at construction. assetInfo must be
	   * non-null because its getters are called directly.
	   */
	  public ImageSpanMetadata(TeltevikAssetInfoBase assetInfo,  IconSelectionOrigin iconSelectionOrigin) {
	    this.iconSelectionOrigin = iconSelectionOrigin;
	    this.assetType = assetInfo.getAssetType();
	    this.assetProvider = assetInfo.getAssetProvider();
	  }

	  public boolean isManual() {
	    return IconSelectionOrigin.isManual(this.iconSelectionOrigin);
	  }

	  public boolean isFromUnknownKeyboard() {
	    return IconSelectionOrigin.isFromUnknownKeyboard(this.iconSelectionOrigin);
	  }
	  

	  public boolean isFromTeltevikKeyboard() {
	    return IconSelectionOrigin.isFromTeltevikKeyboard(this.iconSelectionOrigin);
	  }

	  public boolean isFromPaste() {
	    return IconSelectionOrigin.isFromPaste(this.iconSelectionOrigin);  
	  }

	  public boolean isFromUnknownSource() {
	    return IconSelectionOrigin.isFromUnknownSource(this.iconSelectionOrigin);
	  }

	  public boolean wasSelectedThroughTeltevik() {
	    return IconSelectionOrigin.wasSelectedThroughTeltevik(this.iconSelectionOrigin);
	  }
	  
	  public boolean isFromContextualReplacement() {
	    return IconSelectionOrigin.isFromContextualReplacement(this.iconSelectionOrigin);
	  }

	  /**
	   * Indicates whether the chosen icon is sent seperately than the text
	   */
	  public boolean isIconSentSeperatelyFromText() {
	    // Only Emoticons and Emoji give false; every other type gives true, including Unknown,
	    // e.g. Stickers gives true.
	    return this.assetType != AssetType.Emoticons && this.assetType != AssetType.Emoji;
	  }
	  
	}
}
