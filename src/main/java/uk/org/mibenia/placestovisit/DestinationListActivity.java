package uk.org.mibenia.placestovisit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.org.mibenia.placestovisit.ui.DestinationsListFragment;
import uk.org.mibenia.placestovisit.view.CRTNavBar;

public class DestinationListActivity extends GoogleAnalyticsTrackedFragmentActivity {

    public DestinationListActivity() {
        screenName = "DestinationListActivity";
    }

    /**
     * Type 3 is favourites, 2 checked-in and 1 visited. Any other value leaves the id at 0, and
     * getString then throws, so callers must pass 1 to 3.
     */
    private String getTitleForType(int type){

        int stringId = 0;
        switch (type){
            case 3:
                stringId = R.string.destination_list_favourites_title;
                break;
            case 2:
                stringId = R.string.destination_list_checkedin_title;
                break;
            case 1:
                stringId = R.string.destination_list_visited_title;
                break;
        }

        return getResources().getString(stringId);
    }

    @Override
    protected String getScreenName() {
        return "Destination List";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_list);

        // getExtras is null when the intent carries no extras; the default of 1 applies then too.
        Bundle extras = getIntent().getExtras();
        // Determine which of the types of destinations to show in this list. If not specified
        // then just use default of visited
        int type = extras == null ? 1 : extras.getInt("type", 1);
        CRTNavBar navBar = (CRTNavBar) findViewById(R.id.navbar);
        navBar.setTitle(getTitleForType(type));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is declared in the layout, so it exists once setContentView has run.
        DestinationsListFragment detailFragment = (DestinationsListFragment) fragmentManager.findFragmentById(R.id.destinations_listfragment);

        detailFragment.setListType(type);
    }
}
