package com.bradero.ghsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds an HTTP status code, body bytes and headers flattened to one string per name, with
 * multiple values joined by commas; _getHeadersJSON() turns those headers into JSON text.
 */
class HttpResponse {

    private int _code;
    private Map<String, String> _headers;
    private byte[] _data;

    public HttpResponse(int code, Map<String, List<String>> headers, byte[] data) {
        _code = code;
        // Stays null when no header map is given, and _getHeadersJSON() then returns "".
        _headers = null;
        _data = data;

        if (headers != null) {
            _headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();

                // The null key corresponds to the HTTP status line, skip it.
                if (key == null) {
                    continue;
                }

                List<String> value = entry.getValue();
                // For example, values ["a=1", "b=2"] are stored as "a=1,b=2".
                String valueStr = TextUtils.join(",", value);
                _headers.put(key, valueStr);
            }
        }
    }

    public String _getHeadersJSON() {
        if (_headers == null) {
            return "";
        }

        try {
            JSONObject headersJSON = new JSONObject(_headers);
            return headersJSON.toString();
        } catch (Exception e) {
            Logger.error("http-response", e);
            // Returns the same "" as for missing headers, so callers cannot tell the two cases
            // apart.
            return "";
        }
    }
}
