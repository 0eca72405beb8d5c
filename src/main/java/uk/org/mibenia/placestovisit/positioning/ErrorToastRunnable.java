/*
 * Runnable that shows a short "Error getting location" toast using the application context.
 */
package uk.org.mibenia.placestovisit.positioning;

import android.widget.Toast;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;

class ErrorToastRunnable implements Runnable {

    final CurrentLocationProvider provider;

    ErrorToastRunnable(CurrentLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        Toast.makeText(RavApplication.getAppContext(),"Error getting location", Toast.LENGTH_SHORT).show();

    }
}
