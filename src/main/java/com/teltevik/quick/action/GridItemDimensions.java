package com.teltevik.quick.action;

/**
 * Size of one grid item and the margins around it, in pixels. An itemWidth of -1 means one column.
 */
public class GridItemDimensions {
	public int itemHeight;
	public int itemWidth;
	public int leftRightMargin;
	public int topBottomMargin;

	public GridItemDimensions(int itemHeight, int itemWidth, int leftRightMargin, int topBottomMargin) {
		this.itemHeight = itemHeight;
		this.itemWidth = itemWidth;
		this.leftRightMargin = leftRightMargin;
		this.topBottomMargin = topBottomMargin;
	}
}
