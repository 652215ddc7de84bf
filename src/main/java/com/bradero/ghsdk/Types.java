/*
 * Defines value types shared by the SDK's Java side: completion and purchase callback interfaces,
 * and enums whose int codes cross the native boundary. Each enum stores an explicit code, exposes
 * it with toInt() and maps back with fromInt(). fromInt() scans values() and returns a fallback
 * constant when no code matches. JNIListener turns an IListener completion into a native call that
 * carries its two stored handles plus the event and result codes as ints.
 */
package com.bradero.ghsdk;

public class Types
{
  public interface IListener
  {
    void onCompleted(final ResultCode resultCode, final String error);
  }

  @SuppressWarnings("unused")
  public interface InAppPurchaseEventCallback
  {
    void onPurchaseStarted(final String sku, final double price, final String currency);
    void onPurchaseSucceeded(final String sku, final double price, final String currency, final String transactionId);
    void onPurchaseFailed(final String sku, final double price, final String currency, final int responseCode);
    void onPurchaseProductRestored(final String sku, final double price, final String currency, final String transactionId);
    void onPurchaseRestoreFailed(final int responseCode);
    void onPurchaseRestoreCompleted();
  }

  /**
   * These codes are what Util.sendHttpRequest takes as its method argument; Unknown, or any
   * unmatched code, makes it return null without sending.
   */
  public enum HTTPMethod
  {
    Unknown(0),
    Post(1),
    Get(2),
    Head(3),
    Put(4);

    /**
     * Linear scan over values(): fromInt(4) returns Put, and fromInt(7) returns Unknown.
     */
    public static HTTPMethod fromInt(final int val)
    {
      for (final HTTPMethod item : values())
      {
        if (item.toInt() == val)
        {
          return item;
        }
      }
      
      return Unknown;
    }

    private HTTPMethod(final int val)
    {
      _value = val;
    }

    public int toInt()
    {
      return _value;
    }

    private final int _value;
  }

  public enum JNIEventType
  {
    Unknown(0),
    RC_Initialized(1),
    RC_FetchedAndActivated(2),
    UMP_ConsentFlowFinished(3),
    UMP_PrivacyOptionsFormDismissed(4);

    public static JNIEventType fromInt(final int val)
    {
      for (final JNIEventType item : values())
      {
        if (item.toInt() == val)
        {
          return item;
        }
      }
      
      return Unknown;
    }

    private JNIEventType(final int val)
    {
      _value = val;
    }

    public int toInt()
    {
      return _value;
    }

    private final int _value;
  }

  /**
   * Codes rise from None (0) to All (6); here the fallback is None, so an unmatched code maps to
   * the lowest level.
   */
  public enum LogLevel
  {
    None(0),
    Fatal(1),
    Error(2),
    Warn(3),
    Info(4),
    Debug(5),
    All(6);

    public static LogLevel fromInt(final int val)
    {
      for (final LogLevel item : values())
      {
        if (item.toInt() == val)
        {
          return item;
        }
      }
      
      return None;
    }

    private LogLevel(final int val)
    {
      _value = val;
    }

    public int toInt()
    {
      return _value;
    }

    private final int _value;
  }

  /**
   * The fallback kUnknown is -1, so 0 is a real state here, kNotReachable.
   */
  public enum NetworkStatus
  {
    kUnknown(-1),
    kNotReachable(0),
    kReachableViaWiFi(1),
    kReachableViaWWAN(2);

    public static NetworkStatus fromInt(final int val)
    {
      for (final NetworkStatus item : values())
      {
        if (item.toInt() == val)
        {
          return item;
        }
      }

      return kUnknown;
    }

    private NetworkStatus(final int val)
    {
      _value = val;
    }

    public int toInt()
    {
      return _value;
    }

    private final int _value;
  }

  /**
   * Success is 1, not 0; 0 and any unmatched code both map to Unknown.
   */
  public enum ResultCode
  {
    Unknown(0),
    Success(1),
    NotInitialized(2),
    NetworkError(3),
    AlreadyDisplayed(4),
    PromotionNotAvailable(5),
    ProductNotAvailable(6),
    AdsDisabled(7),
    PlacementNotAvailable(8),
    CapReached(9),
    NotLoadedYet(10),
    NoFill(11),
    ConsentDialogError(12);

    public static ResultCode fromInt(final int val)
    {
      for (final ResultCode item : values())
      {
        if (item.toInt() == val)
        {
          return item;
        }
      }

      return Unknown;
    }

    private ResultCode(final int val)
    {
      _value = val;
    }

    public int toInt()
    {
      return _value;
    }

    private final int _value;
  }
  
  /**
   * The two longs come from native code and are handed back unchanged; Java never reads them.
   */
  public static class JNIListener implements IListener
  {
    public JNIListener(final long callback, final long callbackData, final JNIEventType jniEventType)
    {
      _callback = callback;
      _callbackData = callbackData;
      _jniEventType = jniEventType;
    }

    @Override
    public void onCompleted(final ResultCode resultCode, final String error)
    {
      // Enums are flattened to their int codes here, so changing any code above changes what the
      // native side receives.
      BradeRoSdkLib.JNIOnCompleted(_callback, _callbackData, _jniEventType.toInt(), resultCode.toInt(), error);
    }

    private final long _callback;
    private final long _callbackData;
    /**
     * Fixed at construction, so one listener always reports the same event type.
     */
    private final JNIEventType _jniEventType;
  }
}
