/*
 * Callback that receives a scroll view's new and previous scroll offsets.
 */
package uk.co.obvetia.ravlib.platform.ui;

public interface OnScrollListener {

	public void onScrolled(int x, int y, int oldX, int oldY);
	
}
