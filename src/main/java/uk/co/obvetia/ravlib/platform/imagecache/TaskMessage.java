/*
 * Pairs a task with the values posted to its handler.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

class TaskMessage<Data> {
    final JellybeanAsyncTask task;
    final Data[] data;

    TaskMessage(JellybeanAsyncTask task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
