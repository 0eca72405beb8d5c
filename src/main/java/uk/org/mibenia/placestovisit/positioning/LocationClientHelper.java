package uk.org.mibenia.placestovisit.positioning;

import android.content.Context;

/**
 * Allows one operation at a time. The operation ends, back to EOpNone, once performed.
 */
public class LocationClientHelper {

    enum Operation {EOpNone, EOpLastKnownLocation, }
    Operation operation = Operation.EOpNone;

    private final Context context;

    public LocationClientHelper(Context c) {
        context = c;
        operation = Operation.EOpNone;
    }

    private void performOperation() {
        operation = Operation.EOpNone;
    }

    public void requestLastKnownLocation() {
        // A request made while another operation is still under way throws.
        if (operation != Operation.EOpNone) {
            throw new UnsupportedOperationException();
        }
        operation = Operation.EOpLastKnownLocation;
        performOperation();
    }
}
