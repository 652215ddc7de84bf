package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play services' app set: one developer-scoped id per installation. */
public class AppSet {
    public static AppSetIdClient getClient(final Context context) {
        return () -> Tasks.forResult(new AppSetIdInfo(AdvertisingIdClient.StoredId.of(context, "app_set_id"), AppSetIdInfo.SCOPE_DEVELOPER));
    }
}
