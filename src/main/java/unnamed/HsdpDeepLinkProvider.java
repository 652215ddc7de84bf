/*
 * Builds the object graph for a deep-link component from an Android Context, and also serves as a
 * zzg source whose zza delegates to HsdpDeepLinkServiceFactory with that same context. The context
 * field must be set before buildComponent is called, or an IllegalStateException is thrown; zza
 * passes on whatever context is set, null included. Each buildComponent call creates a fresh
 * DeepLinkComponent and fills its fields in dependency order, so later factories receive the
 * providers created before them. The two static instances, primary and secondary, each carry their
 * own context.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.playcore_hsdp.zzg;
import com.google.android.play.core.hsdp.service.HsdpDeepLinkServiceFactory;

public final class HsdpDeepLinkProvider implements zzg{
    public static final HsdpDeepLinkProvider primary = new HsdpDeepLinkProvider();
    public static final HsdpDeepLinkProvider secondary = new HsdpDeepLinkProvider();
    /**
     * Assigned by callers after construction; neither method in this class sets it.
     */
    public Context context;

    public DeepLinkComponent buildComponent() {
        Context context = this.context;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        } else {
            DeepLinkComponent d = new DeepLinkComponent();
            // Fields are assigned in this order because each later factory reads earlier fields of
            // d, so moving an assignment below its first use would hand null to that factory.
            d.sharedBase = SingletonProvider.wrap(ReflectionUtils.defaultProvider);
            d.contextFactory =
                    new ContextFactory(context, (byte) 1);
            d.scopedPair = SingletonProvider.wrap(new TwoArgFactory(d.contextFactory, new OneArgFactory(d.contextFactory, (byte) 11), (byte) 19));
            d.contextDependency = new OneArgProvider(d.contextFactory, (byte)1);
            d.scopedClient =
                    SingletonProvider.wrap(
                            new TwoArgProvider(
                                    d.contextDependency, SingletonProvider.wrap(new OneArgProvider(d.contextFactory, (byte) 0)), (byte) 0));
            // One factory instance is shared by all three dependents below.
            ThreeArgFactory shared =
                    new ThreeArgFactory(
                            d.contextFactory,
                            d.scopedClient,
                            new NoArgFactory(), (byte) 13);
            // Built last because it depends on sharedBase, scopedPair, scopedClient,
            // contextFactory and the shared factory, all of which must already be set.
            d.scopedService =
                    SingletonProvider.wrap(
                            new ThreeArgFactory(
                                    new FiveArgFactory(d.sharedBase, d.scopedPair,
                                            shared,
                                            d.scopedClient,
                                            d.scopedClient, (byte) 1),
                                    new SevenArgFactory(
                                            d.contextFactory, d.scopedPair, d.scopedClient,
                                            shared,
                                            d.sharedBase,
                                            d.scopedClient,
                                            d.scopedClient, (byte) 6),
                                    new FourArgFactory(d.sharedBase, d.scopedClient,
                                            shared,
                                            d.scopedClient, (byte) 10),
                                    (byte) 18));

            return d;
        }
    }

    @Override
    public Object
    zza() {
        return HsdpDeepLinkServiceFactory._lambda$createInternal$1(this.context);
    }
}
