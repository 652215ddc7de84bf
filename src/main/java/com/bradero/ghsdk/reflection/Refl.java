/*
 * Reflection helpers that load classes and look up public methods by name, turning lookup failures
 * into ReflException and logging through Logger. The package constants are joined with simple
 * class names to make fully qualified names, for example INTERSTITIAL_PKG plus ".InterstitialAd".
 * invokeObjectMethod gives dynamic-proxy handlers identity-based toString, hashCode and equals.
 */
package com.bradero.ghsdk.reflection;

import com.bradero.ghsdk.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Refl {
    public static final String ADS_PKG = "com.google.android.gms.ads";
    /**
     * Derived from ADS_PKG, so this is "com.google.android.gms.ads.initialization"; the
     * interstitial and rewarded constants are built the same way.
     */
    public static final String INIT_PKG = ADS_PKG + ".initialization";
    public static final String INTERSTITIAL_PKG = ADS_PKG + ".interstitial";
    public static final String REWARDED_PKG = ADS_PKG + ".rewarded";

    public static final String RC_PKG = "com.google.firebase.remoteconfig";
    public static final String TASKS_PKG = "com.google.android.gms.tasks";
    public static final String UMP_PKG = "com.google.android.ump";
    /**
     * Nested classes under this package are named with '$', as in ".AdMob$FSContentCBImpl".
     */
    public static final String BRIDGE_PKG = "com.bradero.ghsdk.bridge";

    private static final String _tag = "refl";

    public static void LogException(Exception ex) {
        Logger.error(_tag, ex);
    }

    /**
     * A null object only logs a warning and returns without throwing, so callers that need a value
     * must reject null themselves.
     */
    public static void checkIsInstance(Object obj, Class<?> clz) throws ReflException {
        if(obj == null) {
            Logger.warn(_tag, "checkIsInstance: is null");
        } else if(!clz.isInstance(obj)) {
            String msg = "is not an instance of '" + clz.getName() + "' class";
            Logger.error(_tag, "checkIsInstance: " + msg);
            throw new ReflException(msg);
        } else {
            Logger.debug(_tag, "checkIsInstance: is an instance of '" + clz.getName() + "' class");
        }
    }

    /**
     * Class.forName also initializes the class, and any failure, such as a missing class, comes
     * back wrapped in ReflException.
     */
    public static Class<?> getClass(String name) throws ReflException {
        try {
            Logger.debug(_tag, "Getting class '" + name + "'");
            return Class.forName(name);
        } catch(Exception e) {
            throw new ReflException(e);
        }
    }

    /**
     * Class.getMethod finds public methods only, inherited ones included, and the parameter types
     * must match the declared ones exactly.
     */
    public static Method getMethod(Class<?> clz, String name, Class<?>... paramTypes) throws ReflException {
        try {
            Logger.debug(_tag, "Getting method '" + clz.getSimpleName() + "." + name + "()'");
            return clz.getMethod(name, paramTypes);
        } catch(Exception e) {
            throw new ReflException(e);
        }
    }

    /**
     * Meant for proxy handlers: when a proxy receives an Object method, this answers it without
     * calling back into the handler in a loop.
     */
    public static Object invokeObjectMethod(Object instance, Method method, Object[] args) {
        String name = method.getName();
        switch(method.getName()) {
            case "toString":
                // On a proxy, instance.hashCode() goes back through the handler to the hashCode
                // case below, so it ends at the identity hash.
                return instance.getClass().getName() + '@' + Integer.toHexString(instance.hashCode());
            case "hashCode":
                // The identity hash is used because calling hashCode on the proxy here would
                // re-enter this same branch and recurse without end.
                return System.identityHashCode(instance);
            case "equals":
                if(args != null && args.length == 1) {
                    // Equality is reference identity, so a proxy equals only itself.
                    return instance == args[0];
                }
                Logger.fatal(_tag, "invokeObjectMethod: equals called with unexpected arguments");
                return false;
            default:
                Logger.warn(_tag, "invokeObjectMethod: '" + method.getDeclaringClass().getSimpleName() + "." + name + "()' invocation not handled");
                return null;
        }
    }

    /**
     * Writes a static field regardless of its access modifier and then restores the earlier
     * accessibility flag; only NoSuchFieldException and IllegalAccessException are wrapped, and
     * other exceptions propagate.
     */
    public static void setValueForPrivateStaticField(Class<?> clz, String name, Object value) throws ReflException {
        try {
            Field f = clz.getDeclaredField(name);
            boolean a = f.isAccessible();
            f.setAccessible(true);
            f.set(null, value);
            f.setAccessible(a);
        } catch(NoSuchFieldException | IllegalAccessException e) {
            throw new ReflException(e);
        }
    }

    /**
     * Returns null instead of throwing when the method is missing, so callers can probe for
     * optional methods.
     */
    public static Method tryGetMethod(Class<?> clz, String name, Class<?>... paramTypes) {
        try {
            return getMethod(clz, name, paramTypes);
        } catch(Exception e) {
            return null;
        }
    }
}
