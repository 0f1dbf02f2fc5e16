/*
 * Carries what is known about a clicked icon: the asset itself, whether it came from the recents
 * tab or is a genious icon, the name and index of its tab and family, its page among numPages, and
 * its position and row and column in the table grid. It has no behaviour; the constructor only
 * copies its arguments into public fields.
 */
package com.teltevik.emoticons.button;

import com.teltevik.data.TeltevikAssetInfoBase;

class EmoticonsButtonIconClickContext {

	/**
	 * Most arguments are ints of the same type given in pairs (tab name and number, family name
	 * and number, page and page count, position and its total), so callers must keep the argument
	 * order exactly.
	 */
	public EmoticonsButtonIconClickContext (TeltevikAssetInfoBase icon,
			boolean isFromRecentsTab,
			boolean isGeniousIcon,
			String tabName, int tabNumber,
			String familyName, int familyNumber,
			int pageNumber, int numPages,
			int position, int positionOutOf,
			int row, int column, int numRows, int numColumns) {
		this.icon = icon;
		this.isFromRecentsTab = isFromRecentsTab;
		this.isGeniousIcon = isGeniousIcon;
		this.familyName = familyName;
		this.tabName = tabName;
		this.pageNumber = pageNumber;
		this.numPages = numPages;
		this.position = position;
		this.positionOutOf = positionOutOf;
		this.row = row;
		this.column = column;
		this.numRows = numRows;
		this.numColumns = numColumns;
		this.tabNumber = tabNumber;
		this.familyNumber = familyNumber;
	}
	
	public TeltevikAssetInfoBase icon;
	public boolean isFromRecentsTab;
	public boolean isGeniousIcon;
	public String familyName;
	public String tabName;
	public int pageNumber;
	public int numPages;
	public int position;
	public int positionOutOf;
	public int row;
	public int column;
	public int numRows;
	public int numColumns;
	public int tabNumber;
	public int familyNumber;
}
