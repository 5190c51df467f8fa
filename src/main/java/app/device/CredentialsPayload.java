package app.device;

import app.config.ResourceIds;
import app.util.ResourceStrings;
import org.json.JSONObject;

public class CredentialsPayload {
    private String clientId;
    private String authCode;
    private String type;

    public CredentialsPayload(String clientId, String authenticationCode, String type) {
        this.type = type;
        this.clientId = clientId;
        this.authCode = authenticationCode;
    }

    /**
     * Keys come from resource strings. putOpt skips null values, so the output may lack the client
     * id or the code. Failures are rethrown unchanged.
     */
    public String toJson() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.putOpt(ResourceStrings.get(ResourceIds.KEY_CLIENT_ID), this.clientId);
            jObj.putOpt(ResourceStrings.get(ResourceIds.KEY_AUTHENTICATION_CODE), this.authCode);
            jObj.putOpt(ResourceStrings.get(ResourceIds.KEY_TYPE), this.type);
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
