/*
 * Wraps one host object in target and exposes it through several unrelated roles: opening a file
 * channel from a ParcelFileDescriptor, building OMID device-info JSON, converting a Trace to a
 * TraceMetricProto, saving a push-sync flag, and completing a continuation from a Play services
 * Task. Each method casts target to the type it needs, so a caller must use the method matching
 * what it passed in, or a ClassCastException follows. The type byte only matters in getDeviceInfo,
 * where 4 selects the Unity OMID classes and every other value the Fyber ones.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.PerfSession;
import com.iab.omid.library.unity3d.adsession.DeviceCategory;
import com.iab.omid.library.unity3d.adsession.OutputDeviceStatus;

import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.Result;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoAdapter implements OnCompleteListener, ChannelSource {

    /**
     * Read only by getDeviceInfo; adapters created for subtraces in toProto get 1.
     */
    public final byte type;
    public final Object target;

    public DeviceInfoAdapter(Object host, byte type) {
        this.type = type;
        this.target = host;
    }

    @Override
    public FileChannel openChannel() throws IOException {
        // getStatSize returns -1 when the descriptor is not a regular file with a known size; the
        // descriptor is closed before the error is raised, and the null return is only reached if
        // throwIoError returns.
        ParcelFileDescriptor fd = (ParcelFileDescriptor) target;
        if (fd.getStatSize() == -1) {
            fd.close();
            ErrorHelper.throwIoError(fd, "Not a file: ");
            return null;
        }
        // AutoCloseInputStream takes ownership of the descriptor, so closing the returned channel
        // also closes fd.
        return new ParcelFileDescriptor.AutoCloseInputStream(fd).getChannel();
    }

    public JSONObject getDeviceInfo(View rootView) {
        switch (type) {
            default:
                // Category starts as OTHER and only changes when a UiModeManager is available:
                // television mode gives CTV, normal mode gives MOBILE, any other mode keeps OTHER.
                JSONObject adSessionDeviceInfo = FyberStateJson.createState(0, 0, 0, 0);
                com.iab.omid.library.fyber.adsession.DeviceCategory deviceCategory = com.iab.omid.library.fyber.adsession.DeviceCategory.CTV;
                com.iab.omid.library.fyber.adsession.DeviceCategory deviceCategory2
                        = com.iab.omid.library.fyber.adsession.DeviceCategory.OTHER;
                UiModeManager uiModeManager = FyberDeviceContext.uiModeManager;
                if (uiModeManager != null) {
                    int uiMode = uiModeManager.getCurrentModeType();
                    switch (uiMode) {
                        case Configuration.UI_MODE_TYPE_TELEVISION:
                            deviceCategory2 = deviceCategory;
                            break;
                        case Configuration.UI_MODE_TYPE_NORMAL:
                            deviceCategory2 = com.iab.omid.library.fyber.adsession.DeviceCategory.MOBILE;
                            break;
                    }
                }
                // Only a CTV device reports the stored output status; any other category is forced
                // to UNKNOWN, so for a phone in normal mode noOutputDevice is true whatever the
                // stored value.
                com.iab.omid.library.fyber.adsession.OutputDeviceStatus outputDeviceStatus
                        = (deviceCategory2 == deviceCategory) ? FyberOutputSettings.outputDeviceStatus
                        : com.iab.omid.library.fyber.adsession.OutputDeviceStatus.UNKNOWN;
                boolean outputDeviceUnknown = false;
                switch (outputDeviceStatus) {
                    case UNKNOWN:
                        outputDeviceUnknown = true;
                        break;
                }
                // A JSONException is only logged, so the object is still returned, just without
                // the noOutputDevice key.
                try {
                    adSessionDeviceInfo.put("noOutputDevice", outputDeviceUnknown);
                } catch (JSONException e) {
                    Log.e("OMIDLIB", "Error with setting output device status", e);
                }
                return adSessionDeviceInfo;
            case 4:
                // Same steps as the default branch, but reading the Unity-side UiModeManager and
                // output status and using the Unity OMID types.
                JSONObject mobileAppDeviceInfo = UnityStateJson.createState(0, 0, 0, 0);
                DeviceCategory deviceCategory3 = DeviceCategory.CTV;
                DeviceCategory deviceCategory4 = DeviceCategory.OTHER;
                UiModeManager uiModeManager2 = UnityDeviceContext.uiModeManager;
                if (uiModeManager2 != null) {
                    int uiMode2 = uiModeManager2.getCurrentModeType();
                    switch (uiMode2) {
                        case Configuration.UI_MODE_TYPE_TELEVISION:
                            deviceCategory4 = deviceCategory3;
                            break;
                        case Configuration.UI_MODE_TYPE_NORMAL:
                            deviceCategory4 = DeviceCategory.MOBILE;
                            break;
                    }
                }
                OutputDeviceStatus outputDeviceStatus2 = (deviceCategory4 == deviceCategory3) ? UnityOutputSettings.outputDeviceStatus :
                        OutputDeviceStatus.UNKNOWN;
                boolean outputDeviceUnknown2 = false;
                switch (outputDeviceStatus2) {
                    case UNKNOWN:
                        outputDeviceUnknown2 = true;
                        break;
                }
                try {
                    mobileAppDeviceInfo.put("noOutputDevice", outputDeviceUnknown2);
                } catch (JSONException e) {
                    Log.e("OMIDLIB", "Error with setting output device status", e);
                }
                return mobileAppDeviceInfo;
        }
    }

    public TraceMetricProto toProto() {
        TraceMetricProtoBuilder proto = TraceMetricProto.newBuilder();
        proto.setName(((Trace) target).d);
        proto.setStartTime(((Trace) target).k.a);
        Trace trace = (Trace) target;
        proto.setDuration(trace.k.b(trace.l));
        for (Counter counter : (Collection<Counter>) ((Trace) target).e.values()) {
            proto.putCounter(counter.b.get(), counter.a);
        }
        List<Trace> subtraces = ((Trace) target).h;
        if (!subtraces.isEmpty()) {
            // Each subtrace is converted recursively by a fresh adapter, so nested traces become
            // nested protos.
            for (Trace trace2 : subtraces) {
                proto.addSubtrace(new DeviceInfoAdapter(trace2, (byte) 1).toProto());
            }
        }
        proto.putAllAttributes(((Trace) target).getAttributes());
        Trace owner = (Trace) target;
        List sessions;
        // Snapshot of the non-null sessions, taken under the session list's lock
        synchronized (owner.g) {
            ArrayList activeSessions = new ArrayList<>();
            for (PerfSession session : (List<PerfSession>) owner.g) {
                if (session != null) {
                    activeSessions.add(session);
                }
            }
            sessions = Collections.unmodifiableList(activeSessions);
        }
        PerfSessionProto[] perfSessionArray = PerfSession.b(sessions);
        // A null conversion result just leaves the sessions out instead of failing.
        if (perfSessionArray != null) {
            proto.addAllSessions(Arrays.asList(perfSessionArray));
        }
        return (TraceMetricProto) proto.build();
    }

    /**
     * The argument is cast to Boolean, so any other Serializable throws ClassCastException; the
     * flag is stored under push_token_synced.
     */
    public void pushTokenSynced(Serializable isSynced) {
        ((PushController) target).settings.save((Boolean) isSynced, "push_token_synced");
    }

    @Override
    public void onComplete(Task taskResult) {
        TaskContinuation continuationResult = (TaskContinuation) target;
        Exception exception = taskResult.getException();
        // The exception is checked first, so a task with an exception always resumes with
        // Result.Failure; a cancelled task without one cancels the continuation with a null cause,
        // and otherwise the task's result resumes it.
        if (exception == null) {
            if (taskResult.isCanceled()) {
                continuationResult.cancel(null);
            } else {
                continuationResult.resumeWith(taskResult.getResult());
            }
        } else {
            continuationResult.resumeWith(new Result.Failure(exception));
        }
    }
}
