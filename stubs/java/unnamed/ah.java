package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the remote config container's builder (R8 name ah): a = the values as JSON. */
public final class ah {
    public JSONObject a = new JSONObject();

    public bh a() throws JSONException {
        return bh.of(a);
    }
}
