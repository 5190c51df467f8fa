package app.device;

import app.config.ParamKeys;
import app.util.ResourceStrings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server reply carrying the server's clock (seconds).
 */
public class ServerTimeResponse {
    private final JSONObject json;

    @lombok.SneakyThrows
    public ServerTimeResponse(String data) {
        this.json = new JSONObject(data);
    }

    public boolean hasServerTime() {
        return json.has(ResourceStrings.get(ParamKeys.s_serverTime));
    }

    public long getServerTime() {
        return json.optLong(ResourceStrings.get(ParamKeys.s_serverTime));
    }
}
