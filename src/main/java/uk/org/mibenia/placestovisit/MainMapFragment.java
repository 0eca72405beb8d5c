/*
 * Shows destinations from the database as pins on a Google map, with a custom popup, postcode
 * search and live refresh. onCreateView requests the map; onMapReady stores it and setupMap
 * configures the camera, listeners and popup. The first camera change after that loads all
 * markers, fits the camera to them and registers for database broadcasts. The marker title is the
 * shared key: titleToId and titleToCode map titles to ids and thumbnail codes, and refreshes find
 * markers by title. Postcode searches go through the download queue and come back through the
 * DownloadCallback methods, and finished image loads re-show the open popup.
 */
package uk.org.mibenia.placestovisit;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listeners.DownloadCallback;
import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import download.DownloadManager;
import download.DownloadRequest;
import geo.GeoCoordinates;
import app.imagecache.ImageCacheProvider;
import logging.RavLog;
import postcode.PostcodeLookup;
import uk.co.obvetia.ravlib.platform.imagecache.ImageLoader;
import uk.co.obvetia.ravlib.platform.imagecache.LoadFinishedListener;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.DirectionsLauncher;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;
import uk.org.mibenia.placestovisit.positioning.CheckInLauncher;
import uk.org.mibenia.placestovisit.ui.MapWrapperLayout;
import uk.org.mibenia.placestovisit.ui.MarkerInfoTouchListener;

@SuppressWarnings("deprecation")
public class MainMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, DownloadCallback, LoadFinishedListener {


    private static final String TAG = "WaterwayMapActivity";
    /**
     * Stays null until onMapReady runs, so the map-dependent methods guard on it or run only after
     * setup.
     */
    GoogleMap map;
    /**
     * Set when a pin is tapped and cleared whenever the markers are rebuilt, so a later image load
     * never re-shows a removed marker.
     */
    Marker selectedMarker;
    ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Holds the first image code per title, and only for destinations whose data has at least one
     * image URL.
     */
    HashMap<String, String> titleToCode = new HashMap<String, String>();
    /**
     * Titles are keys, so two destinations with the same title share one entry and the later id
     * wins.
     */
    HashMap<String, Integer> titleToId = new HashMap<String, Integer>();
    ImageLoader imageCache;
    /*
     * Popup related
     */
    MapWrapperLayout mapWrapper;
    ViewGroup popupView;
    TextView popupTitle;
    TextView popupDistance;
    private ImageButton directionButton;
    private ImageButton checkinButton;
    ImageView popupImage;
    private RelativeLayout searchLayout;
    EditText searchField;
    MarkerInfoTouchListener directionTouchListener;
    MarkerInfoTouchListener checkinTouchListener;
    private Marker postcodeMarker;
    private Typeface typeface;
    /**
     * This is a pixel shift of one sixth of the screen height, set in onCreateView and used to
     * lift the camera target when a pin is tapped.
     */
    private int screenOffset;

