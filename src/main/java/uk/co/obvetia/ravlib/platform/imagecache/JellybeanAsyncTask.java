/*
 * The worker posts its result as soon as doInBackground returns. The FutureTask's done posts one
 * only when the worker never ran, so a result is never posted twice. Each message carries the task
 * and its result to the handler. Callers choose the executor: the serial one through execute, a
 * bounded pool, or three fixed threads for image loads.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import android.os.Message;
import android.os.Process;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background task with the same shape on every Android version: doInBackground runs on a worker
 * thread, then onPostExecute, or onCancelled once cancel was called, runs on the thread that built
 * the task (the main thread) through TaskMessageHandler. execute runs tasks one at a time.
 */
public abstract class JellybeanAsyncTask<Params, Progress, Result> {
    /**
     * Both pools share this factory, so the counter numbers their threads together, starting at
     * #1.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "JellybeanAsyncTask #" + count.getAndIncrement());
        }
    };

    /**
     * With 5 core threads and a queue of 10, extra threads up to 128 start only once the queue is
     * full. Beyond that, a task is refused with a RejectedExecutionException.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), THREAD_FACTORY);

    /** Image loads run a few at a time, apart from the cache commands. */
    public static final Executor LOAD_EXECUTOR = Executors.newFixedThreadPool(3, THREAD_FACTORY);

    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final int MESSAGE_POST_RESULT = 1;

    private final TaskMessageHandler handler = new TaskMessageHandler();
    private final TaskCallable<Params, Result> worker;
    private final FutureTask<Result> future;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as the worker's first step; done reads it so that a result the worker already posted is
     * not posted again.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    public JellybeanAsyncTask() {
        worker = new TaskCallable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                taskInvoked.set(true);
                // Background priority keeps the worker from competing with the main thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return postResult(doInBackground(params));
            }
        };
        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                // A task cancelled before it started still gets its onCancelled.
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    postResultIfNotInvoked(null);
                } catch (ExecutionException e) {
                    // doInBackground threw: its cause is rethrown on the executor thread and no
                    // result is posted.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        Message message = handler.obtainMessage(MESSAGE_POST_RESULT, new TaskMessage<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so a result posted meanwhile still goes
        // to onCancelled.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final JellybeanAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final JellybeanAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // The parameters are stored before the future is handed to the executor, because the
        // worker reads them when call runs.
        worker.params = params;
        exec.execute(future);
        return this;
    }

    /**
     * Chooses the callback by the cancelled flag alone, so a task cancelled after doInBackground
     * returned still goes to onCancelled with that result.
     */
    void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }
}
