/*
 * Wraps a binder as a PlayCoreService, passing the binder and its interface descriptor to the zza
 * base class.
 */
package unnamed;

import android.os.IBinder;

import com.google.android.gms.internal.playcore_hsdp.zza;

public final class PlayCoreServiceStub extends zza implements PlayCoreService {
   public PlayCoreServiceStub(IBinder binder, String descriptor) {
      super(binder, descriptor);
   }
}
