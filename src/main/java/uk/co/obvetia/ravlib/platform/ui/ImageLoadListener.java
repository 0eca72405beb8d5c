package uk.co.obvetia.ravlib.platform.ui;

/**
 * Allows people to receive notification of whether an image finished loading or
 * not.
 * 
 */
public interface ImageLoadListener {
	/**
	 * Receives true when the bytes decoded into a bitmap and false otherwise.
	 */
	public void onImageLoaded(boolean successfully);
}
