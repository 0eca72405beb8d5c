/*
 * Called when a load task delivers its result; cancelled tasks skip it.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

public interface LoadFinishedListener {
    public abstract void onLoadFinished();
}
