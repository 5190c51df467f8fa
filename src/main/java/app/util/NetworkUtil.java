package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class NetworkUtil {
    /**
     * True when the text is JSON that Gson maps to the class.
     */
    public static boolean isValidJson(String json, Class<?> type) {
        try {
            return json != null && new Gson().fromJson(json, type) != null;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Stamp stored with an encrypted record, so two encryptions of the same record differ.
     */
    public static long getStamp() {
        return System.currentTimeMillis();
    }
}
