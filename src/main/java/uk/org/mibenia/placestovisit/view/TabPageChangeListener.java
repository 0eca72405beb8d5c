/*
 * Marker type that adds no methods to ViewPager's page-change listener.
 */
package uk.org.mibenia.placestovisit.view;

import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface TabPageChangeListener extends OnPageChangeListener {
}
