package com.teltevik;

/**
 * Replacement span that gets container membership, layout and detach events from the view showing
 * it.
 */
public interface ITeltevikDynamicReplacementSpan extends ITeltevikReplacementSpan {

	/**
	 * Called when the span is added to the span container
	 */
	public void onAddedToContainer(
			TeltevikDynamicImageSpansContainer teltevikDynamicImageSpansContainer);

	/**
	 * Called when the span is removed from the span container
	 */
	public void onRemovedFromContainer(
			TeltevikDynamicImageSpansContainer teltevikDynamicImageSpansContainer);

	/**
	 * Called when a layout of the view engaged with this span takes place
	 */
	public void onLayoutCalled();

	/**
	 * Called when the view engaged with this span is detached from the window
	 */
	public void onDetachedFromWindowCalled();

	/**
	 * Lets spans request a redraw of just their own area; onDraw marks a full draw pass.
	 */
	public interface InvalidateListener {
		/**
		 * Called to invalidate the drawing area of a single span.
		 */
		public void invalidate(ITeltevikDynamicReplacementSpan teltevikDynamicReplacementSpan);
		
		/**
		 * Called when the view is being drawn.
		 */
		public void onDraw();
	}
}
