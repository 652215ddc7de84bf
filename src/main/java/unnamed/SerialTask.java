/*
 * Base class for AsyncTasks run one at a time through a QueueHolder. When a task finishes,
 * onPostExecute passes its result to onTaskDone, which clears the active slot and starts the next
 * pending task on the holder's executor.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class SerialTask extends AsyncTask {
  public final BillingLogger params;
  /**
   * When left null, a finished task starts nothing else.
   */
  public QueueHolder queueHolder;

  public SerialTask(BillingLogger params) {
    this.params = params;
  }

  // Starts the next queued task once this one has finished.
  public void onTaskDone(String result) {
    QueueHolder holder = this.queueHolder;
    if (holder != null) {
      holder.activeTask = null;
      // poll returns null on an empty queue, which leaves activeTask null.
      AsyncTask next = (SerialTask) ((ArrayDeque) holder.pending).poll();
      holder.activeTask = next;
      if (next != null) {
        next.executeOnExecutor((ThreadPoolExecutor) holder.executor);
      }
    }

  }

  @Override
  public void onPostExecute(Object result) {
    onTaskDone((String) result);
  }
}
