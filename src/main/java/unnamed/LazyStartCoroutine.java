/*
 * Prepares the coroutine body in the constructor but starts it only when runBody is called, by
 * resuming the intercepted continuation with Unit.
 */
package unnamed;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DispatchException;

public final class LazyStartCoroutine extends BaseCoroutine {
    public final ContinuationHandle continuation;

    public LazyStartCoroutine(CoroutineContext coroutineContext, Function2 function2) {
        super(coroutineContext, false);
        this.continuation = CoroutineFactory.createCoroutine(this, this, function2);
    }

    @Override
    public final void runBody() {
        try {
            ContinuationHandle continuation = this.continuation;
            try {
                ContinuationHandle intercepted = CoroutineFactory.intercepted(continuation);
                ResultHolder resultHolder = Result.a;
                CoroutineResumer.resumeCancellable(intercepted, Unit.a);
                return;
            } catch (Throwable th) {
                Throwable cause = th;
                // A DispatchException is unwrapped, so both the coroutine's completion and the
                // rethrow use the underlying cause.
                if (cause instanceof DispatchException) {
                    cause = ((DispatchException) cause).getCause();
                }
                ResultHolder resultHolder = Result.a;
                // The coroutine is resumed with a value built from the cause before the cause is
                // rethrown to the caller.
                resumeWith(kotlin.b.a(cause));
                throw cause;
            }
        } catch (Throwable undeclared) {
            // rethrow lets the checked throwable leave runBody, which declares none.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
