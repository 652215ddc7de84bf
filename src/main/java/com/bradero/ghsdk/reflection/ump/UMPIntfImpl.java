/*
 * Receives UMP listener callbacks through a dynamic proxy and turns each into a result code for an
 * IOnCompleteListener. invoke dispatches by method name to the consent-info success, consent-info
 * failure and form-dismissed handlers, and forwards every other method to Refl.invokeObjectMethod.
 * The nested FormError wrapper reads failures from the UMP FormError object and maps its error
 * code to a ResultCode. Malformed arguments or reflection errors become ResultCode.Unknown.
 */
package com.bradero.ghsdk.reflection.ump;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.StringUtils;

public class UMPIntfImpl implements InvocationHandler
{
    public static class FormError
    {
        private final int _code;
        private final String _message;

        /**
         * Reads getErrorCode and getMessage by reflection. A null error code fails on the unboxing
         * int cast, and each exception propagates to the calling handler's catch, which reports
         * Unknown.
         */
        public FormError(Object formError) throws ReflException, InvocationTargetException, IllegalAccessException
        {
            var cls = Refl.getClass("com.google.android.ump.FormError");
            _code = (int)Refl.getMethod(cls, "getErrorCode").invoke(formError);
            _message = (String)Refl.getMethod(cls, "getMessage").invoke(formError);
        }

        public Types.ResultCode toResultCode()
        {
            // Code 2 maps to NetworkError, and every other code, for example 1 or 3, maps to
            // ConsentDialogError.
            if(_code != 2)
            {
                return Types.ResultCode.ConsentDialogError;
            }
            else
            {
                return Types.ResultCode.NetworkError;
            }
        }

        @Override
        public String toString()
        {
            var sb = new StringBuilder();
            sb.append("code: '");
            sb.append(_code);
            sb.append("', message: '");
            // For code 3 the text starts code: '3', message: ' and StringUtils.appendQuoted
            // appends the message.
            return StringUtils.appendQuoted(_message, "'", sb);
        }
    }

    private static final String _tag = "ump-intf-impl";
    private final IOnCompleteListener _onCompleteListener;

    public UMPIntfImpl(IOnCompleteListener listener)
    {
        _onCompleteListener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String methodName = method.getName();
        Logger.debug(_tag, "invoke: dispatching " + methodName);
        switch (methodName)
        {
            case "onConsentInfoUpdateSuccess":
                return invokeOnConsentInfoUpdateSuccess(args);

            case "onConsentInfoUpdateFailure":
                return invokeOnConsentInfoUpdateFailure(args);

            case "onConsentFormDismissed":
                return invokeOnConsentFormDismissed(args);

            default:
                return Refl.invokeObjectMethod(proxy, method, args);
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    private Object invokeOnConsentInfoUpdateSuccess(Object[] args)
    {
        Logger.debug(_tag, "invokeOnConsentInfoUpdateSuccess: called");

        try
        {
            // The success listener method has no parameters, and a proxy passes null rather than
            // an empty array for such calls, so any non-null args is rejected.
            if (args != null)
            {
                Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }
            _onCompleteListener.onCompleted(Types.ResultCode.Success);
        }
        catch (Exception e)
        {
            Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: exception caught");
            Refl.LogException(e);
            _onCompleteListener.onCompleted(Types.ResultCode.Unknown);
        }
        return null;
    }

    private Object invokeOnConsentInfoUpdateFailure(Object[] args)
    {
        Logger.debug(_tag, "invokeOnConsentInfoUpdateFailure: called");

        try
        {
            var cls = Refl.getClass("com.google.android.ump.FormError");
            // Exactly one FormError argument is required; anything else is reported as Unknown
            // rather than as a form error.
            if (args == null || args.length != 1 || !cls.isInstance(args[0]))
            {
                Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            var formError = new FormError(args[0]);
            Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: " + formError);
            _onCompleteListener.onCompleted(formError.toResultCode());
        }
        catch (Exception e)
        {
            Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: exception caught");
            Refl.LogException(e);
            _onCompleteListener.onCompleted(Types.ResultCode.Unknown);
        }
        return null;
    }

    private Object invokeOnConsentFormDismissed(Object[] args)
    {
        Logger.debug(_tag, "invokeOnConsentFormDismissed: called");

        try
        {
            var cls = Refl.getClass("com.google.android.ump.FormError");
            // && binds tighter than ||, so a single null argument passes this check, while a
            // non-null one must be a FormError.
            if (args == null || args.length != 1 || args[0] != null && !cls.isInstance(args[0]))
            {
                Logger.error(_tag, "invokeOnConsentFormDismissed: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            if (args[0] != null)
            {
                var formError = new FormError(args[0]);
                Logger.error(_tag, "invokeOnConsentFormDismissed: " + formError);
                _onCompleteListener.onCompleted(formError.toResultCode());
            }
            else
            {
                // A null FormError means the form closed without error, which counts as Success.
                _onCompleteListener.onCompleted(Types.ResultCode.Success);
            }
        }
        catch (Exception e)
        {
            Logger.error(_tag, "invokeOnConsentFormDismissed: exception caught");
            Refl.LogException(e);
            _onCompleteListener.onCompleted(Types.ResultCode.Unknown);
        }
        return null;
    }

    /**
     * Implemented by the callback object UMP passes in; it receives the result code of each
     * proxied callback.
     */
    public interface IOnCompleteListener
    {
        void onCompleted(Types.ResultCode resultCode);
    }
}
