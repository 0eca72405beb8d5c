/*
 * Supplies the three pages of the main pager: the user page, the map and the destinations list.
 * Each fragment is created at most once and kept in a field. instantiateItem also records restored
 * fragments, so the fields point at the live instances whether the pager built them or restored
 * them.
 */
package uk.org.mibenia.placestovisit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import uk.org.mibenia.placestovisit.ui.DestinationsListFragment;
import uk.org.mibenia.placestovisit.ui.UserFragment;

class MainPagerAdapter extends FragmentStatePagerAdapter {

    final MainActivity mainActivity;

    /**
     * These two fields are package-visible so other classes in the package can reach the live map
     * and list. They stay null until the pager first builds or restores that page.
     */
    DestinationsListFragment destinationsListFragment = null;
    MainMapFragment mapFragment = null;
    private UserFragment userFragment = null;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        mainActivity = activity;
    }

    @Override
    public int getCount() {
        // This count is fixed, and it must match the cases in getItem. A larger count would make
        // getItem return null for the extra positions.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        switch (position) {
            case 0:
                if (userFragment == null) {
                    userFragment = new UserFragment();
                }
                frag = userFragment;
                break;
            case 1:
                if (mapFragment == null) {
                    mapFragment = new MainMapFragment();
                }
                frag = mapFragment;
                break;
            case 2:
                if (destinationsListFragment == null) {

                    destinationsListFragment = new DestinationsListFragment();
                }
                frag = destinationsListFragment;
                break;
        }
        return frag;
    }

    /**
     * On a new start from saved state the pager hands back its restored fragments without calling
     * getItem, so MainActivity's search and sort reach them through these fields as well.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object frag = super.instantiateItem(container, position);
        // Only the map and list fragments are captured here. A restored UserFragment leaves
        // userFragment unchanged.
        if (frag instanceof MainMapFragment) {
            mapFragment = (MainMapFragment) frag;
        } else if (frag instanceof DestinationsListFragment) {
            destinationsListFragment = (DestinationsListFragment) frag;
        }
        return frag;
    }

}
