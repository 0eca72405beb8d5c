/*
 * Supplies the side menu by inflating the sidemenu layout without attaching it to the container.
 */
package uk.org.mibenia.placestovisit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SideMenuFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.sidemenu, container, false);
    }
}