    public static int dpToPixels(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 10dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, so 26 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /*
     * ---------------------------------------------------------------------
     * Map Management
     * ---------------------------------------------------------------------
     */

    private String findTitleById(long id) {
        // This is a linear scan over all titles, and the id is compared after unboxing the
        // Integer. If several titles share an id, HashMap order decides which one is returned.
        for (Map.Entry<String, Integer> entry : titleToId.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Check if map already initialised. If not then create it, otherwise
     * add markers from database on the first call
     */
    @Override
    public void onCameraChange(CameraPosition camera) {
        // A camera change before the map exists retries the async map request.
        if (map == null) {
            initMap();
        } else {
            // If first time, add the markers
            if (markers.isEmpty()) {
                addMarkers(DestinationDatabase.getInstance().getDestinationsCursor(1), true);
                // The receiver is registered here, not in onCreateView, so that broadcasts arrive
                // only once markers exist to be refreshed. onDestroy unregisters it.
                LocalBroadcastManager.getInstance(getActivity())
                        .registerReceiver(databaseReceiver, new IntentFilter("databaseUpdate"));
            }

            // Stop listening for camera changes
            map.setOnCameraChangeListener(null);
        }
    }

    /**
     * Request the map asynchronously and set it up when ready
     */
    private void initMap() {
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapfragment);

        mapFrag.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map is stored before the null check, so a null result leaves map null and
                // the next camera change or initMap call tries again.
                map = googleMap;
                if (map != null) {
                    setupMap();
                }
            }
        });
    }

    /**
     * Adds one pin per cursor row and takes ownership of the cursor, which it closes. With
     * zoomToFit it also fits the camera to the pins and starts a WaterwaysLoadTask. Refresh paths
     * pass false, so the user's view is left alone.
     */
    private void addMarkers(Cursor cursor, boolean zoomToFit) {
        // The bounding box starts from this fixed point rather than from the first row, so the
        // fitted area always includes it.
        double minlat = 52.4, maxlat = 52.4, minlon = -1.8, maxlon = -1.8;
        double lat, lon;

        int titleCol = cursor.getColumnIndex("title");
        int latCol = cursor.getColumnIndex("latitude");
        // The column name is spelled "lontitude", so it must match the database schema exactly or
        // getColumnIndex returns -1.
        int lonCol = cursor.getColumnIndex("lontitude");
        int favCol = cursor.getColumnIndex("isFavourite");
        int idCol = cursor.getColumnIndex("_id");
        int dataCol = cursor.getColumnIndex("data");
        String title, code, data, introText;
        int fav, destId, mappin;

        // Find out which destinations have been visited
        Cursor visitedCursor = DestinationDatabase.getInstance().getCheckInCounts();
        ArrayList<Integer> visitedDestinationIds = new ArrayList<Integer>();
        // Visited ids are read from the first column of the check-in counts cursor.
        int visitedIdColumn = 0;
        while (visitedCursor.moveToNext()) {
            visitedDestinationIds.add(visitedCursor.getInt(visitedIdColumn));
        }
        visitedCursor.close();

        // This rewinds the cursor so every row is read, even if the caller has already moved it.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            lat = cursor.getDouble(latCol);
            lon = cursor.getDouble(lonCol);
            title = cursor.getString(titleCol);
            fav = cursor.getInt(favCol);
            destId = cursor.getInt(idCol);
            data = cursor.getString(dataCol);

            String[] thumbCodes = Destination.parseImageUrls(data);
            introText = Destination.parseIntroductionText(data);
            if (thumbCodes != null && thumbCodes.length > 0) {
                code = thumbCodes[0];
                titleToCode.put(title, code);
            }

            titleToId.put(title, destId);

            mappin = R.drawable.mappin;
            // Pin precedence is default, then visited, then favourite; a visited favourite
            // therefore shows the favourite pin.
            if (visitedDestinationIds.contains(destId)) {
                mappin = R.drawable.mappin_visited;
            }

            if (fav == 1) {
                mappin = R.drawable.mappin_fav;
            }

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromResource(mappin))
                    .snippet(introText));

            markers.add(marker);

            if (zoomToFit) {
                if (lat < minlat) {
                    minlat = lat;
                } else if (lat > maxlat) {
                    maxlat = lat;
                }
                if (lon < minlon) {
                    minlon = lon;
                } else if (lon > maxlon) {
                    maxlon = lon;
                }
            }

        }

        cursor.close();

        if (zoomToFit) {
            LatLngBounds bounds = new LatLngBounds(new LatLng(minlat, minlon),
                    new LatLng(maxlat, maxlon));
            int padding;
            try {
                // The padding is 30dp in pixels. getActivity() is null when the fragment is
                // detached, so the NullPointerException falls back to zero padding.
                padding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30,
                        getActivity().getResources()
                                .getDisplayMetrics());
            } catch (NullPointerException e) {
                Tracking.logException(TAG, e);
                padding = 0;
            }
            try {
                // newLatLngBounds throws if the map has not been laid out yet; the exception is
                // printed and the camera stays where it was.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        padding));
            } catch (Exception e) {
                e.printStackTrace();
            }
            new WaterwaysLoadTask(this).execute();
        }
    }

    private TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the trimmed text is validated, but the untrimmed text is passed to the lookup.
            String postcode = v.getText().toString();

            RavLog.info(TAG, "User searching for " + postcode);

            if (PostcodeLookup.isValidPostcode(postcode.trim())) {
                // This fragment is the DownloadCallback, so the answer arrives in
                // onRequestDelivered or onRequestComplete.
                PostcodeLookup request = new PostcodeLookup(postcode, MainMapFragment.this);
                DownloadManager.getInstance().enqueue(request);
            } else {
                // An invalid postcode gets a dialog whose OK button only dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.error_not_valid_postcode));
                builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }


            // The keyboard is hidden on both paths, and returning true consumes the editor action.
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            return true;
        }
    };

    final void setupMap() {
        // This is the starting view at zoom 6, shown until addMarkers fits the camera to the
        // loaded pins.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.48, -2.24), 6));

        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(MainMapFragment.this));
        map.setOnInfoWindowClickListener(MainMapFragment.this);
        map.setOnMarkerClickListener(MainMapFragment.this);
        // Registering the camera listener here makes the next camera change, such as the move just
        // made, trigger the first marker load in onCameraChange.
        map.setOnCameraChangeListener(this);

        // The my-location layer is enabled only when both fine and coarse location are already
        // granted. Permission is not requested here.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enabling MyLocation Layer of Google Map
            map.setMyLocationEnabled(true);
        }

        setupPopup();

    }

    /*
    * ---------------------------------------------------------------------
    * Popup Management
    * ---------------------------------------------------------------------
    */

    /*
     * Infowindow customization
     */
    private void setupPopup() {
        // The wrapper gets the map and a 10dp offset, converted to pixels for this screen.
        mapWrapper.setMapAndOffset(map, MainMapFragment.dpToPixels(getActivity(), 10));

        // The popup is inflated with no parent, so it stays a detached view held in fields for the
        // info window adapter and touch listeners to use.
        popupView = (ViewGroup) getActivity()
                .getLayoutInflater()
                .inflate(
                R.layout.map_popup, null);

        popupTitle = (TextView) popupView
                .findViewById(R.id.map_popup_item_title);
        popupDistance = (TextView) popupView
                .findViewById(R.id.map_popup_item_distance);
        directionButton = (ImageButton) popupView
                .findViewById(R.id.map_popup_direction_button);
        checkinButton = (ImageButton) popupView
                .findViewById(R.id.map_popup_checkin_button);
        popupImage = (ImageView) popupView.findViewById(R.id.map_popup_image);

        popupTitle.setTypeface(typeface);
        popupDistance.setTypeface(typeface);

        // The listener swaps between the normal and pressed drawables on the button. onActivated
        // receives the marker whose popup was touched.
        directionTouchListener =
                new MarkerInfoTouchListener(directionButton, R.drawable.detail_get_directions_button,
                        R.drawable.detail_get_directions_pressed_button) {

                    @Override
                    protected void onActivated(View touchedView, Marker underlyingMarker) {
                        LatLng latLon = underlyingMarker.getPosition();
                        DirectionsLauncher.openDirections(1, new GeoCoordinates(latLon.latitude, latLon.longitude), getActivity());
                    }
                };

        directionButton.setOnTouchListener(directionTouchListener);

        checkinTouchListener =
                new MarkerInfoTouchListener(checkinButton, R.drawable.detail_checking_button,
                        R.drawable.detail_checking_pressed_button) {

                    @Override
                    protected void onActivated(View touchedView, Marker underlyingMarker) {
                        // Check-in is started only for pins whose title is in titleToId, such as
                        // pins from addMarkers.
                        if (titleToId.containsKey(underlyingMarker.getTitle())) {
                            CheckInLauncher.startCheckInForDestination(getActivity(), titleToId.get(underlyingMarker.getTitle()).intValue());
                        }
                    }
                };

        checkinButton.setOnTouchListener(checkinTouchListener);
    }

    private BroadcastReceiver databaseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            RavLog.info(TAG, "database update received");

            // A missing operation defaults to 0, which takes the single-marker branch. A missing
            // destination defaults to -1, which that branch ignores.
            final int operation = intent.getIntExtra("operation", 0);
            final int destination = intent.getIntExtra("destination", -1);
            // Ensure we do this on the UI thread
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Operation 5 rebuilds every pin; the popup is closed first so selectedMarker
                    // never points at a removed marker.
                    if (operation == 5) {
                        RavLog.info(TAG, "Multiple Destinations have been updated");
                        // All Markers need to be repainted
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker = null;
                        }

                        for (Marker m : markers) {
                            m.remove();
                        }

                        // The title maps are not cleared; addMarkers overwrites entries for titles
                        // it sees again.
                        markers.clear();

                        Cursor cursor = DestinationDatabase.getInstance().getDestinationsCursor(0);
                        addMarkers(cursor, false);
                    } else {
                        // Default operation is to update the single marker
                        if (destination > -1) {
                            RavLog.info(TAG, "A Destination has been updated");
                            // This single marker needs to be repainted
                            if (selectedMarker != null) {
                                selectedMarker.hideInfoWindow();
                                selectedMarker = null;
                            }

                            // The destination id is turned back into a title because markers are
                            // matched only by title.
                            String title = findTitleById(destination);

                            if (title != null) {
                                for (Marker m : markers) {
                                    if (m.getTitle().equals(title)) {
                                        m.remove();
                                        // Removing from the list while iterating is only valid
                                        // because of the break straight after. Continuing the loop
                                        // would throw ConcurrentModificationException.
                                        markers.remove(m);
                                        Cursor cursor = DestinationDatabase.getInstance().getDestinationCursor(destination);
                                        // The replacement pin is appended, so it picks up the
                                        // current favourite or visited state with no camera move.
                                        addMarkers(cursor, false);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });

        }
    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tapped marker is remembered so onLoadFinished can redraw its popup when its image
        // arrives.
        selectedMarker = marker;

        marker.showInfoWindow();

        // Adjust camera so there is always room for the marker popup.
        LatLng mapTarget = marker.getPosition();
        Projection projection = map.getProjection();

        Point markerPoint = projection.toScreenLocation(mapTarget);
        // The camera is centred above the pin, so the pin ends up lower on screen. For example, on
        // a 1200px screen the offset is 200, and a pin at y=600 gets a target at y=400. After the
        // animation the pin sits 200px below the centre, leaving room for the popup.
        markerPoint.y -= screenOffset;

        LatLng newTarget = projection.fromScreenLocation(markerPoint);
        map.animateCamera(CameraUpdateFactory.newLatLng(newTarget));

        // Returning true marks the click as handled, so the map's default click handling does not
        // run.
        return true;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only pins with a known title open the detail screen, keyed by destination id.
        if (titleToId.containsKey(marker.getTitle())) {
            Intent startIntent = new Intent(getActivity(), DestinationDetailActivity.class);
            startIntent.putExtra(DestinationDetailActivity.destinationIdExtra, titleToId.get(marker.getTitle()).intValue());
            startActivity(startIntent);
        }
    }

    /**
     * Search Functionality
     */

    public void onMapSearch(View view) {
        // Display the search box
        searchLayout.setVisibility(View.VISIBLE);
        // The field gets focus before the keyboard is shown, since SHOW_IMPLICIT shows it for the
        // focused view.
        searchField.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    public void closeMapSearch(View view) {
        searchLayout.setVisibility(View.GONE);
        // Clearing the text means the next search starts empty.
        searchField.setText("");

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        // Remove any postcode marker
        if (postcodeMarker != null) {
            // The reference is kept after removal, so later calls may call remove again on the
            // same marker.
            postcodeMarker.remove();
        }
    }

    @Override
    public void onRequestDelivered(DownloadRequest request) {
        PostcodeLookup plookup = (PostcodeLookup) request;
        // The response must be parsed before the latitude and longitude getters are read.
        plookup.parseCoordinates();
        double lat = plookup.getLatitude();
        double lon = plookup.getLongitude();
        LatLng coordinates = new LatLng(lat, lon);

        RavLog.info(TAG, "Postcode download finished with coordinates lat[" + lat + "] lon[" + lon + "]");

        if (coordinates != null) {
            // Remove any postcode marker
            if (postcodeMarker != null) {
                // Any earlier postcode pin is removed before the camera moves to the new result.
                postcodeMarker.remove();
            }

            // The camera is moved only if the map has loaded; otherwise the result is dropped.
            // Zoom 12 is closer than the starting zoom of 6.
            if (map != null) {
                try {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 12));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onRequestComplete(DownloadRequest request) {
        // The user sees the postcode lookup failure message with a dismiss-only OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.error_postcode_lookup_failed));
        builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    @Override
    public void onLoadFinished() {
        // Calling showInfoWindow again on an open popup rebuilds it, so a newly loaded thumbnail
        // appears without the user tapping again.
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.showInfoWindow();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mainView = inflater.inflate(R.layout.fragment_map, container, false);

        // One sixth of the default display height becomes the pin-lift offset used in
        // onMarkerClick.
        final int screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        screenOffset = screenHeight / 6;

        mapWrapper = (MapWrapperLayout) mainView.findViewById(R.id.map_relative_layout);
        // The font named by the font_name string is loaded from assets and later applied to the
        // popup text in setupPopup.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.font_name));

        searchLayout = (RelativeLayout) mainView.findViewById(R.id.map_search_layout);
        searchField = (EditText) mainView.findViewById(R.id.map_search_field);
        searchField.setOnEditorActionListener(searchActionListener);

        imageCache = ImageCacheProvider.getCache(getActivity());
        // This fragment becomes the cache's load listener; onDestroy clears it so the cache drops
        // the reference.
        imageCache.setLoadFinishedListener(this);

        try {
            // This is the first map request; any failure is printed, and a later camera change can
            // retry.
            initMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This unregisters the receiver added on the first marker load.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(databaseReceiver);

        imageCache.setLoadFinishedListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
