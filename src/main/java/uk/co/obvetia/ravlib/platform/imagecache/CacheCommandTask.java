/*
 * Runs one ImageWorker cache operation on a background task, chosen by the Integer command in
 * params[0]: 0 clears, 1 initialises, 2 flushes and 3 closes the cache.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

public class CacheCommandTask extends JellybeanAsyncTask<Object, Void, Void> {
    final ImageWorker imageWorker;

    protected CacheCommandTask(ImageWorker imageWorker) {
        super();
        this.imageWorker = imageWorker;
    }

    protected Void processCommand(Object... params) {
        // Codes other than 0 to 3 do nothing, and a first argument that is not an Integer fails
        // the cast.
        switch ((Integer)params[0]) {
            case 0: {
                imageWorker.clearCache();
                break;
            }
            case 1: {
                imageWorker.initCache();
                break;
            }
            case 2: {
                imageWorker.flushCache();
                break;
            }
            case 3: {
                imageWorker.closeCache();
                break;
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Object... args) {
        return processCommand(args);
    }
}
