/*
 * Reads fields from a push message's key/value map: the transaction value, a JSON object stored
 * under a given key, and the kind of notification. getType checks keys in a fixed order. A
 * transaction key wins over device info, and device info wins over an action key; a map with none
 * of them gives INVALID.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.Config;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.util.Constants;

import java.util.Map;

import org.json.JSONObject;

public class PushPayloadParser implements HttpRequestFactory {

    @Override
    public String getContent(Map<String, String> data) {
        String result;

        result = data.get(Constants.TRANSACTION_KEY);

        return result;
    }

    @Override
    public Config getConfig(Context context, Map<String, String> data, String key) {
        // A missing key or malformed JSON is caught and logged, and the Config is returned exactly
        // as it was constructed.
        String offlineInfo = data.get(key);
        Config result = new Config();

        try {

            JSONObject json = new JSONObject(offlineInfo);
            // Set Default value
            String defaultValue = json.optString(context.getString(R.string.wg117), Constants.DEFAULT_VALUE);
            result.setDefaultValue(defaultValue);

            // Absent JSON fields fall back to Constants.DEFAULT_VALUE rather than raising an
            // error.
            String value = json.optString(context.getString(R.string.wg118), Constants.DEFAULT_VALUE);
            result.setValue(value);

        } catch (Exception ex) {
            ErrorReporter.logError("JSON not valid", ex);
        }

        return result;
    }

    @Override
    public NotificationType getType(Context context, Map<String, String> data) {
        NotificationType result = NotificationType.INVALID;

        if (data.containsKey(Constants.TRANSACTION_KEY)) {
            result = NotificationType.TRANSACTION;
        } else if (data.containsKey(Constants.DEVICE_INFO_KEY)) {
            Config deviceData = getConfig(context, data, Constants.DEVICE_INFO_KEY);
            // Device info is classified by its default value. A value matching neither
            // notification type leaves the result INVALID.
            if (deviceData.getDefaultValue().equals(Constants.DEVICE_NOTIFICATION_TYPE))
                result = NotificationType.DEVICE_NOTIFICATION;
            else if (deviceData.getDefaultValue().equals(Constants.TOKEN_NOTIFICATION_TYPE))
                result = NotificationType.TOKEN_NOTIFICATION;
        } else if (data.containsKey(Constants.ACTION_KEY)) {
            String action = data.getOrDefault(Constants.ACTION_KEY, Constants.DEFAULT_VALUE);

            // Action names are compared without regard to case. An action matching neither
            // branding nor config stays INVALID.
            if (action.equalsIgnoreCase(Constants.BRANDING_ACTION)) {
                result = NotificationType.BRANDING_NOTIFICATION;
            } else if (action.equalsIgnoreCase(Constants.CONFIG_ACTION)) {
                result = NotificationType.CONFIG_NOTIFICATION;
            }
        }
        return result;
    }
}
