/*
 * Loads waterway line strings off the main thread and draws them on the map in batches. The
 * background step splits the loaded list into arrays sized from the CPU count and publishes each
 * one. The UI-thread step parses each string into points and adds a polyline to the map.
 */
package uk.org.mibenia.placestovisit;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.download.WaterwayLoader;
import geometry.LineStringParser;
import logging.RavLog;

public class WaterwaysLoadTask extends AsyncTask<Void, String, Void> {

    final MainMapFragment mapFragment;

    protected WaterwaysLoadTask(MainMapFragment frag) {
        mapFragment = frag;
    }

    protected Void loadWaterways(Void... params) {

        RavLog.info("WaterwayMapActivity", "WaterwaysLoadTask doInBackground");

        // Scale number of waterways downloaded according to hardware capabilities.
        int cpu = Runtime.getRuntime().availableProcessors();
        // For example, 4 cores give batches of 12 waterways.
        int count = 3 * cpu;
        RavLog.info("WaterwayMapActivity", "WaterwaysLoadTask Number of CPU cores available [" + cpu + "] so waterway count set to [" + count + "]");
        ArrayList<String> waterways = WaterwayLoader.loadWaterways();
        RavLog.info("WaterwayMapActivity", "WaterwaysLoadTask waterways size [" + waterways.size() + "]");

        // Each array has count + 1 slots, so its final slot is always null, and drawWaterways
        // skips nulls.
        String[] sarray = new String[count + 1];

        int i = 0;
        for (String w : waterways) {
            sarray[i] = w;
            i++;
            if (count == i) {
                // publishProgress delivers the array to the UI thread later. A new array is
                // allocated after each publish, so the batch being drawn is not overwritten by the
                // next one. The loop pauses 50 ms between batches.
                this.publishProgress(sarray);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i = 0;
                sarray = new String[count + 1];

            }
        }
        // Draw the waterways of the last, incomplete batch.
        if (i > 0) {
            // In the last batch, slots from i onwards are still null. For example, 30 waterways
            // with a batch size of 12 leave a final batch of 6 strings.
            this.publishProgress(sarray);
        }

        return null;
    }

    protected void finishLoad(Void result) {
        RavLog.info("WaterwayMapActivity", "WaterwaysLoadTask onPostExecute");
    }

    protected void drawWaterways(String... progress) {
        for (String lineString : progress) // the last string of each batch is null
        {
            if (lineString != null) {
                List<LatLng> waterway = LineStringParser.parse(lineString);
                PolylineOptions opts = new PolylineOptions();
                // Lines are drawn 10 pixels wide in semi-transparent blue (ARGB 0x80 alpha, full
                // blue).
                opts.width(10);
                opts.color(0x800000ff);
                Iterator<LatLng> i = waterway.iterator();
                while (i.hasNext()) {
                    LatLng pt = i.next();
                    opts.add(pt);
                }
                // While the map is not ready, this batch's polylines are dropped and are not
                // retried.
                if (mapFragment.map != null) {
                    mapFragment.map.addPolyline(opts);
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadWaterways(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishLoad(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        drawWaterways(values);
    }
}
