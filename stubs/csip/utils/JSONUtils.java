/*
 * Stand-in for the CSIP client's JSON helpers (csip.utils), which no registry serves.
 */
package csip.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JSONUtils {

    /** Each element of the array by its "name". */
    public static Map<String, JSONObject> preprocess(JSONArray array) throws JSONException {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject element = array.getJSONObject(i);
            map.put(element.getString("name"), element);
        }
        return map;
    }
}
