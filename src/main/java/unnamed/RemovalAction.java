/*
 * Undoes one registration chosen by kind: kind 0 removes a posted Runnable from a handler, and any
 * other kind detaches a callback from the shared per-path file observer map. When a file observer
 * loses its last callback, it is stopped and removed from the map.
 */
package unnamed;

import androidx.datastore.core.MulticastFileObserver;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

public final class RemovalAction implements Registration {
    public final byte kind;
    public final Object target;
    public final Object listener;

    public RemovalAction(Object target, Object listener, byte kind) {
        this.kind = kind;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0: {
                HandlerDispatcher dispatcher = (HandlerDispatcher) this.target;
                Runnable runnable = (Runnable) this.listener;
                dispatcher.handler.removeCallbacks(runnable);
                break;
            }
            default: {
                String path = (String) this.target;
                Function1 callback = (Function1) this.listener;
                // The shared lock guards the observer map, so checking for emptiness, removing the
                // entry and stopping the observer happen without a concurrent registration
                // slipping in between.
                synchronized (MulticastFileObserver.b) {
                    LinkedHashMap observers = MulticastFileObserver.c;
                    MulticastFileObserver observer = (MulticastFileObserver) observers.get(path);

                    if (observer != null) {
                        observer.a.remove(callback);
                        if (observer.a.isEmpty()) {
                            observers.remove(path);
                            observer.stopWatching();
                        }
                    }

                }
            }
        }
    }
}
