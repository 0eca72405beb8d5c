/*
 * Shows one destination, looked up by the integer id in the launching intent, as a screen with an
 * image pager, a static map, four text sections and action buttons for directions, favourite,
 * check-in, fact file, share and visit notifications. onCreate builds most of the screen once: it
 * loads the destination, requests the map, fills each section through the addText family of
 * helpers and wires the buttons. The shared destination object is changed in place by the
 * favourite and notification handlers, which then persist it and redraw the icon, map pin or
 * checkbox that depend on it. onStart and onResume refresh the favourite icon and pin and make
 * sure the map is requested again, so changes made on other screens show when the user returns.
 */
package uk.org.mibenia.placestovisit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import app.destinations.DestinationTransaction;
import geo.GeoCoordinates;
import app.imagecache.ImageCacheProvider;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.imagecache.ImageLoader;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.DirectionsLauncher;
import uk.co.obvetia.ravlib.platform.ui.RavImageButton;
import uk.co.obvetia.ravlib.platform.ui.ShareHelper;
import uk.org.mibenia.placestovisit.positioning.CheckInLauncher;
import uk.org.mibenia.placestovisit.positioning.geofence.GeofenceUpdater;
import uk.org.mibenia.placestovisit.view.CRTNavBar;
import uk.org.mibenia.placestovisit.view.CirclePageIndicator;
import uk.org.mibenia.placestovisit.view.DestinationDetailScrollView;

/**
 * Displays details for a specific target destination - and options to view a full screen
 * version of the map or view more information
 */
public class DestinationDetailActivity extends GoogleAnalyticsTrackedFragmentActivity {

    /**
     * Intent extra key holding the destination id; onCreate reads it with a default of 0 and
     * closes the screen if no destination has that id.
     */
    public static String destinationIdExtra = "destination_id";

    private LinearLayout generalData;
    private RelativeLayout generalHeader;
    private ImageView generalHeaderImage;

    private LinearLayout wildlifeData;
    private RelativeLayout wildlifeHeader;
    private ImageView wildlifeHeaderImage;

    private LinearLayout historicData;
    private RelativeLayout historicHeader;
    private ImageView historicHeaderImage;

    private LinearLayout activitiesData;
    private RelativeLayout activitiesHeader;
    private ImageView activitiesHeaderImage;
    /**
     * Pixel size from a dimension resource; onCreate sets it before loadDetails, because every
     * text view built by addTextView is sized from it.
     */
    private float descriptionTextSize;
    /**
     * Found in onCreate; its checked state, drawable and label are kept in step with
     * destination.isNotifications() by the notification methods.
     */
    private CheckBox notificationCheckBox;

    /**
     * Set once in onCreate and read by every listener and lifecycle method below, which assume it
     * is non-null.
     */
    Destination destination;

