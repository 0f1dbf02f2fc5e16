package com.teltevik.quick.action;

import android.view.View;

/**
 * Where a selected item sits in its grid (or list, with one column and no item view).
 */
public class SelectedGridItemInfo {
	private final int numColumns;
	private final int column;
	private final int row;
	private final int numRows;
	private final View gridItem;
	private final int position;
	private final int totalItems;

	public SelectedGridItemInfo(int numColumns, int column, int row, int numRows, View gridItem, int position, int totalItems) {
		this.numColumns = numColumns;
		this.column = column;
		this.row = row;
		this.numRows = numRows;
		this.gridItem = gridItem;
		this.position = position;
		this.totalItems = totalItems;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public int getNumRows() {
		return numRows;
	}

	public View getGridItem() {
		return gridItem;
	}

	public int getPosition() {
		return position;
	}

	public int getTotalNumberOfItems() {
		return totalItems;
	}
}
