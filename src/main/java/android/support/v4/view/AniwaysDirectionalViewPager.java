package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the emoticons button popup. Pages move horizontally, the only direction the
 * popup asks for.
 */
public class AniwaysDirectionalViewPager extends ViewPager {

	private int mOrientation;

	public AniwaysDirectionalViewPager(Context context) {
		super(context);
	}

	public AniwaysDirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 0 is horizontal.
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}
