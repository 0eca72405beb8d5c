package uk.org.mibenia.placestovisit.positioning;

import android.content.Context;

/**
 * Allows one operation per instance. The operation is never reset to EOpNone in this class.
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

    }

    public void requestLastKnownLocation() {
        // Because the operation is never reset here, any second request on the same instance
        // throws.
        if (operation != Operation.EOpNone) {
            throw new UnsupportedOperationException();
        }
        operation = Operation.EOpLastKnownLocation;
        performOperation();
    }
}
