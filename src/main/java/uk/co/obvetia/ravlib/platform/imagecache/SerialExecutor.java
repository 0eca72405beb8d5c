/*
 * Runs submitted Runnables one at a time, in submission order, on
 * JellybeanAsyncTask.THREAD_POOL_EXECUTOR; execute only starts the chain when no Runnable is
 * active.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import android.annotation.TargetApi;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(11)
class SerialExecutor implements Executor {
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

    Runnable active;

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            JellybeanAsyncTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // Placed in finally so that a Runnable which throws still hands off to the
                    // next queued one.
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }
}
