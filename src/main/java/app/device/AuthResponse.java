package app.device;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.util.ResourceStrings;
import org.json.JSONObject;

public class AuthResponse extends ResponseBase {
    private String authUrlValue;
    private String region;
    private String token;
    private long expiresAt;

    public AuthResponse(String authenticationResponse) {
        // UNSET_VALUE is also the optLong default, so a missing expiry keeps isValid false.
        this.expiresAt = ResponseBase.UNSET_VALUE;
        this.parse(authenticationResponse);
    }

    public String getAuthUrl() {
        return this.authUrlValue;
    }

    public String getRegion() {
        return this.region;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Boxes the primitive, so the result is never null.
     */
    public Long getExpiresAt() {
        return this.expiresAt;
    }

    /**
     * Needs a non-empty token, region and URL, and an expiry other than UNSET_VALUE.
     */
    public boolean isValid() {
        if (this.token != null && !this.token.isEmpty()) {
            if (this.expiresAt == ResponseBase.UNSET_VALUE) {
                return false;
            } else if (this.region != null && !this.region.isEmpty()) {
                return this.authUrlValue != null && !this.authUrlValue.isEmpty();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * optString turns absent keys into empty strings. Malformed JSON is rethrown unchanged, out of
     * the constructor.
     */
    public void parse(String authenticationResponse) {
        try {
            JSONObject obj = new JSONObject(authenticationResponse);
            obj.optString(ResourceStrings.get(ParamKeys.s_status));
            this.token = obj.optString(ResourceStrings.get(ResourceIds.KEY_AUTH_TOKEN));
            this.expiresAt = obj.optLong(ResourceStrings.get(ResourceIds.KEY_EXPIRES_AT), ResponseBase.UNSET_VALUE);
            this.region = obj.optString(ResourceStrings.get(ParamKeys.s_region));
            this.authUrlValue = obj.optString(ResourceStrings.get(ParamKeys.s_authenticationUrl));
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
