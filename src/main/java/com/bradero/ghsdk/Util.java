/*
 * Gathers static helpers for the SDK's Java side: shared process state, device, locale and app
 * details, Base64 decoding, stream reading and a synchronous HTTP client. setMainActivity and
 * checkIsGHOSApp fill static fields that later getters and SharedStorage read. Until they run, the
 * activity-based getters return empty strings and isGHOSApp() is false. sendHttpRequest maps an
 * int method code, configures an instrumented HttpURLConnection and writes the body for POST and
 * PUT. It then reads the reply through readConnectionData and readStreamData into an HttpResponse.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Util
{
  public final static String GHOS_APP_ID = "com.bradero.gca";
  
  public static void checkIsGHOSApp(final Context context)
  {
    // Exact package name match; SharedStorage reads this result when choosing its backend, so this
    // must run before the first SharedStorage.instance() call.
    _isGHOSApp = context.getPackageName().equals(GHOS_APP_ID);

    if (_isGHOSApp)
    {
      EarlyLogger.debug(_tag, "checkIsGHOSApp: this app is the GHOS app");
    }
  }

  public static String convertStreamToString(final InputStream is)
  {
    final Scanner scanner = new Scanner(is);
    // \A matches only at the start of input, so one token spans the whole stream, and an empty
    // stream gives an empty string. Closing the scanner also closes the stream.
    scanner.useDelimiter("\\A");
    
    final String sRet = scanner.hasNext() ? scanner.next() : "";
    scanner.close();
    
    return sRet;
  }

  public static String decodeBase64(final String encodedValue)
  {
    try
    {
      final int len = encodedValue.length();
      // Any character outside the alphabet, including whitespace or line breaks, returns an empty
      // string before decoding: "YQ==" decodes to "a", but "YQ ==" stops at position 2.
      for (int i = 0; i < len; i++)
      {
        char c = encodedValue.charAt(i);
        if (_base64Alphabet.indexOf(c) == -1)
        {
          Logger.error(_tag, "decodeBase64: invalid character '" + c + "' character found at position " + i);
          return "";
        }
      }

      byte[] byteArray = Base64.decode(encodedValue, Base64.DEFAULT);
      ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);

      // The decoder reports malformed UTF-8 by throwing, so invalid bytes also end as an empty
      // result.
      return Charset.forName("UTF-8").newDecoder().decode(byteBuffer).toString();
    }
    catch (Exception exception)
    {
      Logger.error(_tag, "decodeBase64: exception caught");
      Logger.error(_tag, exception);
    }

    return "";
  }

  static public String getAdId()
  {
    return Platform.getAdId();
  }

  static public String getAppId()
  {
    return _mainActivity != null ?
           _mainActivity.getApplicationContext().getPackageName() : "";
  }

  static public String getAppSetId()
  {
    return Platform.getAppSetId();
  }

  static public String getAppVersion()
  {
    try
    {
      if (_mainActivity != null)
      {
        final PackageInfo pinfo = _mainActivity.getApplicationContext().getPackageManager()
            .getPackageInfo(_mainActivity.getApplicationContext().getPackageName(), 0);
        if (pinfo != null)
        {
          // Returns the integer versionCode as text; a missing activity or an unknown package
          // gives an empty string.
          return String.valueOf(pinfo.versionCode);
        }
      }
    }
    catch (final PackageManager.NameNotFoundException ignore)
    {
      // empty
    }

    return "";
  }

  public static String getCurrentCountryCode()
  {
    return Locale.getDefault().getCountry().toLowerCase();
  }
  
  public static String getCurrentCurrency()
  {
    // Needs a default locale with a supported country; otherwise Currency.getInstance throws to
    // the caller.
    return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
  }
  
  public static String getCurrentLanguageCode()
  {
    return Locale.getDefault().getLanguage().toLowerCase();
  }

  static public String getDeviceBrand()
  {
    return Build.BRAND;
  }

  static public String getDeviceId()
  {
    return _mainActivity != null ?
        Settings.Secure.getString(_mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID) : "";
  }

  static public String getDeviceModel()
  {
    return Build.MODEL;
  }

  static public String getBradeRoSdkVersion()
  {
    return "5.3.0";
  }

  public static Activity getMainActivity()
  {
    return _mainActivity;
  }

  static public String getOsVersion()
  {
    return String.valueOf(Build.VERSION.RELEASE);
  }

  static public String getPlatform()
  {
    return Platform.getPlatform();
  }

  public static boolean isGHOSApp()
  {
    return _isGHOSApp;
  }

  /**
   * getInputStream throws for error statuses, so the body is then read from getErrorStream. If
   * that stream is null too, readStreamData fails inside and null is returned.
   */
  public static byte[] readConnectionData(final java.net.HttpURLConnection connection)
  {
    try
    {
      return readStreamData(connection.getInputStream());
    }
    catch (final Exception e)
    {
      // connection.getInputStream() can fail for 4xx/5xx responses
      try
      {
        return readStreamData(connection.getErrorStream());
      }
      catch (final Exception ignore)
      {
        return null;
      }
    }
  }

  public static byte[] readStreamData(final java.io.InputStream inputStream)
  {
    try
    {
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      // Copies in 16 KiB chunks until read returns -1. The stream stays open, and any read error
      // drops the partial data and returns null.
      final byte[] buf = new byte[1024 * 16];
      int i;

      while ((i = inputStream.read(buf, 0, buf.length)) != -1)
      {
        byteArrayOutputStream.write(buf, 0, i);
      }

      byteArrayOutputStream.flush();
      final byte[] responseBuffer = byteArrayOutputStream.toByteArray();

      return responseBuffer;
    }
    catch (Exception ignore)
    {
      return null;
    }
  }

  static public HttpResponse sendHttpRequest(final String url,
                                             final String data,
                                             final int method,
                                             final String extraHeadersJson,
                                             final long connectTimeoutMilliSeconds)
  {
    // Codes outside 1 to 4 become Unknown and return null before any connection is made; the name
    // only labels log lines.
    final Types.HTTPMethod httpMethod = Types.HTTPMethod.fromInt(method);
    final String httpMethodName;

    switch (httpMethod)
    {
      case Get:
        httpMethodName = "HTTP GET request";
        break;
      case Head:
        httpMethodName = "HTTP HEAD request";
        break;
      case Post:
        httpMethodName = "HTTP POST request";
        break;
      case Put:
        httpMethodName = "HTTP PUT request";
        break;
      default:
        return null;
    }

    final long requestId;

    synchronized (_mutex)
    {
      // Each call gets a distinct id, counting up from 0, which pairs its request and response log
      // lines.
      requestId = _count++;
    }

    int responseCode = 0;

    try
    {
      final HttpURLConnection connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(
                                           (new URL(url)).openConnection());
      // A negative value keeps the default; zero means no connect timeout to HttpURLConnection.
      if (connectTimeoutMilliSeconds >= 0)
      {
        connection.setConnectTimeout((int)connectTimeoutMilliSeconds);
      }

      if (httpMethod == Types.HTTPMethod.Post || httpMethod == Types.HTTPMethod.Put)
      {
        // Set before the extra headers, so a header of the same name in extraHeadersJson replaces
        // these.
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
      }

      // extraHeadersJson must be non-null and a flat object such as {"X-Key":"v"}. Invalid JSON is
      // logged and the request proceeds with the headers set so far.
      if (!extraHeadersJson.isEmpty())
      {
        try
        {
          final JSONObject headerList = new JSONObject(extraHeadersJson);

          for (final Iterator<String> headerIter = headerList.keys(); headerIter.hasNext();)
          {
            final String headerKey = headerIter.next();
            connection.setRequestProperty(headerKey, headerList.getString(headerKey));
          }
        }
        catch (final JSONException ex)
        {
          Logger.error("http-request", ex);
        }
      }
      
      switch (httpMethod)
      {
        // HEAD sets its method, then falls through to share GET's logging; GET relies on the
        // default method.
        case Head:
          connection.setRequestMethod("HEAD");
        case Get:
        {
          Logger.info("http-request", (httpMethodName + " (" + requestId + "): " + url));
          break;
        }
        case Post:
        case Put:
        {
          Logger.info("http-request", (httpMethodName + " (" + requestId + "): " + "url=" + url + ", data=" + data));

          // Output and the method must be set before connect(); data must be non-null and is sent
          // as UTF-8.
          connection.setDoOutput(true);
          connection.setRequestMethod(httpMethod == Types.HTTPMethod.Post ? "POST" : "PUT");
          connection.connect();

          final DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
          outputStream.write(data.getBytes("UTF-8"));
          outputStream.flush();
          outputStream.close();
          break;
        }
        default:
        {
          break;
        }
      }

      // For GET and HEAD this call makes the connection, since those branches never call connect()
      // explicitly.
      responseCode = connection.getResponseCode();

      // Get the HTTP response data
      final String logMessagePrefix = httpMethodName + " (" + requestId +") sent correctly (status=" + responseCode + ", response=";
      final byte[] responseData = Util.readConnectionData(connection);

      if (responseData != null)
      {
        final String contentType = connection.getContentType();

        // Bodies whose content type mentions text or json are logged as UTF-8 text; others go
        // through Logger.binaryToString.
        if (contentType != null && (contentType.contains("text") || contentType.contains("json")))
        {
          Logger.debug("http-request", logMessagePrefix + new String(responseData , "UTF-8") + ")");
        }
        else
        {
          Logger.debug("http-request", logMessagePrefix + Logger.binaryToString(responseData) + ")");
        }
      }
      else
      {
        Logger.debug("http-request", logMessagePrefix + ")");
      }

      return new HttpResponse(responseCode, connection.getHeaderFields(), responseData);
    }
    catch (final Exception exception)
    {
      Logger.error("http-request", httpMethodName +  " error (" + requestId + "): " + exception.getMessage());
      // responseCode stays 0 when the failure came before the status was read.
      return new HttpResponse(responseCode, null, null);
    }
  }
  
  public static void setMainActivity(final Activity mainActivity)
  {
    _mainActivity = mainActivity;
  }

  private static final String _tag = "util-java";
  /**
   * Standard Base64 characters plus '=', used for the character check in decodeBase64.
   */
  private final static String _base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

  /**
   * Null until setMainActivity runs; SharedStorage's provider path and the activity-based getters
   * read it.
   */
  private static Activity _mainActivity;
  private static boolean _isGHOSApp;
  private static final Object _mutex = new Object();
  /**
   * Read and incremented only under _mutex.
   */
  private static long _count = 0;
}
