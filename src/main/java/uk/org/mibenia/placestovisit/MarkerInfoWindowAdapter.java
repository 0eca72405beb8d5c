/*
 * Fills one shared popup view, owned by the map fragment, for whichever marker is tapped. The
 * marker title picks the thumbnail, and the title and snippet become the popup's text. The marker
 * is then handed to the fragment's touch listeners and map wrapper, so their actions apply to the
 * marker now shown.
 */
package uk.org.mibenia.placestovisit;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    final MainMapFragment mapFragment;

    public MarkerInfoWindowAdapter( MainMapFragment frag)
    {
        mapFragment = frag;
    }

    // We hand off handling to getInfoWindow.
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Check if ID exists.
        if (mapFragment.titleToCode.containsKey(marker.getTitle())) {
            String id = mapFragment.titleToCode.get(marker.getTitle());
            // Custom view for info window.
            Bitmap image = mapFragment.imageCache.getBitmap(id);
            if (image != null) {
                mapFragment.popupImage.setImageBitmap(image);
            } else {
                mapFragment.popupImage.setImageResource(R.drawable.loading_photos);
            }
        } else {
            mapFragment.popupImage.setImageResource(R.drawable.list_default_thumbnail);
        }

        String title = marker.getTitle();
        mapFragment.popupTitle.setText(title);
        String snippet = marker.getSnippet();
        mapFragment.popupDistance.setText(snippet);

        // The same popupView is reused for every marker. These calls must run on each open, so
        // that direction and check-in taps and the wrapper act on this marker and not on the last
        // one.
        mapFragment.directionTouchListener.setMarker(marker);
        mapFragment.checkinTouchListener.setMarker(marker);
        mapFragment.mapWrapper.setMarkerWithInfoWindow(marker, mapFragment.popupView);
        return mapFragment.popupView;
    }
}
