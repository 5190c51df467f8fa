package app.device;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.util.ResourceStrings;
import org.json.JSONObject;

public class ActivationRequest {
    private String url;
    private String clientId;
    private String activationCode;
    private long timestamp;

    /**
     * Reads the config once, so later changes to it are not reflected.
     */
    public ActivationRequest(ActivationConfig config, long timestamp) {
        this.url = config.getUrl();
        this.clientId = config.getClientId();
        this.activationCode = config.getActivationCode();
        this.timestamp = timestamp;
    }

    /**
     * putOpt omits a null client id, code or URL, while the timestamp is always written. Failures
     * are rethrown unchanged.
     */
    public String toJson() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.putOpt(ResourceStrings.get(ParamKeys.s_clientId), this.clientId);
            jObj.putOpt(ResourceStrings.get(ParamKeys.s_activationCode), this.activationCode);
            jObj.putOpt(ResourceStrings.get(ParamKeys.s_url), this.url);
            jObj.putOpt(ResourceStrings.get(ResourceIds.KEY_TIMESTAMP), this.timestamp);
            return jObj.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
