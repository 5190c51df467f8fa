/*
 * Declares a contract for building formatted text around a CryptoPayload, the session and device
 * types of app.device, and the SDK's DeviceInfo and TextResult. Of its 47 methods, 45 return a
 * String, buildSummary returns an ErrorType and emitPayload returns nothing. 42 take a
 * CryptoPayload; formatStatusText, formatCredentials, appendPair, formatRequest and formatUriParts
 * do not.
 */
package app.otp;

import android.content.Context;

import app.config.ErrorType;
import app.crypto.cipher.Store;
import app.device.CryptoPayload;
import app.device.DeviceRegistrationResponse;
import app.device.DeviceType;
import app.device.ConfigRecord;
import app.device.KeyBundle;
import app.device.ServiceUrls;
import app.device.SessionStatus;
import app.device.StatusInfo;
import app.device.StringHolder;
import app.device.SyncRecord;
import app.device.TextValue;
import app.device.TokenHolder;
import app.device.TransactionResponse;
import app.sdk.otp.api.DeviceInfo;
import app.sdk.otp.api.TextResult;

import java.util.List;

/**
 * Many methods also accept a StringBuffer. Because StringBuffer is mutable, an implementation may
 * append to the caller's buffer as well as return a String, so callers should not assume the
 * buffer comes back unchanged.
 */
public interface TokenFormatter {

    String formatHeaderPrefix(StringHolder data, CryptoPayload payload, String candidate);

    String formatSignedBody(Context ctx, StringHolder data, CryptoPayload payload,
                            String deviceId, String head, String tail, int reqType,
                            StringBuffer out, boolean flag);

    String formatEncryptedPayload(Context ctx, StringHolder data, CryptoPayload payload,
                                  StringBuffer hdr, StringBuffer key, String skey,
                                  boolean flag, SessionStatus status);

    String formatKeyCheck(TextValue header, CryptoPayload payload);

    String formatDigestLine(TokenHolder info, CryptoPayload payload, String value);

    String formatSuffix(StringHolder data, CryptoPayload payload, String value);

    String formatStatusText(StatusInfo status, StringBuffer buf);

    String formatTimestampEntry(TextValue header, CryptoPayload payload, String value, TransactionResponse response);

    String formatCounter(StringHolder data, CryptoPayload payload, String value);

    String formatNonce(StringHolder data, CryptoPayload payload, String value);

    String formatChecksum(StringHolder data, CryptoPayload payload, String value);

    String formatLabelledValue(TokenHolder info, StringHolder data, CryptoPayload payload, StringBuffer buf);

    String formatRecordWithTag(TextValue header, CryptoPayload payload, SyncRecord record);

    String formatPrefixedKey(Context ctx, TextValue header, StringHolder data,
                             CryptoPayload payload, String key);

    String formatPrefixedSecret(Context ctx, TextValue header, StringHolder data,
                                CryptoPayload payload, StringBuffer key);

    String formatTripleField(Context ctx, StringHolder data, CryptoPayload payload,
                             String a, String b, String c);

    String formatTaggedRecord(Context ctx, TextValue header, CryptoPayload payload,
                              String tag, StringBuffer buf);

    String formatBooleanEntry(TextValue header, CryptoPayload payload, boolean val);

    String formatSimple(StringHolder data, CryptoPayload payload);

    String formatWithMode(StringHolder data, CryptoPayload payload, KeyBundle bundle);

    String formatWithSalt(StringHolder data, CryptoPayload payload, String salt);

    String formatCredentials(Context ctx, String user, String secret);

    String appendPair(String k, String v, StringBuffer buf);

    String formatRequest(Context ctx, SessionStatus status, DeviceInfo settings);

    /**
     * formatBlock is the only method taking a long counter, a String array and a DeviceType.
     */
    String formatBlock(Context ctx, String label, String[] parts, DeviceType type,
                       long counter, StringHolder data, CryptoPayload payload, StringBuffer buf);

    String formatShortHeader(Context ctx, TextValue header, CryptoPayload payload, String value);

    String formatFramedBody(Context ctx, TextValue header, StringHolder data,
                            CryptoPayload payload, String a, StringBuffer buf);

    String formatRecord(Context ctx, TextValue header, StringHolder data, CryptoPayload payload, StringBuffer buf);

    String formatLinedRecord(Context ctx, TextValue header, CryptoPayload payload,
                             String key, StringBuffer buf);

    String formatIndexed(TextValue header, TransactionResponse response, CryptoPayload payload, StringBuffer buf);

    String formatBareKey(StringHolder data, CryptoPayload payload);

    String formatBoolEntry(TokenHolder info, CryptoPayload payload, boolean val);

    String formatNamedEntry(TextValue header, StringHolder data, CryptoPayload payload, StringBuffer buf);

    String formatExtendedEntry(Context ctx, StringHolder data, CryptoPayload payload,
                               String token, DeviceRegistrationResponse registration, StringBuffer buf);

    String formatTrailedKey(StringHolder data, CryptoPayload payload, String key, StringBuffer buf);

    String formatMultiPart(TextValue header, StringHolder data, CryptoPayload payload,
                           String key, StringBuffer buf);

    String formatPairedKey(StringHolder data, CryptoPayload payload, String k1, String k2, StringBuffer buf);

    String formatUriParts(Context ctx, String value, ServiceUrls urls);

    String formatPlainKey(StringHolder data, CryptoPayload payload, String key);

    /**
     * buildSummary is the only method returning an ErrorType, and it takes the whole List of
     * TextValue headers instead of a single one.
     */
    ErrorType buildSummary(Context ctx, List<TextValue> values, CryptoPayload payload, String key);

    String formatOptions(Context ctx, StringHolder data, CryptoPayload payload, String a,
                         String b, TextResult parser);

    String formatUriPath(Context ctx, String value, StringHolder data, CryptoPayload payload, StringBuffer buf);

    /**
     * formatSignedBody, formatEncryptedPayload, formatBooleanEntry, formatBoolEntry and
     * formatFlaggedBody are the five methods that take a boolean.
     */
    String formatFlaggedBody(TextValue header, StringHolder data, CryptoPayload payload,
                             String signature, boolean encrypt, StringBuffer buf);

    String formatVersioned(TokenHolder info, CryptoPayload payload, ConfigRecord record);

    String formatTagged(Context ctx, TextValue header, StringHolder data,
                        CryptoPayload payload, StringBuffer buf);

    String formatLabel(TokenHolder info, CryptoPayload payload, StringBuffer buf);

    /**
     * emitPayload is the only void method, so its effect can show only through its arguments, such
     * as the Store, or through state outside the call.
     */
    void emitPayload(Context ctx, String remoteAddr, String a, String b, StringHolder data,
                     CryptoPayload payload, String key, Store store);
}
