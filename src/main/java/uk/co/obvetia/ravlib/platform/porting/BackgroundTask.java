/*
 * Wraps android.os.AsyncTask, forwarding its lifecycle callbacks to abstract methods that
 * subclasses implement, and chooses serial or parallel execution. A static Handler lets any code
 * post Runnables to the handler's thread. Each instance also serves as a ValueHolder for one
 * object.
 */
package uk.co.obvetia.ravlib.platform.porting;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import files.ValueHolder;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

/**
 * Runs doInBackground on an AsyncTask after onPreExecute and passes the result to onPostExecute,
 * or calls onTaskCancelled. inProgress is true from the start of doInBackground until either
 * callback runs.
 */
public abstract class BackgroundTask implements ValueHolder {
    /**
     * Static, so when it is true every instance uses the shared thread pool on Honeycomb and
     * later.
     */
    private static boolean threadPoolEnabled = false;
    private static Handler handler = null;
    volatile boolean inProgress = false;
    private volatile boolean cancelled = false;
    /**
     * Per-instance choice of parallel execution, checked alongside threadPoolEnabled.
     */
    private boolean parallelExecution = false;
    
    public static void setHandler(Handler arg) {
        handler = arg;
    }

    /**
     * With no handler set, the Runnable is dropped and only a tracking message is logged.
     */
    public static void post(Runnable arg) {
        if (handler!=null) {
            handler.post(arg);
        } else {
            Tracking.logMessage("RavRunnable", "No handler to run code");
        }
    }

    /**
     * Replaced on each start call, so only the latest AsyncTask is referenced here.
     */
    AsyncTask<Void, Object, Object> task = null;

    @SuppressLint("NewApi")
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void start() {
        cancelled = false;
        task = new AsyncTask<Void, Object, Object>() {
            @Override
            protected void onPreExecute() {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... inputs) {
                // Set on the worker thread; volatile so other threads see the change.
                inProgress = true;
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onCancelled(Object result) {
                inProgress = false;
                onTaskCancelled();
            }

            @Override
            protected void onPostExecute(Object result) {
                inProgress = false;
                BackgroundTask.this.onPostExecute(result);
            }
        };
        // From Honeycomb onwards, plain execute runs tasks one after another on the platform's
        // serial executor, while THREAD_POOL_EXECUTOR lets them overlap.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            if (threadPoolEnabled || parallelExecution) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            } else {
                task.execute((Void[])null);
            }
        } else {
            task.execute((Void[])null);
        }
    }
    
    public abstract void onPreExecute();

    public abstract Object doInBackground();

    public abstract void onPostExecute(Object result);

    public void onTaskCancelled() {
    }

    /**
     * ValueHolder slot, kept apart from the result that doInBackground returns.
     */
    private Object value = null;

    public void set(Object o) {
        value = o;
    }

    public Object get() {
        return value;
    }

    public void clear() {
        value = null;
    }
}
