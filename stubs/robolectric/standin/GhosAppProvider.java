package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GHOS app, another program on the phone: its shared storage provider stores
 * the JSON that games insert under a key, and answers a query for a key with it.
 */
public class GhosAppProvider extends ContentProvider {
    private final Map<String, String> stored = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (stored.containsKey(projection[0])) {
            cursor.newRow().add(stored.get(projection[0]));
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        for (String key : values.keySet()) {
            stored.put(key, values.getAsString(key));
        }
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return "application/json";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
