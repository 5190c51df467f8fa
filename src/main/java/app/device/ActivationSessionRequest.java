package app.device;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.util.ResourceStrings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session request sent once an activation response arrived: its token and activation id.
 */
public class ActivationSessionRequest extends BaseRequest {
    private final String token;
    private final String activationId;

    public ActivationSessionRequest(ActivationResponse response) {
        this.token = response.getToken();
        this.activationId = response.getActivationId();
    }

    @Override
    public String getSecondaryValue() {
        try {
            JSONObject json = new JSONObject();
            json.putOpt(ResourceStrings.get(ResourceIds.KEY_REQUEST_TOKEN), token);
            json.putOpt(ResourceStrings.get(ParamKeys.s_activationId), activationId);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getPrimaryValue() {
        return ResourceStrings.get(ResourceIds.SESSION_REQUEST_NAME);
    }
}
