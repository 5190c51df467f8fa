/*
 * Builds the user-facing text for confirmation and authentication messages from server responses
 * and string resources. Small getters each pull one value (device name, operator, user id, time or
 * origin), and each replaces a null or empty result with Constants.NO_DATA, so the builders never
 * insert null. The two Text builders stack labelled sections separated by two line breaks, while
 * the two Subtitle builders feed the same values into one formatted resource. The builders pass
 * both response types to formatTime and getUserLabel, so those types must stay MessageMeta
 * subtypes.
 */
package com.oblato.authpoint.model;

import android.content.Context;

import app.device.AddressInfo;
import app.device.DeviceDetails;
import app.device.DeviceName;
import app.device.DeviceRegistrationResponse;
import app.device.MessageMeta;
import app.device.TransactionResponse;

import com.oblato.authpoint.R;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import java.util.concurrent.TimeUnit;

public class MessageFormatter {

    /**
     * Reads the label from the response's DeviceName; a null response, a missing DeviceName or an
     * empty label yields NO_DATA.
     */
    public static String getDeviceName(final DeviceRegistrationResponse response) {
        String deviceName = Constants.EMPTY;
        DeviceName label = response != null ? response.getDeviceName() : null;
        if (response != null && label != null) {
            deviceName = label.getLabel();
        }
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = Constants.NO_DATA;
        }
        return deviceName;
    }

    /**
     * The timestamp is read as seconds, and if the formatter returns null or empty the result is
     * still NO_DATA.
     */
    public static String formatTime(final MessageMeta details, final Context context) {
        String time = Constants.EMPTY;
        // -1 marks a missing timestamp
        if (details != null && details.getTimestamp() != -1L) {
            time = AppUtils.formatDateTimeDefault(context, details.getTimestamp(), TimeUnit.SECONDS);
        }
        if (time == null || time.isEmpty()) {
            time = Constants.NO_DATA;
        }
        return time;
    }

    /**
     * Sections appear as title, device name, user, operator line and time line, with two
     * BREAK_LINEs between each pair; a label and its value on one line are joined by SPACE_UTF_8.
     */
    public static String buildConfirmationText(final DeviceRegistrationResponse response, final Context context) {
        return context.getString(R.string.title_online_confirmation) +
                Constants.BREAK_LINE +
                Constants.BREAK_LINE +
                getDeviceName(response) +
                Constants.BREAK_LINE +
                Constants.BREAK_LINE +
                getUserLabel(response) +
                Constants.BREAK_LINE +
                Constants.BREAK_LINE +
                context.getString(R.string.confirmation_operator) +
                Constants.SPACE_UTF_8 +
                getOperatorName(response) +
                Constants.BREAK_LINE +
                Constants.BREAK_LINE +
                context.getString(R.string.authentication_time) +
                Constants.SPACE_UTF_8 +
                formatTime(response, context);
    }

    public static String buildAuthenticationText(final TransactionResponse response, final Context context) {
        return context.getString(R.string.title_online_authentication) +
                Constants.BREAK_LINE +
                Constants.BREAK_LINE +
                getUserLabel(response) +
                Constants.BREAK_LINE +
                Constants.BREAK_LINE +
                context.getString(R.string.authentication_time) +
                Constants.SPACE_UTF_8 +
                formatTime(response, context) +
                Constants.BREAK_LINE +
                Constants.BREAK_LINE +
                context.getString(R.string.authentication_origin) +
                Constants.SPACE_UTF_8 +
                getOrigin(response);
    }

    /**
     * Same lookup as getDeviceName, but reads the owner of the DeviceName instead of its label.
     */
    public static String getOperatorName(DeviceRegistrationResponse response) {
        String operator = Constants.EMPTY;
        DeviceName label = response != null ? response.getDeviceName() : null;
        if (response != null && label != null) {
            operator = label.getOwner();
        }
        if (operator == null || operator.isEmpty()) {
            operator = Constants.NO_DATA;
        }
        return operator;
    }

    /**
     * City, area and country are joined first with SEPARATOR, or the group is EMPTY when there is
     * no address. That group is then joined with carrier, brand, OS version, client IP, model and
     * resolution. NO_DATA is used when there is no detail or the joined text is null or empty.
     */
    public static String getOrigin(final TransactionResponse details) {
        String origin = Constants.EMPTY;
        if (details != null && details.getDetail() != null) {
            DeviceDetails info = details.getDetail();
            AddressInfo address = info.getAddress();
            String cityAndArea = address != null
                    ? AppUtils.join(Constants.SEPARATOR,
                    new String[]{address.getCity(), address.getArea(), address.getCountry()})
                    : Constants.EMPTY;
            origin = AppUtils.join(Constants.SEPARATOR, new String[]{
                    cityAndArea,
                    info.getCarrier(),
                    info.getBrand(),
                    info.getOsVersion(),
                    info.getClientIp(),
                    info.getDeviceModel(),
                    info.getResolution()});
        }
        if (origin == null || origin.isEmpty()) {
            origin = Constants.NO_DATA;
        }
        return origin;
    }

    /**
     * The arguments fill the subtitle_online_verification resource in this order, so reordering
     * them changes which value lands in each placeholder.
     */
    public static String buildConfirmationSubtitle(final DeviceRegistrationResponse response, final Context context) {
        return context.getString(R.string.title_online_confirmation) + Constants.SPACE_UTF_8 +
                context.getString(R.string.subtitle_online_verification,
                        getDeviceName(response),
                        getOperatorName(response),
                        getUserLabel(response),
                        formatTime(response, context));
    }

    /**
     * Same rule: user label, origin and time fill subtitle_online_authentication in this order.
     */
    public static String buildAuthenticationSubtitle(final TransactionResponse response, final Context context) {
        return context.getString(R.string.title_online_authentication) + Constants.SPACE_UTF_8 +
                context.getString(R.string.subtitle_online_authentication,
                        getUserLabel(response),
                        getOrigin(response),
                        formatTime(response, context));
    }

    /**
     * Uses the message's user id, with NO_DATA for a null message or a null or empty id.
     */
    public static String getUserLabel(MessageMeta message) {
        String userLabel = Constants.EMPTY;
        if (message != null) {
            userLabel = message.getUserId();
        }
        if (userLabel == null || userLabel.isEmpty()) {
            userLabel = Constants.NO_DATA;
        }
        return userLabel;
    }

}
