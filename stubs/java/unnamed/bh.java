package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Stand-in for a remote config container (R8 name bh): the values it holds; d() starts a builder. */
public final class bh {
    final Map<String, String> values;

    bh(Map<String, String> values) {
        this.values = values;
    }

    public static ah d() {
        return new ah();
    }

    static bh of(JSONObject json) throws JSONException {
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return new bh(values);
    }
}
