package app.device;

import org.json.JSONObject;

/**
 * Request envelope: the body (secondary value, JSON) under the request's name (primary value).
 */
public abstract class BaseRequest {
    public abstract String getSecondaryValue();

    public abstract String getPrimaryValue();

    public String toJson() {
        try {
            return new JSONObject().put(getPrimaryValue(), new JSONObject(getSecondaryValue())).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
