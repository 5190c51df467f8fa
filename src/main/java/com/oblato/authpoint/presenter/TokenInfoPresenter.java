/*
 * Builds the token information shown on a details screen. On each update, a PIN-enabled token
 * yields a Tuple of URL, domain and expiry text. Any other token has its record fetched from the
 * gateway and turned into TokenDetails with serial, issuer, push status, a shortened encrypted
 * instance ID and expiry. Device data comes from the record SettingsStoreImpl keeps for the view's
 * realm, and missing values fall back to Constants.NO_DATA.
 */
package com.oblato.authpoint.presenter;

import app.remote.config.ResponseHolder;
import app.device.PushRegistration;
import app.remote.config.DetailsInfo;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.Tuple;
import com.oblato.authpoint.model.TokenDetails;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.SettingsStoreImpl;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.CodecUtil;
import com.oblato.authpoint.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;

public class TokenInfoPresenter implements TokenUpdateListener {

    private ViewContract.InfoContract view;

    public TokenInfoPresenter(ViewContract.InfoContract v) {
        view = v;
        new SettingsStoreImpl(v.getRealm());
    }

    private String shortenToken(String source) {
        String result;

        // Values over 16 characters keep their first and last 8 around an ellipsis, so
        // 0123456789abcdefghij becomes 01234567...CDEFGHIJ; shorter ones are only upper-cased.
        if (source.length() > 16) {
            String beginning = source.substring(0, 8);
            String end = source.substring(source.length() - 8);
            result = beginning.concat("...").concat(end).toUpperCase();
        } else {
            result = source.toUpperCase();
        }

        return result;
    }

    private String getAppIdText() throws Exception {
        String result;
        ResponseHolder appInfo = SettingsStoreImpl.getDeviceRecord(view.getRealm());

        if (appInfo == null) {
            ErrorReporter.logMessage("appInfo == null");
            return Constants.NO_DATA;
        }

        String source = appInfo.getInstanceId();

        // A null or whitespace-only instance ID gives NO_DATA. Otherwise the ID is encrypted and
        // hex-encoded, so a 16-byte ciphertext becomes 32 hex characters, then shortened to 8...8.
        if (source == null || source.trim().isEmpty())
            result = Constants.NO_DATA;
        else {
            String encoded = hexEncode(source);
            result = shortenToken(encoded);
        }

        return result;
    }

    private String getRegistrationStatus(DetailsInfo details) throws ErrorCodeException, ActivationException {
        String result;
        ResponseHolder appInfo = SettingsStoreImpl.getDeviceRecord(view.getRealm());

        if (appInfo == null) {
            ErrorReporter.logMessage("appInfo == null");
            return Constants.NO_DATA;
        }

        // The push registration is looked up by the activation URL from the details' service URLs.
        PushRegistration key = appInfo.getEntries().get(details.getServiceUrls().getActivationUrl());

        // Statuses 1, 2 and 3 map to not registered, registered and outdated; any other value
        // gives NO_DATA.
        switch (key.getPushStatus()) {
            case 1:
                result = view.getContext().getString(R.string.not_registered);
                break;

            case 2:
                result = view.getContext().getString(R.string.registered);
                break;

            case 3:
                result = view.getContext().getString(R.string.outdated);
                break;

            default:
                result = Constants.NO_DATA;
                break;
        }

        return result;
    }

    private String getExpiryText() throws ErrorCodeException, ActivationException {
        String result;
        ResponseHolder appInfo = SettingsStoreImpl.getDeviceRecord(view.getRealm());

        if (appInfo == null) {
            ErrorReporter.logMessage("appInfo == null");
            return Constants.NO_DATA;
        }

        // The stored timestamp is read as seconds from now, so a value of 3600 gives an expiry one
        // hour after the current time.
        long expiryMs = System.currentTimeMillis() + (appInfo.getTimestamp() * 1000L);
        Date expiry = new Date(expiryMs);
        Locale locale = AppUtils.getLocale(view.getContext());

        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                locale);

        // The zone ID comes from a string resource; TimeZone.getTimeZone falls back to GMT for an
        // ID it does not recognise.
        TimeZone tz = TimeZone.getTimeZone(AppUtils.getString2(R.string.wg96));
        dateFormat.setTimeZone(tz);
        result = dateFormat.format(expiry);
        return result;
    }

    @Override
    public void onTokenUpdated(AccountConfig item) {
        if (item == null)
            return;

        // Any failure, gateway and encryption errors included, is logged and swallowed, so the
        // view receives nothing for this update.
        try {
            if (item.isPinEnabled())
                sendInfo(item);

            else
                sendDetails(item);

        } catch (Exception ex) {
            ErrorReporter.logThrowable(ex);
        }
    }

    private void sendInfo(AccountConfig token) throws ErrorCodeException, ActivationException {
        Tuple info = buildInfo(token);
        view.onInfo(info);
    }

    private void sendDetails(AccountConfig token) throws Exception {
        TokenDetails details = buildDetails(AuthPointGateway.getInstance().getRecord(token));
        view.onDetails(details);
    }

    private Tuple buildInfo(AccountConfig item) throws ErrorCodeException, ActivationException {
        Tuple result = new Tuple();
        result.setSerial(item.resolveUrl());
        result.setAlias(item.getDomain());
        // The expiry text goes into the Tuple's token slot.
        result.setToken(getExpiryText());

        return result;
    }

    private TokenDetails buildDetails(DetailsInfo details) throws Exception {
        TokenDetails result = new TokenDetails();

        result.setSerial(AppUtils.shortSerial(details.getTokenSerial()));
        result.setIssuer(nonNullOrDefault(details.getIssuer()));
        result.setStatus(getRegistrationStatus(details));
        // The label holds the shortened encrypted instance ID, not a name.
        result.setLabel(getAppIdText());
        result.setExpiry(getExpiryText());

        return result;
    }

    private String nonNullOrDefault(String source) {
        // Empty as well as null gives NO_DATA; whitespace-only strings pass through.
        return source == null || source.isEmpty()
                ? Constants.NO_DATA : source;
    }

    private String hexEncode(String source) throws Exception {
        String result;

        try {
            byte[] encoded = CodecUtil.transform(
                    Cipher.ENCRYPT_MODE, source.getBytes("UTF-8"));

            StringBuilder buffer = new StringBuilder();

            for (byte b : encoded) {
                // %02X prints each byte as two unsigned upper-case hex digits, so -1 becomes FF
                // and the output is twice the byte count.
                buffer.append(String.format("%02X", b));
            }

            result = buffer.toString();

        } catch (UnsupportedEncodingException ex) {
            ErrorReporter.logThrowable(ex);
            result = Constants.NO_DATA;
        }

        return result;
    }
}
