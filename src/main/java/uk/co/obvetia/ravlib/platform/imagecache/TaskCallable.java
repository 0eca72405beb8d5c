/*
 * Callable base that carries its task's parameter array.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import java.util.concurrent.Callable;

abstract class TaskCallable<Params, Result> implements Callable<Result> {
    Params[] params;
}
