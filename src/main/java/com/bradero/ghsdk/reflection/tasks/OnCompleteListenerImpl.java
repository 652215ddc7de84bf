/*
 * Adapts a reflectively loaded Play services Task completion callback to the SDK's own
 * IOnCompleteListener. An instance is the InvocationHandler of a dynamic proxy: invoke sends
 * onComplete calls to invokeOnComplete and every other method to Refl.invokeObjectMethod.
 * invokeOnComplete reads isSuccessful, then either getResult or getException, and passes the
 * outcome to the wrapped listener through safelyInvokeOnCompleteListener.
 */
package com.bradero.ghsdk.reflection.tasks;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnCompleteListenerImpl implements InvocationHandler
{
    private static final String _tag = "on-complete-listener-impl";
    private final IOnCompleteListener _onCompleteListener;

    public OnCompleteListenerImpl(IOnCompleteListener listener)
    {
        _onCompleteListener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String methodName = method.getName();
        Logger.debug(_tag, "invoke: dispatching " + methodName);
        // Dispatch is by name only, so any proxied method called onComplete lands here whatever
        // its parameter types; invokeOnComplete checks the arguments itself.
        switch (methodName)
        {
            case "onComplete":
                return invokeOnComplete(args);

            default:
                return Refl.invokeObjectMethod(proxy, method, args);
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    private Object invokeOnComplete(Object[] args)
    {
        Logger.debug(_tag, "invokeOnComplete: called");

        try
        {
            var cls = Refl.getClass("com.google.android.gms.tasks.Task");
            // Anything but exactly one Task argument, including a null args array, becomes a
            // ReflException, which the catch below reports as a failed completion.
            if (args == null || args.length != 1 || !cls.isInstance(args[0]))
            {
                Logger.error(_tag, "invokeOnComplete: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            var task = args[0];

            Object isSuccessful = Refl.getMethod(cls, "isSuccessful").invoke(task);
            if (!(isSuccessful instanceof Boolean))
            {
                Logger.error(_tag, "invokeOnComplete: task.isSuccessful() returned null or a non-Boolean instance");
                throw new ReflException("task.isSuccessful() returned null or a non-Boolean instance");
            }

            if ((boolean)isSuccessful)
            {
                safelyInvokeOnCompleteListener(true, Refl.getMethod(cls, "getResult").invoke(task), null);
            }
            else
            {
                // If getException returns something that is not an Exception, this cast throws
                // ClassCastException, and the catch reports that cast error as the failure.
                safelyInvokeOnCompleteListener(false, null, (Exception)Refl.getMethod(cls, "getException").invoke(task));
            }
        }
        catch (Exception e)
        {
            Logger.error(_tag, "invokeOnComplete: exception caught");
            Refl.LogException(e);
            // A listener exception is swallowed inside safelyInvokeOnCompleteListener and never
            // reaches here, so a completion already delivered is not followed by a second, failed
            // one.
            safelyInvokeOnCompleteListener(false, null, e);
        }
        return null;
    }

    private <T> void safelyInvokeOnCompleteListener(boolean isSuccessful, T result, Exception exception)
    {
        try
        {
            _onCompleteListener.onComplete(isSuccessful, result, exception);
        }
        catch (Exception e)
        {
            Logger.error(_tag, "safelyInvokeOnCompleteListener: exception caught");
            Refl.LogException(e);
        }
    }
}
