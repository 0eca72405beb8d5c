/*
 * Dispatches task messages on the handler's thread: what 1 passes the first value to finish, what
 * 2 passes every value to onProgressUpdate, and other codes are ignored.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import android.os.Handler;
import android.os.Message;

class TaskMessageHandler extends Handler {
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        TaskMessage<Object> result = (TaskMessage<Object>) msg.obj;
        switch (msg.what) {
            case 1:
                result.task.finish(result.data[0]);
                break;
            case 2:
                result.task.onProgressUpdate(result.data);
                break;
            default:
                break;
        }
    }
}