    /**
     * Starts directions to the destination's latitude and longitude, passing this activity as the
     * context.
     */
    View.OnClickListener directionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackEvent("Get Directions");
            DirectionsLauncher.openDirections(1, new GeoCoordinates(destination.getLatitude(), destination.getLongitude()), DestinationDetailActivity.this);
        }
    };

    /**
     * Flips the favourite flag on the shared object, saves it, then redraws both the button image
     * and the map pin, since the pin choice in updateMapMarker also depends on the favourite flag.
     */
    View.OnClickListener favouriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackEvent("Mark As Favourite");
            destination.toggleFavourite();
            DestinationDatabase.getInstance().updateFavourite(destination);

            refreshFavouriteIcon();
            updateMapMarker();
        }
    };

    View.OnClickListener checkInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackEvent("Check In Here");
            CheckInLauncher.startCheckInActivity(DestinationDetailActivity.this, destination);
        }
    };

    /**
     * Opens the destination's fact file in FactFileActivity, or shows a message when the
     * destination has none.
     */
    View.OnClickListener factFileClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        trackEvent("View Info Sheet");

        String pdfLink = destination.getPdfLink();

        // Both a null link and an empty one count as no fact file.
        if (pdfLink == null || pdfLink.length() == 0)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(DestinationDetailActivity.this).create();
            alertDialog.setMessage(getString(R.string.error_no_fact_file));
            // The empty listener is enough to give the dialog an OK button; pressing it just
            // dismisses the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
        }
        else
        {
            // FactFileActivity receives the link and the title through these two extra keys.
            Intent intent = new Intent(DestinationDetailActivity.this, FactFileActivity.class);
            intent.putExtra("fact_file_url", pdfLink);
            intent.putExtra("destination_title", destination.getTitle());
            startActivity(intent);
        }
    }
};

    /**
     * Image gallery at the top of the screen
     */
    private GalleryPagerAdapter imageAdapter;
    ViewPager imagePager;

    DestinationDetailScrollView scrollView;

    GoogleMap googleMap;
    /**
     * The single pin on the small map; updateMapMarker removes the old one before adding a
     * replacement.
     */
    private Marker mapMarker;
    /**
     * Large image URLs for the gallery; when the array is empty the pager and its indicator are
     * hidden instead.
     */
    String[] images;
    ImageLoader imageLoader;

    /**
     * Sets the inherited screenName field used for tracking.
     */
    public DestinationDetailActivity() {
        screenName = "DestinationDetailActivity";
    }

    /**
     * Maps a section number to its content layout: 1 general, 2 wildlife, 3 historic, 0
     * activities, and any other number falls back to general. These are the same numbers passed to
     * SectionToggleListener in the load*Section methods. The fields are only filled by those
     * methods, so this returns null before loadDetails has run. getHeaderLayout and getHeaderImage
     * use the same numbering.
     */
    LinearLayout getDataLayout(int sectionId)
    {
        switch (sectionId)
        {
            case 1:
                return generalData;
            case 2:
                return wildlifeData;
            case 3:
                return historicData;
            case 0:
                return activitiesData;
            default: return generalData;
        }
    }

    RelativeLayout getHeaderLayout(int sectionId)
    {
        switch (sectionId)
        {
            case 1:
                return generalHeader;
            case 2:
                return wildlifeHeader;
            case 3:
                return historicHeader;
            case 0:
                return activitiesHeader;
            default: return generalHeader;
        }
    }


    ImageView getHeaderImage(int sectionId)
    {
        switch (sectionId) {
            case 1:
                return generalHeaderImage;
            case 2:
                return wildlifeHeaderImage;
            case 3:
                return historicHeaderImage;
            case 0:
                return activitiesHeaderImage;
            default:
                return generalHeaderImage;
        }
    }

    /**
     * Add a new bullet line to a layout
     */
    private void addBullet(ViewGroup layout, String text) {
        // Prefixes a bullet character and a space and adds the text as plain, non-bold text, for
        // example "• Otters".
        addText(layout, "\u2022 " + text, false);
    }

    /**
     * Renders one entry from a JSON list as up to three lines. With title "Boat A", description
     * "Daily trips" and a link, it gives a bullet "• Boat A", then the description and the link
     * both indented by 15 pixels. With an empty title the description becomes the bullet line, and
     * the link still stays indented. Null and empty strings are skipped alike.
     */
    private void addLinkEntry(ViewGroup parent, String title, String description, String link) {

        if (title != null && title.length() > 0){
            addBullet(parent, title);
        }

        if (description != null && description.length() > 0){
            if (title != null && title.length() > 0){
                addIndentedText(parent, description);
            } else{
                addBullet(parent, description);
            }
        }

        // link is always indented.
        if (link != null && link.length() > 0){
            addIndentedLink(parent, link);
        }
    }

    /**
     * Add a new text line to a layout
     */
    private void addText(ViewGroup layout, String text, boolean bold){
        // Unindented; every shown helper passes true for link, so all detail text is linkified.
        addTextView(layout, text, bold, true, 0);
    }

    private void addIndentedText(ViewGroup layout, String text){
        // Same appearance as addIndentedLink; the two differ only in name.
        addTextView(layout, text, false, true, 15);
    }

    private void addIndentedLink(ViewGroup layout, String link){
        addTextView(layout, link, false, true, 15);
    }

    /**
     * Builds one TextView and appends it to the layout with wrap-content size, so lines appear in
     * the order of the calls. left_padding is in raw pixels.
     */
    private void addTextView(ViewGroup layout, String text, boolean bold, boolean link, int left_padding) {
        TextView textView = new TextView(this);
        textView.setText(text);
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
            // Bold lines act as headings and get 5 pixels of top padding to separate them from the
            // text above.
            textView.setPadding(left_padding, 5, 0, 0);
        } else {
            textView.setPadding(left_padding, 0, 0, 0);
        }

        // Linkify some of the text as email address etc
        if (link){
            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses
            // into links; LinkMovementMethod is what lets taps on those links open them.
            textView.setAutoLinkMask(Linkify.ALL);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // COMPLEX_UNIT_PX matches descriptionTextSize, which getDimension already returns in
        // pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);

        textView.setTextColor(getResources().getColor(R.color.detail_list_text_colour));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.addView(textView, layoutParams);
    }

    /**
     * Load all the details for this destination
     */
    private void loadDetails() {
        // Each section looks up its own views before adding text, so the sections can be filled in
        // any order. Only the activities section can throw, when a JSON entry lacks a "name",
        // "description" or "url" key; the rest of that section is then left unfilled and the
        // exception is only printed.
        try {
            loadGeneralSection();
            loadWildlifeSection();
            loadHistoricSection();
            loadActivitiesSection();

        } catch (JSONException j){
            j.printStackTrace();
        }
    }

    private void loadGeneralSection(){
        generalHeaderImage = (ImageView) findViewById(R.id.destination_detail_general_header_image);
        generalData = (LinearLayout) findViewById(R.id.destination_detail_general_data);
        generalHeader = (RelativeLayout) findViewById(R.id.destination_detail_general_header);
        // The number given to SectionToggleListener is the key that getDataLayout, getHeaderLayout
        // and getHeaderImage map back to these three general fields.
        generalHeader.setOnClickListener(new SectionToggleListener(this, 1, getString(R.string.detail_general_title)));

        addText(generalData, getString(R.string.general_visit_time), true);
        // The dwell time from the destination is formatted into the localised sentence.
        addText(generalData, String.format(getString(R.string.general_visit_time_text), destination.getDwellTime()), false);

        // Joins the two accessibility strings with a newline: "Some steps" and "Uneven" give "Some
        // steps\nUneven", either one alone is used as is, and when both are empty the
        // accessibility heading is left out. Both getters are called with .length() directly, so
        // they must return strings, empty when absent.
        String accessibilityText = "";
        if (destination.getStepsAndSlopes().length() > 0) {
            accessibilityText = destination.getStepsAndSlopes();
        }
        if (destination.getStepsAndSlopesCondition().length() > 0) {
            if (accessibilityText.length() > 0) {
                accessibilityText += "\n";
            }
            accessibilityText += destination.getStepsAndSlopesCondition();
        }
        if (accessibilityText.length() > 0) {
            addText(generalData, getString(R.string.general_accessibility), true);
            addText(generalData, accessibilityText, false);
        }

        addText(generalData, getString(R.string.general_parking), true);
        // Parking and toilets are always shown with their headings, even when the text is empty.
        addText(generalData, destination.getParking(), false);

        addText(generalData, getString(R.string.general_toilets), true);
        addText(generalData, destination.getToilets(), false);
    }

    private void loadWildlifeSection(){
        wildlifeHeaderImage = (ImageView) findViewById(R.id.destination_detail_wildlife_header_image);
        wildlifeData = (LinearLayout) findViewById(R.id.destination_detail_wildlife_data);
        wildlifeHeader = (RelativeLayout) findViewById(R.id.destination_detail_wildlife_header);
        wildlifeHeader.setOnClickListener(new SectionToggleListener(this, 2, getString(R.string.detail_wildlife_title)));

        addText(wildlifeData, getString(R.string.wildlife_subtitle), true);
        // The subtitle is added first, then one bullet per wildlife entry, then the description as
        // one more bullet if it has text.
        String[] wildlifes = destination.getWildlife();
        for (int i = 0; i < wildlifes.length; i++) {
            addBullet(wildlifeData, wildlifes[i]);
        }

        if (destination.getWildlifeDescription().length() > 0){
            addBullet(wildlifeData, destination.getWildlifeDescription());
        }
    }

    private void loadHistoricSection(){
        historicHeaderImage = (ImageView) findViewById(R.id.destination_detail_historic_header_image);
        historicData = (LinearLayout) findViewById(R.id.destination_detail_historic_data);
        historicHeader = (RelativeLayout) findViewById(R.id.destination_detail_historic_header);
        historicHeader.setOnClickListener(new SectionToggleListener(this, 3, getString(R.string.detail_historic_title)));

        addText(historicData, getString(R.string.historic_subtitle), true);

        String[] historics = destination.getHistoricFeatures();
        for (int i = 0; i < historics.length; i++) {
            addBullet(historicData, historics[i]);
        }
        // Unlike the wildlife description, this one is added even when empty.
        addText(historicData, destination.getHistoricDescription(), false);
    }

    private void loadActivitiesSection() throws JSONException{
        activitiesHeaderImage = (ImageView) findViewById(R.id.destination_detail_activities_header_image);
        activitiesData = (LinearLayout) findViewById(R.id.destination_detail_activities_data);
        activitiesHeader = (RelativeLayout) findViewById(R.id.destination_detail_activities_header);
        // The section is built in a fixed order: description, activity bullets, trip boats, boat
        // spotting, refreshments, picnic spot, trails, nearby. Each optional part gets its heading
        // only when it has content.
        activitiesHeader.setOnClickListener(new SectionToggleListener(this, 0, getString(R.string.detail_activities_title)));

        addText(activitiesData, getString(R.string.activities_good_for), true);

        if (destination.getActivitiesDescription().length() > 0) {
            addText(activitiesData, destination.getActivitiesDescription(), false);
        }

        String[] activities = destination.getActivities();
        for (int i = 0; i < activities.length; i++) {
            addBullet(activitiesData, activities[i]);
        }

        //trip boats
        if (destination.getTripBoats() != null && destination.getTripBoats().length() > 0){
            // Trip boats, refreshments and trails share one format: a JSON array of objects with
            // "name", "description" and "url" keys, each rendered by addLinkEntry. getString
            // throws JSONException when a key is missing, and that ends this method.
            addText(activitiesData, getString(R.string.activities_trip_boats), true);
            JSONArray tripBoats = destination.getTripBoats();
            for (int i = 0; i < tripBoats.length(); i++) {
                JSONObject tripBoat = tripBoats.getJSONObject(i);

                String title = tripBoat.getString("name");
                String description = tripBoat.getString("description");
                String link = tripBoat.getString("url");
                addLinkEntry(activitiesData, title, description, link);
            }
        }

        // spot the boat.
        if (destination.getBoatSpottingDescription().length() > 0){
            addText(activitiesData, getString(R.string.activities_spot_boat), true);
            addText(activitiesData, destination.getBoatSpottingDescription(), false);
        }

        // refreshments
        if (destination.getRefreshments() != null && destination.getRefreshments().length() > 0){
            addText(activitiesData, getString(R.string.activities_refreshments), true);
            JSONArray refreshments = destination.getRefreshments();
            for (int i = 0; i < refreshments.length(); i++) {
                JSONObject refreshment = refreshments.getJSONObject(i);

                String title = refreshment.getString("name");
                String description = refreshment.getString("description");
                String link = refreshment.getString("url");
                addLinkEntry(activitiesData, title, description, link);
            }
        }

        // picnic spot
        if (destination.getPicnicSpot().length() > 0){
            addText(activitiesData, getString(R.string.activities_picnic_spot), true);
            addText(activitiesData, destination.getPicnicSpot(), false);
        }

        // trails
        if (destination.getTrails() != null && destination.getTrails().length() > 0){
            addText(activitiesData, getString(R.string.activities_trails), true);

            JSONArray trails = destination.getTrails();
            for (int i = 0; i < trails.length(); i++) {
                JSONObject trail = trails.getJSONObject(i);

                String title = trail.getString("name");
                String description = trail.getString("description");
                String link = trail.getString("url");
                addLinkEntry(activitiesData, title, description, link);
            }
        }

        // nearby
        if (destination.getNearby().length() > 0){
            addText(activitiesData, getString(R.string.activities_nearby), true);
            addText(activitiesData, destination.getNearby(), false);
        }
    }

    /**
     * An enabled state shows the enabled drawable with the "hide" label, and a disabled state the
     * reverse; the checked state itself is not touched here.
     */
    private void updateNotificationCheckBox(boolean enabled)
    {
        if (enabled) {
            notificationCheckBox.setButtonDrawable(R.drawable.check_notifications_enabled);
            notificationCheckBox.setText(getString(R.string.notifications_hide));
        }
        else
        {
            notificationCheckBox.setButtonDrawable(R.drawable.check_notifications_disabled);
            notificationCheckBox.setText(getString(R.string.notifications_show));
        }

    }

    /********************************************************************************
     * Load the google map fragment from the support library.
     */
    private void setupMap() {
        // googleMap is only set by the ready callback, so a non-null value means the map is
        // already configured and repeat calls from onResume do nothing.
        if (googleMap == null) {
            // The map fragment must be declared in the activity's layout under this id.
            SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.destination_detail_map_fragment);
            map.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    configureMap();
                }
            });

            // if the map is already available, configure it straight away
            if (googleMap != null){
                configureMap();
            }
        }
    }

    /**
     * Once the map is available, add the marker and set up the listeners and camera
     */
    final void configureMap() {

        // Adds the pin now that googleMap is set; the earlier calls from onStart did nothing while
        // the map was null.
        updateMapMarker();

        // Returning true consumes marker taps, so the map does not run its default marker
        // behaviour such as showing the title window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        // A tap anywhere on the small map opens the full map screen for this destination, passing
        // its id as "map_destination_id".
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                trackEvent("Map");

                Intent intent = new Intent(DestinationDetailActivity.this, DetailFullMapActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses a full map activity already on top of the task
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("map_destination_id", destination.getId());
                startActivity(intent);
            }
        });

        // Centres on the destination at zoom level 8.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destination.getLatLng(), 8));

        // With all gestures and zoom controls turned off, the small map cannot be moved, so taps
        // go to the map click listener above.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Set the icon on the map position for this destination
     */
    final void updateMapMarker() {

        // Does nothing until the map is ready; configureMap calls this again once it is.
        if (googleMap != null) {

            // Removing the previous pin keeps exactly one marker on the map however often
            // favourites are toggled or onStart runs.
            if (mapMarker != null) {
                mapMarker.remove();
            }

            // The pin is chosen by priority, with later checks overriding earlier ones: plain pin,
            // then visited when there is at least one check-in, then favourite. A favourite with 2
            // check-ins therefore shows the favourite pin.
            int pinId = R.drawable.mappin;

            if (DestinationDatabase.getInstance().countCheckInsAt(destination.getId()) > 0) {
                pinId = R.drawable.mappin_visited;
            }
            if (destination.isFavourite()) {
                pinId = R.drawable.mappin_fav;
            }

            mapMarker = googleMap.addMarker(new MarkerOptions()
                    .position(destination.getLatLng())
                    .title(destination.getTitle())
                    .icon(BitmapDescriptorFactory.fromResource(pinId)));
        }
    }

    @Override
    protected String getScreenName() {
        return "Destination Detail";
    }

    //-----------------------------------------------------------------------------
    // Activity lifecycle
    //-----------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and lookups must come before any findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_detail);

        CRTNavBar navBar = (CRTNavBar) findViewById(R.id.navbar);
        navBar.setTitle("");

        // Read before loadDetails, because addTextView sizes every line from this value.
        descriptionTextSize = getResources().getDimension(R.dimen.destination_detail_description_text_size);

        imageLoader = ImageCacheProvider.getCache(this);

        // Grab the ID passed in when activity was opened
        int destinationId = getIntent().getIntExtra(destinationIdExtra, 0);
        // The database returns null for an unknown id, including the default of 0 used when the
        // extra is missing. Android skips onStart and onResume when finish is called inside
        // onCreate, so the later methods that read destination do not run for that case.
        destination = DestinationDatabase.getInstance().getDestination(destinationId);

        if (destination == null) {
            // something wrong has occurred - we've not been given a destination, so just return
            finish();
            return;
        }

        // Setup the google map
        setupMap();

        // Must be set before the adapter is created, since the empty check below decides whether
        // the gallery is shown.
        images = destination.getLargeImageUrls();

        scrollView = (DestinationDetailScrollView) findViewById(R.id.destination_detail_scroll_view);

        // Handle the image gallery at the top of the screen

        imagePager = (ViewPager) findViewById(R.id.destination_detail_image_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.destination_detail_image_pager_indicator);

        // Only create an image gallery if some images given
        if (images.length == 0){
            imagePager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        else{ // otherwise create and link the adapter
            // The indicator is bound to the pager only after the pager has its adapter.
            imageAdapter = new GalleryPagerAdapter(this);
            imagePager.setAdapter(imageAdapter);

            indicator.setViewPager(imagePager);
        }

        // Load all the detail (and data) for display
        loadDetails();

        /*************************** General Building of the View *****************************/

        // Update all the views with the relevant text from the destination
        Typeface custom_font = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        TextView destinationName = (TextView) findViewById(R.id.destination_detail_destination_name);
        destinationName.setText(destination.getTitle());
        destinationName.setTypeface(custom_font);

        TextView destinationAddress = (TextView) findViewById(R.id.destination_detail_destination_address);
        destinationAddress.setText(destination.getFullAddress());

        TextView destinationDescription = (TextView) findViewById(R.id.destination_detail_description);
        // An empty introduction hides the description view rather than leaving a blank gap.
        if (destination.getIntroduction().length() == 0){
            destinationDescription.setVisibility(View.GONE);
        }
        else {
            destinationDescription.setText(destination.getIntroduction());
        }

        RavImageButton directionButton = (RavImageButton) findViewById(R.id.destination_detail_direction_button);
        directionButton.setOnClickListener(directionClickListener);

        RavImageButton favouriteButton = (RavImageButton) findViewById(R.id.destination_detail_favourite_button);
        favouriteButton.setOnClickListener(favouriteClickListener);

        RavImageButton checkInButton = (RavImageButton) findViewById(R.id.destination_detail_checkin_button);
        checkInButton.setOnClickListener(checkInClickListener);

        RavImageButton factFileButton = (RavImageButton) findViewById(R.id.destination_detail_factfile_button);
        factFileButton.setOnClickListener(factFileClickListener);

        // Use the custom font for the section headers
        TextView generalHeaderText = (TextView) findViewById(R.id.destination_detail_general_header_text);
        TextView wildLifeHeaderText = (TextView) findViewById(R.id.destination_detail_wildlife_header_text);
        TextView historyHeaderText = (TextView) findViewById(R.id.destination_detail_historic_header_text);
        TextView activityHeaderText = (TextView) findViewById(R.id.destination_detail_activities_header_text);

        generalHeaderText.setTypeface(custom_font);
        wildLifeHeaderText.setTypeface(custom_font);
        historyHeaderText.setTypeface(custom_font);
        activityHeaderText.setTypeface(custom_font);

        notificationCheckBox = (CheckBox) findViewById(R.id.destination_detail_notification_checkbox);
        notificationCheckBox.setTypeface(custom_font);
        // The checkbox starts from the stored notification flag; updateNotificationCheckBox then
        // sets the matching drawable and label.
        notificationCheckBox.setChecked(destination.isNotifications());
        // Below API 17 the padding is widened by 40 density-independent pixels converted to
        // pixels: at density 2.0 that adds 80 pixels to the existing left padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final float scale = getResources().getDisplayMetrics().density;
            notificationCheckBox.setPadding(notificationCheckBox.getPaddingLeft() + (int) (40.0f * scale), notificationCheckBox.getPaddingTop(), notificationCheckBox.getPaddingRight(), notificationCheckBox.getPaddingBottom());
        }

        updateNotificationCheckBox(destination.isNotifications());
        // When notifications are turned off in NotificationSettings, the whole notification row is
        // hidden.
        if (NotificationSettings.getInstance().isNotificationsEnabled()) {
            findViewById(R.id.destination_detail_notification_item).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.destination_detail_notification_item).setVisibility(View.GONE);
        }

        // Sends a "Destination" event labelled with the title each time the screen is created.
        sendEvent("Destination", destination.getTitle());
    }

    private void updateNotificationState(boolean notification)
    {
        // Saves the flag before redrawing, so the stored value and the drawable and label match.
        saveNotification(notification);
        updateNotificationCheckBox(notification);
    }

    /**
     * By the time the click arrives, the checkbox has already toggled, so isChecked is the newly
     * requested state. That state is saved first. If GeofenceUpdater refuses while busy, the
     * stored value, the drawable and label, and then the checkbox itself go back to the state
     * before the click.
     */
    public void onNotificationClick(View view)
    {
        // When notifications are turned off the row is hidden, and this guard also ignores any
        // click, so nothing is saved.
        if (NotificationSettings.getInstance().isNotificationsEnabled()) {
            saveNotification(notificationCheckBox.isChecked());
            // GeofenceUpdater returns false while it is busy, and then the changes made here are
            // reversed.
            if (GeofenceUpdater.getInstance().setNotificationShown(destination, notificationCheckBox.isChecked())) {
                updateNotificationState(notificationCheckBox.isChecked());
            }
            else
            {
                RavLog.error("DestinationDetailActivity", "onNotificationClick ignored as busy");
                // Each line in this branch negates isChecked again because the checkbox is only
                // flipped back on the last line.
                saveNotification(!notificationCheckBox.isChecked());
                updateNotificationCheckBox(!notificationCheckBox.isChecked());
                notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
            }
        }
    }

    private void saveNotification(boolean enabled)
    {
        // The in-memory flag changes first, so the transaction saves the new value.
        destination.setNotifications(enabled);

        // The transaction's result is only logged; on failure the in-memory flag keeps the new
        // value.
        DestinationTransaction destinationTransaction = new DestinationTransaction();
        destinationTransaction.updateDestination(destination);
        destinationTransaction.finish();
        if (destinationTransaction.isSuccessful())
        {
            RavLog.debug("DestinationDetailActivity", "setNotificationState dest updated " + destination.getTitle() + " " + destination.isNotifications());
        }
        else
        {
            RavLog.debug("DestinationDetailActivity", "setNotificationState dest FAILED " + destination.getTitle() + " " + destination.isNotifications());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, so favourite or check-in changes made on
        // other screens show in the button and pin.
        refreshFavouriteIcon();
        updateMapMarker();
    }

    final void refreshFavouriteIcon() {

        // A Handler made without a Looper argument posts to the current thread's queue, here the
        // main thread, so the button image is set after the current message has finished.
        new Handler().post(new Runnable(){

            @Override
            public void run() {
                RavImageButton favouriteButton;
                favouriteButton = (RavImageButton) findViewById(R.id.destination_detail_favourite_button);

                if (destination.isFavourite()) {
                    favouriteButton.setImageResource(R.drawable.favourite_2_button);
                } else {
                    favouriteButton.setImageResource(R.drawable.favourite_button);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ensure that we have a google map setup
        setupMap();
    }

    /**
     * share button - share a message with the destination title and its fact file link
     */
    public void onShare(View view) {

        trackEvent("Share");

        // The message is built from the localised format with the title first and the fact file
        // link second.
        String pdfLink = destination.getPdfLink();
        String message = String.format(getString(R.string.detail_share_message), destination.getTitle(), pdfLink);

        ShareHelper.shareText(message, this);
    }

    @Override
    public void trackEvent(String action) {
        // Every tracked action is prefixed and labelled with the title: trackEvent("Share") sends
        // "Destination Detail - Share".
        sendEvent("Destination Detail - " + action, destination.getTitle());
    }

    /**
     * Sums getTop up the parent chain until it reaches a direct child of scrollView, giving the
     * view's vertical position inside the scroll content. A view at top 20 inside a layout at top
     * 300 that is a direct child of scrollView gives 320. The view must lie inside scrollView,
     * since the walk has no other stopping point.
     */
    private int getTopOffset(View startingView){

        int offset = 0;

        if(startingView.getParent() == scrollView){
            offset = startingView.getTop();
        }
        else {

            // Recurses one level up, adding this view's offset within its parent.
            offset = startingView.getTop() + getTopOffset((View) startingView.getParent());
        }
        return offset;
    }

    void scrollToView(final View view){

        // The offset is measured now, when scrollToView is called, and only the scroll itself is
        // posted.
        final int scrollY = getTopOffset(view);

        final Handler handler = new Handler();
        // Posting to the main thread's queue makes the scroll run after the current message; it
        // scrolls to x 0 and the measured y.
        handler.post(new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(0, scrollY);
            }

        });
    }
}
