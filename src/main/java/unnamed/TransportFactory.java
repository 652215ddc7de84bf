/*
 * Process-wide entry point that builds transport handles for sending events. initialize builds a
 * shared component once, using double-checked locking on the volatile component field; getInstance
 * then asks that component's provider for the factory, so initialize must run first.
 * newTransportRequest turns a destination into a handle bound to this factory.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.Priority;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public final class TransportFactory {
    public static volatile TransportComponent component;
    public final EventUploader uploader;
    public final TimeSource eventClock;
    public final TimeSource uptimeClock;
    public final WorkScheduler scheduler;

    public TransportFactory(TimeSource eventClock, TimeSource uptimeClock, WorkScheduler scheduler, EventUploader uploader, ServiceTaskHolder serviceTaskHolder) {
        this.uploader = uploader;
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        ((Executor) serviceTaskHolder.executor).execute(new DispatchRunnable2(serviceTaskHolder, (byte) 25));
    }

    public static TransportFactory getInstance() {
        TransportComponent current = component;
        if (current != null) {
            return (TransportFactory) current.factoryProvider.get();
        }
        // Reached when initialize has not run; the null return only happens if fail returns.
        StateErrors.fail("Not initialized!");
        return null;
    }

    public static void initialize(Context context) {
        if (component == null) {
            synchronized (TransportFactory.class) {
                if (component == null) {
                    HsdpDeepLinkProvider hsdpDeepLinkProvider = new HsdpDeepLinkProvider();
                    // getClass throws NullPointerException for a null context before any component
                    // is built.
                    context.getClass();
                    hsdpDeepLinkProvider.context = context;
                    component = hsdpDeepLinkProvider.buildComponent();
                }
            }
            return;
        }
    }

    public final TransportHandle newTransportRequest(TransportDestination destination) {
        Set encodings;
        if (destination instanceof TransportDestination) {
            encodings = Collections.unmodifiableSet(TransportDestination.SUPPORTED_ENCODINGS);
        } else {
            encodings = Collections.singleton(new EncodingName("proto"));
        }
        destination.getClass();
        // Example: endpoint "a" and key null give the extras "1$a\" as UTF-8 bytes; the backend
        // name cct and Priority.DEFAULT are fixed.
        String endpoint = destination.endpoint;
        String key = destination.key;
        // Extras are "1$" + endpoint + "\" + key, or null when both are missing
        return new TransportHandle(encodings, new TransportContextData("cct", key == null && endpoint == null ? null : StringUtils.concat("1$", endpoint, "\\", key == null ? "" : key).getBytes(Charset.forName("UTF-8")), Priority.DEFAULT), this);
    }
}
