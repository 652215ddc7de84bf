/*
 * Serves one content URI, AUTHORITY plus "sharedStorage", through which callers save and read JSON
 * strings by key in SharedStorage. onCreate loads the native library, initializes Platform and
 * registers activity lifecycle callbacks, and returns whether Util.isGHOSApp() holds. getType,
 * insert and query each pass through checkRequest first. Any failure in them is logged and turned
 * into a null result rather than thrown. delete and update do nothing and report zero rows.
 */
package com.bradero.ghsdk;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Iterator;

import unnamed.StringUtils;

/**
 * This class defines a content provider for the GHOS SDK.
 * Its instantiation, lifecycle, and life span are controlled by the Android system itself.
 * If it crashes or anything breaks while the SDK is running inside GHOS apps, this thing won't be able to take any action during runtime: the app will simply terminate.
 */
public class BradeRoSDKProvider extends ContentProvider {

    private static final String _tag = "bradero-sdk-provider";
    public static final String SHARED_STORAGE_PATH = "sharedStorage";
    public static final String AUTHORITY = "com.bradero.gca.provider.GHSDK_PROVIDER";
    /**
     * match() returns NO_MATCH (-1) for any URI not registered in the static block, so
     * checkRequest rejects it.
     */
    private static final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private final static int SHARED_STORAGE_CODE = 1;

    static {
        // Only the exact path matches, so "sharedStorage/foo" or another authority gets NO_MATCH
        // and is refused.
        _uriMatcher.addURI(AUTHORITY, SHARED_STORAGE_PATH, SHARED_STORAGE_CODE);
    }

    /**
     * Checks run in this order and the first failure throws with the method name as prefix, e.g.
     * "insert: native lib not loaded"; every caller catches it and returns null.
     */
    private void checkRequest(String method, Uri uri) throws Exception {
        if (!Util.isGHOSApp()) {
            throw new Exception(StringUtils.concat(method, ": not supported"));
        }

        // The flag is set by BradeRoSdkLib.initialize() from onCreate, so if both load attempts
        // failed there, every request is refused here.
        if (!BradeRoSdkLib.isNativeLibLoaded()) {
            throw new Exception(StringUtils.concat(method, ": native lib not loaded"));
        }

        int match = _uriMatcher.match(uri);
        if (match != SHARED_STORAGE_CODE) {
            throw new Exception(StringUtils.concat(method, ": wrong URI"));
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Deletion is not offered; returning 0 reports that no rows were affected.
        EarlyLogger.debug(_tag, "delete: not supported");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        EarlyLogger.debug(_tag, "getType: called");
        try {
            checkRequest("getType", uri);
            // The same type is reported for any accepted URI, and only once checkRequest has
            // passed.
            return "application/json";
        } catch (Exception e) {
            EarlyLogger.error(_tag, "getType: exception caught");
            EarlyLogger.error(_tag, e);
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        EarlyLogger.debug(_tag, "insert: called");
        // Expects exactly one pair, e.g. {"settings": "{\"a\":1}"}, which becomes
        // setJSONObject("settings", "{\"a\":1}"); the request URI itself is returned on success,
        // null on any failure.
        try {
            checkRequest("insert", uri);

            if (contentValues == null) {
                throw new Exception("content values cannot be null");
            }

            int size = contentValues.size();
            if (size != 1) {
                throw new Exception("content values must include only one key-value pair");
            }

            Iterator<String> iterator = contentValues.keySet().iterator();
            String key = iterator.next();
            if (key == null) {
                throw new Exception("content values' key cannot be null");
            }
            if (key.isEmpty()) {
                throw new Exception("content values' key cannot be an empty string");
            }
            EarlyLogger.debug(_tag, "insert: key = " + key);

            // getAsString converts a non-string value to its string form, and a null value comes
            // back as null, which is passed on unchanged.
            String jsonStr = contentValues.getAsString(key);
            EarlyLogger.debug(_tag, "insert: jsonStr = " + jsonStr);

            SharedStorage ss = SharedStorage.instance();
            ss.setJSONObject(key, jsonStr);

            return uri;
        } catch (Exception e) {
            EarlyLogger.error(_tag, "insert: exception caught");
            EarlyLogger.error(_tag, e);
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        EarlyLogger.debug(_tag, "onCreate: called");

        Context context = getContext();

        // Use the application context if possible.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }

        // Runs before the native library is loaded; the return value of onCreate is read from
        // Util.isGHOSApp() at the end.
        Util.checkIsGHOSApp(context);

        // The library is loaded whatever the app check found; checkRequest tests both conditions
        // separately on every request.
        BradeRoSdkLib.initialize(context);
        Platform.initialize(context);

        // Callbacks are registered only when the context is an Application, so a plain context
        // skips them.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
        }

        return Util.isGHOSApp();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        EarlyLogger.debug(_tag, "query: called");
        // Only projection is used as input; selection, its arguments and sortOrder are ignored.
        // The single column name is the storage key.
        try {
            checkRequest("query", uri);

            if (projection == null) {
                throw new Exception("query projection cannot be null");
            }

            int size = projection.length;
            if (size != 1) {
                throw new Exception("query projection must include only one column");
            }

            String column = projection[0];
            if (column == null) {
                throw new Exception("query projection's column cannot be null");
            }
            if (column.isEmpty()) {
                throw new Exception("query projection's column cannot be an empty string");
            }

            String key = projection[0];

            // The cursor has one column named after the key, e.g. projection {"settings"} gives
            // column "settings".
            MatrixCursor cursor = new MatrixCursor(new String[]{key});

            SharedStorage ss = SharedStorage.instance();
            String jsonStr = ss.getJSONObject(key);
            if (jsonStr != null) {
                EarlyLogger.debug(_tag, "query: jsonStr = " + jsonStr);
                // At most one row is ever added, holding the stored JSON string.
                cursor.newRow().add(jsonStr);
            } else {
                EarlyLogger.debug(_tag, "query: jsonStr is null");
            }

            // A missing key yields an empty cursor, not null; null is kept for rejected requests.
            return cursor;
        } catch (Exception e) {
            EarlyLogger.error(_tag, "query: exception caught");
            EarlyLogger.error(_tag, e);
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // Updates are not offered; callers must use insert to overwrite a key.
        EarlyLogger.debug(_tag, "update: not supported");
        return 0;
    }
}
