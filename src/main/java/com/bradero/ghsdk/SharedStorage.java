/*
 * Stores and reads JSON text under string keys through one of two backends, chosen when the
 * singleton is built. When Util.isGHOSApp() is true, calls go straight to native BradeRoSdkLib
 * functions. Otherwise they query or insert through a content provider, using the main activity's
 * ContentResolver. Native code enters through the private _FromJNI methods, which forward to
 * instance() and then to the chosen Impl. Util.checkIsGHOSApp must run before the first instance()
 * call, because the backend choice is fixed at construction.
 */
package com.bradero.ghsdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class SharedStorage
{
  public static class GHOSAppImpl implements Impl
  {
    private static final String _tag = "shared-storage-ghos-app-impl-java";

    private GHOSAppImpl()
    {
      // empty
    }

    @Override
    public String getJSONObject(final String jsonKey)
    {
      Logger.debug(_tag, "getJSONObject: called");
      return BradeRoSdkLib.SharedStorageGetJSONObject(jsonKey);
    }

    @Override
    public void setJSONObject(final String jsonKey, final String jsonBlob)
    {
      Logger.debug(_tag, "setJSONObject: called");
      BradeRoSdkLib.SharedStorageSetJSONObject(jsonKey, jsonBlob);
    }
  }

  public static class GameImpl implements Impl
  {
    private static final String _tag = "shared-storage-game-impl-java";

    private GameImpl()
    {
      // empty
    }

    /**
     * Rebuilt on each call; its authority begins with the same id as Util.GHOS_APP_ID.
     */
    private Uri _getURI()
    {
      final Uri.Builder builder = new Uri.Builder();
      builder.scheme("content").authority("com.bradero.gca.provider.GHSDK_PROVIDER").appendPath("sharedStorage");
      return builder.build();
    }

    @Override
    public String getJSONObject(final String jsonKey)
    {
      Logger.debug(_tag, "getJSONObject: called");

      // The key is the sole projection column, with no selection or sort order; a null cursor is
      // not closed by try-with-resources.
      try (final Cursor cursor = Util.getMainActivity().getContentResolver().query(_getURI(),
                                                                                  new String[]{jsonKey},
                                                                                  null,
                                                                                  null,
                                                                                  null))
      {
        // Only the first row is read; a missing key column makes getColumnIndexOrThrow throw,
        // which ends as a logged null.
        if (cursor != null && cursor.moveToNext())
        {
          return cursor.getString(cursor.getColumnIndexOrThrow(jsonKey));
        }
        else
        {
          if (cursor == null)
          {
            // Thrown only to reach the logging catch below; as in the empty case, the method then
            // returns null.
            throw new Exception("content provider response is null");
          }
          
          Logger.error(_tag, "getJSONObject: content provider returned no data for '" + jsonKey + "' key");
        }
      }
      catch (final Exception exception)
      {
        Logger.error(_tag, "getJSONObject: exception caught");
        Logger.error(_tag, exception);
      }

      return null;
    }

    @Override
    public void setJSONObject(final String jsonKey, final String jsonBlob)
    {
      Logger.debug(_tag, "setJSONObject: called");

      try
      {
        // Failures, including a null main activity, are only logged; the Uri that insert returns
        // is ignored.
        final ContentValues values = new ContentValues();
        values.put(jsonKey, jsonBlob);

        Util.getMainActivity().getContentResolver().insert(_getURI(), values);
      }
      catch (final Exception exception)
      {
        Logger.error(_tag, "setJSONObject: exception caught");
        Logger.error(_tag, exception);
      }
    }
  }

  public interface Impl
  {
    String getJSONObject(final String jsonKey);
    void setJSONObject(final String jsonKey, final String jsonBlob);
  }

  // methods called from JNI
  private static String _getJSONObjectFromJNI(final String jsonKey)
  {
    Logger.debug(_tag, "_getJSONObjectFromJNI: called");
    return instance().getJSONObject(jsonKey);
  }

  /**
   * Native code finds these methods by name and signature, so renaming them or changing their
   * parameters breaks the native callers.
   */
  @SuppressWarnings("unused")
  private static void _setJSONObjectFromJNI(final String jsonKey, final String jsonBlob)
  {
    Logger.debug(_tag, "_setJSONObjectFromJNI: called");
    instance().setJSONObject(jsonKey, jsonBlob);
  }
  
  private final static String _tag = "shared-storage-java";

  private static SharedStorage _instance = null;

  private final Impl _impl;

  public SharedStorage()
  {
    // If checkIsGHOSApp has not run yet, _isGHOSApp is still false and GameImpl is picked.
    _impl = Util.isGHOSApp() ? new GHOSAppImpl() : new GameImpl();
  }

  public static SharedStorage instance()
  {
    if (_instance == null)
    {
      _instance = new SharedStorage();
    }

    return _instance;
  }

  public String getJSONObject(final String jsonKey)
  {
    Logger.debug(_tag, "getJSONObject: called");
    return _impl.getJSONObject(jsonKey);
  }

  public void setJSONObject(final String jsonKey, final String jsonBlob)
  {
    Logger.debug(_tag, "setJSONObject: called");
    _impl.setJSONObject(jsonKey, jsonBlob);
  }
}
