package com.teltevik;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View tree helpers.
 */
public class ViewUtils {

	/**
	 * Returns every view under root (root itself excluded) that is an instance of type, in
	 * depth-first pre-order. The type may be an interface.
	 */
	public static <T> List<T> find(ViewGroup root, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		TeltevikVerticalLinearLayout.LayoutTraverser.build(new TeltevikVerticalLinearLayout.LayoutTraverser.Processor() {
			@Override
			public void process(View curView) {
				if (type.isInstance(curView)) {
					found.add(type.cast(curView));
				}
			}
		}).traverse(root, false);
		return found;
	}

	/**
	 * Left of the view in the coordinates of its view root: the sum of its own and its ancestors'
	 * left offsets.
	 */
	public static float getRelativeLeftToViewRoot(View view) {
		float left = 0;
		View current = view;
		while (current != null) {
			left += current.getLeft();
			current = current.getParent() instanceof View ? (View) current.getParent() : null;
		}
		return left;
	}
}
