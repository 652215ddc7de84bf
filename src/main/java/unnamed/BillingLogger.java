/*
 * One class that plays several unrelated roles, chosen by the constructor used and recorded in
 * kind, with holder and payload meaning something different in each role. In the billing role
 * (kind 11), holder is a TransportHolder for the PLAY_BILLING_LIBRARY proto transport and payload
 * is the zzjr attached to each record. The log methods build a zzkh from that zzjr plus an event,
 * subscription or custom data, send it, and catch and log every failure. Other roles act as
 * factories (create, get), as a completion listener that drops a TaskCompletionSource from a
 * pending set, or as a continuation that caches freshly fetched Crashlytics settings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzeg;
import com.google.android.gms.internal.play_billing.zziu;
import com.google.android.gms.internal.play_billing.zziw;
import com.google.android.gms.internal.play_billing.zziy;
import com.google.android.gms.internal.play_billing.zzja;
import com.google.android.gms.internal.play_billing.zzjp;
import com.google.android.gms.internal.play_billing.zzjr;
import com.google.android.gms.internal.play_billing.zzjz;
import com.google.android.gms.internal.play_billing.zzkf;
import com.google.android.gms.internal.play_billing.zzkh;
import com.google.android.gms.internal.play_billing.zzkn;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingLogger implements InstanceFactory, SuccessContinuation, InstanceSupplier, OnCompleteListener, TaskHook  {
    // Selects which role this instance plays.
    public final byte kind;
    /**
     * First role-specific reference, whose type depends on kind; each method casts it to what its
     * own role expects, so calling a method of another role fails with ClassCastException (the log
     * methods catch and log it).
     */
    public final Object holder;
    /**
     * Second role-specific reference, not final because the count-setting log methods replace it
     * with a rebuilt zzjr so later records carry the new count; the two-argument Object
     * constructor leaves it null.
     */
    public Object payload;

    public BillingLogger(byte kind) {
        this.kind = kind;
        // Kind 8 pairs a KeyedStore built with byte 1 with a StoreAccessor built with byte 4, and
        // every other kind uses 0 and 5; the same store object sits in payload and is wrapped by
        // holder, so both refer to one store.
        switch (kind) {
            case 8 -> {
                var r = new KeyedStore((byte) 1);
                payload = r;
                holder = new StoreAccessor(r, (byte) 4);
            }
            default -> {
                var r = new KeyedStore((byte) 0);
                payload = r;
                holder = new StoreAccessor(r, (byte) 5);
            }
        }
    }

    /**
     * Kind 2 is the layout then() expects: holder is the settings controller and payload gives
     * access to the executor used to fetch settings.
     */
    public BillingLogger(com.google.firebase.crashlytics.internal.settings.a settingsController, com.google.firebase.crashlytics.internal.concurrency.a onNewData) {
        this.kind = 2;
        holder = settingsController;
        payload = onNewData;
    }

    public BillingLogger(ConnectionTarget connection, TokenSource tokenSource) {
        this.kind = 3;
        // The connection is kept only through a WeakReference, so this object does not keep it
        // reachable.
        payload = new WeakReference(connection);
        holder = tokenSource;
    }

    public BillingLogger(Context context) {
        this.kind = 4;
        // Mode 0 opens the odt_storage preferences as private to the app.
        payload = context.getSharedPreferences("odt_storage", 0);
        holder = new TokenSource((byte) 11);
    }

    /**
     * Kind 5 is the layout create() expects: payload supplies the Context and holder the
     * WorkScheduler.
     */
    public BillingLogger(ContextProvider localEntityClient, InstanceProvider mutationClient, StoreClient fileStoreClient) {
        this.kind = 5;
        payload = localEntityClient;
        holder = mutationClient;
    }

    /**
     * Only holder is set; payload stays null until something assigns it.
     */
    public BillingLogger(Object holder, byte kind) {
        this.kind = kind;
        this.holder = holder;
    }

    public BillingLogger(Object payload, Object holder, byte kind) {
        this.kind = kind;
        this.payload = payload;
        this.holder = holder;
    }

    public BillingLogger(Context context, zzjr payload) {
        this.kind = 11;
        TransportHolder holder = new TransportHolder();
        // If registry initialization or transport creation throws, the holder is kept with failed
        // set to true instead of propagating, so transport errors do not stop construction.
        try {
            TransportRegistry.initialize(context);
            holder.transport = TransportRegistry.getInstance().newTransportRequest(TransportDestinations.DEFAULT).getTransport(
                    "PLAY_BILLING_LIBRARY", new TransportEncoding("proto"),
                    message -> ((zzeg) message).zzQ());
        } catch (Throwable th) {
            holder.failed = true;
        }
        this.holder = holder;
        this.payload = payload;
    }

    @Override
    public Object create() {
        // Builds a new ScheduledService on every call from the kind-5 fields; holder's provide()
        // is called each time, not cached.
        return new ScheduledService((Context) ((ContextProvider) payload).context, (WorkScheduler) ((InstanceProvider) holder).provide(), new ServiceOptions());
    }

    public void logEvent(zziw event) {
        try {
            // Sends the event with the stored payload unchanged; a null event is dropped by
            // logEventWithPayload.
            logEventWithPayload(event, (zzjr) payload);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    public void logEventWithCount(zziw event, int count) {
        try {
            zzjr current = (zzjr) payload;
            // The count goes into a builder taken from the stored zzjr, and the rebuilt value
            // replaces payload, so this record and later ones carry it.
            zzjp builder = (zzjp) current.zzq();
            builder.zzc(count);
            payload = (zzjr) builder.zzi();
            logEvent(event);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    public void logEventWithCountAndDuration(zziw event, int count, long duration) {
        try {
            zzjr current = (zzjr) payload;
            zzjp builder = (zzjp) current.zzq();
            builder.zzc(count);
            zzjr updated = (zzjr) builder.zzi();
            // The count is stored in payload, but the duration only goes into a local copy, so it
            // is sent with this record and not kept. Example: from stored P, count 3 and duration
            // 250 store P with count 3 and send P with count 3 and duration 250; a duration of 0
            // sends the stored value as is.
            payload = updated;
            zzjr withDuration = updated;
            if (duration != 0) {
                zzjp durationBuilder = (zzjp) updated.zzq();
                durationBuilder.zze(duration);
                withDuration = (zzjr) durationBuilder.zzi();
            }
            logEventWithPayload(event, withDuration);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    public void logEventWithDurationAndFlag(zziw event, long duration, boolean flag) {
        zziw flaggedEvent;
        try {
            // The flag is set on a copy of the event's zze() part, which is reattached; if this
            // step fails the method returns without sending anything.
            zziu eventBuilder = (zziu) event.zzq();
            zzjz flagBuilder = (zzjz) event.zze().zzq();
            flagBuilder.zza(flag);
            eventBuilder.zzd(flagBuilder);
            flaggedEvent = (zziw) eventBuilder.zzi();
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
            return;
        }
        // payload is read but never replaced here, so a nonzero duration applies to this record
        // only.
        zzjr info = (zzjr) payload;
        try {
            if (duration != 0) {
                zzjp durationBuilder = (zzjp) info.zzq();
                durationBuilder.zze(duration);
                info = (zzjr) durationBuilder.zzi();
            }
            logEventWithPayload(flaggedEvent, info);
        } catch (Throwable th2) {
            zzc.zzp("BillingLogger", "Unable to log.", th2);
        }
    }

    public void logEventWithCountDurationAndFlag(zziw event, int count, long duration, boolean flag) {
        try {
            // Combines both: the count persists in payload, while the flag and a nonzero duration
            // affect only this record; a single try covers every step, so any failure skips the
            // send.
            zzjp builder = (zzjp) ((zzjr) payload).zzq();
            builder.zzc(count);
            this.payload = (zzjr) builder.zzi();
            zziu eventBuilder = (zziu) event.zzq();
            zzjz flagBuilder = (zzjz) event.zze().zzq();
            flagBuilder.zza(flag);
            eventBuilder.zzd(flagBuilder);
            zziw flaggedEvent = (zziw) eventBuilder.zzi();
            zzjr info = (zzjr) this.payload;
            if (duration != 0) {
                zzjp durationBuilder = (zzjp) info.zzq();
                durationBuilder.zze(duration);
                info = (zzjr) durationBuilder.zzi();
            }
            logEventWithPayload(flaggedEvent, info);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    public void logSubscriptionWithDurationAndFlag(zzja subscription, long duration, boolean flag) {
        zzja flaggedSubscription;
        try {
            // Same flag handling as for events, but applied to the subscription's zzc() part and
            // sent through logSubscriptionWithPayload.
            zziy subscriptionBuilder = (zziy) subscription.zzq();
            zzjz flagBuilder = (zzjz) subscription.zzc().zzq();
            flagBuilder.zza(flag);
            subscriptionBuilder.zzc(flagBuilder);
            flaggedSubscription = (zzja) subscriptionBuilder.zzi();
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
            return;
        }
        zzjr info = (zzjr) payload;
        try {
            if (duration != 0) {
                zzjp durationBuilder = (zzjp) info.zzq();
                durationBuilder.zze(duration);
                info = (zzjr) durationBuilder.zzi();
            }
            logSubscriptionWithPayload(flaggedSubscription, info);
        } catch (Throwable th2) {
            zzc.zzp("BillingLogger", "Unable to log.", th2);
        }
    }

    @Override
    public Object get() {
        // Builds a new ServiceComponent on every call; payload's get() supplies the backend, and
        // holder is passed on as an InstanceFactory.
        return new ServiceComponent(new ServiceConfig((byte) 7), new ServiceState(), ServiceMode.DEFAULT, (ServiceBackend) ((InstanceFactory) payload).get(), (InstanceFactory) holder);
    }

    public void logCustomEvent(zzkn customData) {
        try {
            TransportHolder transportHolder = (TransportHolder) this.holder;
            // Custom data goes in through zze, where event records use zza and subscription
            // records use zzb; the stored payload is attached unchanged.
            zzkf builder = zzkh.zza();
            builder.zzd((zzjr) this.payload);
            builder.zze(customData);
            transportHolder.send((zzkh) builder.zzi());
        } catch (Throwable e) {
            zzc.zzp("BillingLogger", "Unable to log.", e);
        }
    }

    public void logEventWithPayload(zziw event, zzjr payload) {
        if (event == null) {
            return;
        }
        try {
            // The payload parameter shadows the field, so the caller picks which zzjr is attached,
            // while the transport is still read from this.holder.
            zzkf builder = zzkh.zza();
            builder.zzd(payload);
            builder.zza(event);
            ((TransportHolder) this.holder).send((zzkh) builder.zzi());
        } catch (Throwable e) {
            zzc.zzp("BillingLogger", "Unable to log.", e);
        }
    }

    public void logSubscriptionWithPayload(zzja subscription, zzjr payload) {
        if (subscription == null) {
            return;
        }
        try {
            zzkf builder = zzkh.zza();
            builder.zzd(payload);
            builder.zzb(subscription);
            ((TransportHolder) this.holder).send((zzkh) builder.zzi());
        } catch (Throwable e) {
            zzc.zzp("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public void onComplete(Task task) {
        // Kind 10 treats payload as a TaskTracker, and every other kind treats it as a
        // TaskRegistry; either way the source in holder is removed under that object's lock, so it
        // stays consistent with other threads using the same lock.
        switch (kind) {
            case 10 -> {
                TaskTracker tracker = (TaskTracker) payload;
                synchronized (tracker.lock) {
                    tracker.pendingTasks.remove((TaskCompletionSource) holder);
                }
            }
            default -> {
                TaskRegistry registry = (TaskRegistry) payload;
                synchronized (registry.lock) {
                    registry.pendingTasks.remove((TaskCompletionSource) holder);
                }
            }
        }
    }

    @Override
    public Task then(Object appSettingsData) throws InterruptedException, ExecutionException, JSONException {
        try {
            // The incoming value is only cast to Void and is otherwise unused. The DeferredCall is
            // submitted through payload's c.a, and get() blocks this thread until it finishes.
            Void v = (Void) appSettingsData;
            com.google.firebase.crashlytics.internal.settings.a settingsController = (com.google.firebase.crashlytics.internal.settings.a) holder;
            JSONObject settingsJson = (JSONObject) ((com.google.firebase.crashlytics.internal.concurrency.a) payload).c.a
                    .submit(new DeferredCall(this, (byte) 4))
                    .get();
            // A null result leaves the cache, preferences and controller untouched, and a
            // completed null task is still returned.
            if (settingsJson != null) {
                ParsedSettings parseSettingsJson = settingsController.c.I(settingsJson);
                SettingsCache cachedSettingsIo = settingsController.d;
                long expiresAt = parseSettingsJson.expiresAtMillis;
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
                }
                FileWriter fileWriter = null;
                try {
                    // expires_at is added to the JSON itself before writing, so both the cached
                    // file and the later log message include it.
                    settingsJson.put("expires_at", expiresAt);
                    fileWriter = new FileWriter(cachedSettingsIo.cacheFile);
                    fileWriter.write(settingsJson.toString());
                    fileWriter.flush();
                } catch (Exception e) {
                    Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
                } finally {
                    CloseUtils.closeQuietly(fileWriter, "Failed to close settings writer.");
                }
                com.google.firebase.crashlytics.internal.settings.a.d("Loaded settings: ", settingsJson);
                String instanceIdentifier = settingsController.b.f;
                // The current instance identifier is saved under existing_instance_identifier in
                // the com.google.firebase.crashlytics preferences; apply writes asynchronously.
                SharedPreferences.Editor edit = settingsController.a.getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
                edit.putString("existing_instance_identifier", instanceIdentifier);
                edit.apply();
                settingsController.g.set(parseSettingsJson);
                ((TaskCompletionSource) settingsController.h.get()).trySetResult(parseSettingsJson);
            }
            return Tasks.forResult(null);
        } catch (Throwable th) {
            // Any failure, checked or not, leaves the method as is, without wrapping.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast checks nothing and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }
}
