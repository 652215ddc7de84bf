/*
 * Completion node that cancels its held callback whenever an error is reported, and always
 * declares itself not retryable.
 */
package unnamed;

public final class CancelOnErrorHandler extends CompletionNode {

    public final Cancellable callback;

    public CancelOnErrorHandler(Cancellable callback) {
        this.callback = callback;
    }

    @Override
    public final boolean isRetryable() {
        return false;
    }

    @Override
    public final void onError(Throwable error) {
        this.callback.cancel();
    }
}
