package com.teltevik.quick.action;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.teltevik.Log;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.ui.TeltevikUiUtil;

import java.util.List;

/**
 * GridLayout that places the views of collection in rows, with the column count derived from the
 * container width and item size.
 */
public class TeltevikGridView extends GridLayout {
	private static final String TAG = "TeltevikGridView";

	public TeltevikGridView(Context context) {
		super(context);
	}

	public TeltevikGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TeltevikGridView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
	}

	int columns, rows;
	TeltevikAction<SelectedGridItemInfo> onItemSelectedCallback;
	private int containerWidth;

	protected List<View> collection;
	protected GridItemDimensions gridItemDimensions;

	public void initialize(int maxWidth,
			TeltevikAction<SelectedGridItemInfo> onItemSelectedCallback) {
		// A width of 0 means the screen width is used when columns are computed.
		this.containerWidth = maxWidth;

		this.onItemSelectedCallback = onItemSelectedCallback;
		// Check if there are action items.
		if (this.collection == null || this.collection.isEmpty()) {
			Log.i(TAG, "trying to add action items to track with null or empty list");
		} else {
			if (this.gridItemDimensions == null) {
				Log.i(TAG, "trying to add action items to track without grid dimensions");
			} else {
				addItemsToGrid();
			}
		}
	}

	private void addItemsToGrid() {
		// Calculate the number of columns and rows based on the number of
		// columns
		// And the grid item size.
		int numberOfItems = this.collection.size();
		int numberOfPlacedItems = 0;
		for (View item : this.collection) {
			if (item != null) {
				numberOfPlacedItems++;
			}
		}

		// columns = min(items, containerWidth / (itemWidth + margin)). Example: 1080 / (200 + 16)
		// = 5, so 3 items give 3 columns. An itemWidth of -1 forces one column.
		int numberOfColumns = Math.min(numberOfPlacedItems,
				gridItemDimensions.itemWidth == -1 ? 1 : calcColumnsNumber(gridItemDimensions.itemWidth
						+ gridItemDimensions.leftRightMargin,
						gridItemDimensions.leftRightMargin));

		this.columns = numberOfColumns;
		// Rounds up. Example: 10 items in 3 columns give 4 rows.
		this.rows = calcRowNumber(numberOfPlacedItems, numberOfColumns);

		// If there is at least one column, start adding items to grid.
		if (numberOfColumns > 0) {
			// Reset the number of columns and rows.
			this.setColumnCount(numberOfColumns);
			this.setRowCount(rows);

			int col = 0;
			int row = 0;
			for (int i = 0; i < numberOfItems; i++) {
				View gridItem = this.collection.get(i);

				// Decrementing here cancels the increment below, so a null entry takes no cell.
				if (gridItem == null) {
					col--;
				} else {
					if (col == numberOfColumns) {
						row++;
						col = 0;
					}
					boolean isLastColumn = col == numberOfColumns - 1;
					addItemToGrid(col, row, i, numberOfItems, gridItem,
							row == rows - 1, isLastColumn);
				}
				col++;
			}
		}
	}

	private void addItemToGrid(final int col, final int row,
			final int position, final int totalItems, final View gridItem,
			boolean isLastRow, boolean isLastOnRow) {
		gridItem.setLayoutParams(getItemInGridLayoutParams(col, row, isLastRow,
				isLastOnRow));
		gridItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callback failures are logged so a click never throws out of the view.
				try {
					if (onItemSelectedCallback != null) {
						SelectedGridItemInfo gridItemInfo = new SelectedGridItemInfo(
								columns, col, row, rows, gridItem,
								position, totalItems);

						onItemSelectedCallback.call(gridItemInfo);
					}
				} catch (Throwable t) {
					Log.e(true, TAG, "Caught Exception in on click", t);
				}
			}
		});

		addView(gridItem);
	}

	/***
	 * This method will return the layout params of the grid view item according
	 * to the column and row.
	 * 
	 * @param col
	 * @param row
	 * @param isLastRow
	 *            - a flag that indicates it it the last row of the grid so it
	 *            will leave the space for the bottom margin.
	 * @return
	 */
	private GridLayout.LayoutParams getItemInGridLayoutParams(int col, int row,
			boolean isLastRow, boolean isLastOnRow) {

		GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();

		layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.width = GridLayout.LayoutParams.WRAP_CONTENT;

		// Set the margin between the items.
		layoutParams.leftMargin = gridItemDimensions.leftRightMargin;
		layoutParams.topMargin = gridItemDimensions.topBottomMargin;

		if (isLastOnRow) {
			layoutParams.rightMargin = gridItemDimensions.leftRightMargin;
		}

		if (isLastRow) {
			layoutParams.bottomMargin = gridItemDimensions.topBottomMargin;
		}

		layoutParams.setGravity(Gravity.CENTER);
		layoutParams.columnSpec = GridLayout.spec(col);
		layoutParams.rowSpec = GridLayout.spec(row);
		return layoutParams;

	}

	private int calcRowNumber(int numberOfItems, int numberOfColumns) {

		int rowsForComplited = 0;

		if (numberOfColumns != 0) {
			rowsForComplited = (numberOfItems / numberOfColumns)
					+ (numberOfItems % numberOfColumns != 0 ? 1 : 0);
		}

		return rowsForComplited;
	}

	private int calcColumnsNumber(int itemWidth, int itemMargin) {

		// The screen width is stored, so later calls reuse it.
		if (this.containerWidth == 0) { // we check if we have our max-width
										// already determined
			this.containerWidth = TeltevikUiUtil.getScreenDisplayMatrix().widthPixels;
		}

		// itemWidth here already includes one margin. Integer division drops any leftover width.
		int numberOfColumns = this.containerWidth / itemWidth;

		return numberOfColumns;
	}

	protected void setGridItemDimension(int availableWidth, int leftRightMargin,
			int maxItemWidth, int itemHeight) {
		// The item fills the width minus both margins, capped at maxItemWidth.
		int itemWidth = Math.min(
				availableWidth - leftRightMargin * 2, maxItemWidth);

		// Spare width is split evenly so the item is centred. Example: available 300, margin 20,
		// max 200 gives itemWidth 200 and margin 50, passed for both margin arguments.
		int maximumLeftRightMargin = (availableWidth - itemWidth) / 2;

		this.gridItemDimensions = new GridItemDimensions(itemHeight, itemWidth,
				maximumLeftRightMargin, maximumLeftRightMargin);
	}

}
