package app.device;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.util.ResourceStrings;
import org.json.JSONObject;

public class SessionRequest extends BaseRequest {
    private ActivationCredentials sessionParams = new ActivationCredentials();
    private String sessionId;
    private String authCodeMac;
    private String token;
    private int iterationCount;

    /**
     * Only the client id goes into the activation data. The authentication code and URL are set to
     * null.
     */
    public SessionRequest(SessionResponse sessionResult, String clientId, String mac, String token, int iterationCount) {
        this.sessionParams.setClientId(clientId);
        this.sessionParams.setAuthenticationCode(null);
        this.sessionParams.setUrl(null);
        this.sessionId = sessionResult.getSessionId();
        this.authCodeMac = mac;
        this.token = token;
        this.iterationCount = iterationCount;
    }

    @Override
    public String getSecondaryValue() {
        // putOpt drops null values, so a null session id, MAC or token is omitted, while the
        // iteration count is always written. Activation data is nested as an object, not a string.
        try {
            JSONObject jObj = new JSONObject();
            jObj.putOpt(ResourceStrings.get(ParamKeys.s_sessionId), this.sessionId);
            jObj.putOpt(ResourceStrings.get(ParamKeys.s_authenticationCodeMac), this.authCodeMac);
            jObj.putOpt(ResourceStrings.get(ResourceIds.KEY_REQUEST_TOKEN), this.token);
            jObj.putOpt(ResourceStrings.get(ParamKeys.s_iterationCount), this.iterationCount);
            String json = this.sessionParams.toJson();
            JSONObject jAct = new JSONObject(json);
            jObj.putOpt(ResourceStrings.get(ResourceIds.KEY_ACTIVATION_DATA), jAct);
            return jObj.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getPrimaryValue() {
        return ResourceStrings.get(ResourceIds.SESSION_REQUEST_NAME);
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
