package unnamed;

/**
 * Hands a task and its callback to the executor's delegate, wrapped according to the given mode.
 */
public final class PriorityDispatchTask implements Runnable {

    /**
     * Any value other than 0 or 1, including negative bytes, takes the default branch.
     */
    public final byte priority;
    public final TaskCallback callback;
    public final Runnable task;
    public final DelegatingExecutor executor;

    public PriorityDispatchTask(DelegatingExecutor executor, Runnable task, TaskCallback callback, byte priority) {
        this.priority = priority;
        this.executor = executor;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Mode 1 maps to wrapper mode 2, any other non-zero mode to wrapper mode 1.
        switch (priority) {
            case 0:
                // Mode 0 is passed through unchanged. In every branch the task is wrapped and
                // handed to the delegate, never run here directly.
                this.executor.delegate.execute(new CallbackTask(task, callback, (byte) 0));
                return;
            case 1:
                this.executor.delegate.execute(new CallbackTask(task, callback, (byte) 2));
                return;
            default:
                this.executor.delegate.execute(new CallbackTask(task, callback, (byte) 1));
                return;
        }
    }
}
