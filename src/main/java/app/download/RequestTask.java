/*
 * Runs owner.executeRequest on an AsyncTask background thread and reports the HTTP status back to
 * the owner in onPostExecute. A 2xx code calls complete, and any other code or a missing one calls
 * fail.
 */
package app.download;

import android.os.AsyncTask;

import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

class RequestTask
        extends AsyncTask {
    final HttpDownloader owner;

    RequestTask(HttpDownloader downloader) {
        this.owner = downloader;
    }

    /**
     * A RuntimeException from executeRequest is logged through Tracking and becomes a null code.
     */
    protected Integer fetchStatusCode(Void... params) {
        Integer code = null;
        try {
            code = owner.executeRequest();
        } catch (RuntimeException e) {
            Tracking.logMessage("RavPlatformDownloader", "doInBackground " + e);
        }

        return code;
    }

    protected void handleResult(Integer code) {
        if (code != null) {
            // Integer division groups codes by class. For example, 204/100 is 2, so complete runs,
            // while 304/100 is 3, so fail(304) runs.
            int result = code.intValue() / 100;
            if (result == 2) {
                owner.complete();
                return;
            }
            owner.fail(code);
            return;
        }
        // A null code, from a thrown exception or from executeRequest returning null, is passed to
        // fail.
        owner.fail(code);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchStatusCode((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer)result);
    }
}
