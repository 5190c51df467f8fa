// Stand-in for the account server's side of the SDK's messages (the server can't be reached
// here): it writes and reads what the SDK's own code (app.otp.OtpActivationManager, app.device.*,
// app.crypto.sign.*) decrypts and encrypts, with the same signers and resource keys.
package com.oblato.authpoint.stub.server;

import android.content.Context;
import android.util.Base64;

import app.config.ResourceIds;
import app.crypto.RepeatedHasher;
import app.crypto.sign.KeyDeriver;
import app.crypto.sign.QuadAltSigner;
import app.crypto.sign.QuadMixSigner;
import app.crypto.sign.QuadSigner;
import app.crypto.sign.QuintMixSigner;
import app.crypto.sign.QuintSigner;
import app.crypto.sign.SingleSigner;
import app.crypto.sign.SplitVerifySigner;
import app.session.codec.HexEncoder;
import app.crypto.sign.TripleSigner;
import app.device.PushRegistration;
import app.otp.OtpFacade;

import com.oblato.authpoint.R;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.bouncycastle.util.encoders.Hex;

public class SdkMessageCodec implements MessageCodec {

    private final Context context;
    private final SecureRandom random = new SecureRandom();

    public SdkMessageCodec(Context context) {
        this.context = context;
        // The SDK's signers read their resource keys through it, as on the app's side.
        app.resources.ResourceStrings.init(context);
    }

    private String res(int id) {
        return context.getString(id);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * The activation QR payload: ActivationConfig's JSON, encrypted as decryptLegacy decrypts it
     * (TripleSigner with the base key and the QR code key and salt).
     */
    @Override
    public String newActivation(AccountServer.Token token, String serverUrl) {
        try {
            token.secrets.put("activationCode", digits(16));
            token.secrets.put("url", serverUrl);
            JSONObject urls = new JSONObject()
                    .put(res(R.string.s_managementUrl), serverUrl)
                    .put(res(R.string.s_deviceUrl), serverUrl)
                    .put(res(R.string.s_dskppUrl), serverUrl);
            JSONObject config = new JSONObject()
                    .put(res(R.string.s_url), serverUrl)
                    .put(res(R.string.s_urls), urls)
                    .put(res(R.string.s_clientId), token.id)
                    .put(res(R.string.s_activationCode), token.secrets.get("activationCode"));
            TripleSigner signer = new TripleSigner();
            return signer.encrypt(signer.createParams(res(R.string.s_cipher_base_key),
                    res(R.string.s_qrcode_cipher_key), res(R.string.s_qrcode_cipher_salt)), config.toString(), 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens an envelope {"id": Base64(timestamp), "data": SingleSigner(counter)} as encodeWithId writes it. */
    String open(AccountServer.Token token, String body, String counterKey) throws Exception {
        JSONObject envelope = new JSONObject(body);
        if (envelope.has("id")) {
            token.secrets.put("timestamp", new String(Base64.decode(envelope.getString("id"), Base64.NO_WRAP)));
        }
        SingleSigner signer = new SingleSigner();
        return signer.decrypt(signer.createParams(token.secrets.get(counterKey)), envelope.getString("data"));
    }

    /** An envelope {"data": ...} that decryptString opens with the same counter. */
    String seal(AccountServer.Token token, String counterKey, JSONObject json) throws Exception {
        SingleSigner signer = new SingleSigner();
        return new JSONObject().put("data", signer.encrypt(signer.createParams(token.secrets.get(counterKey)), json.toString(), 1)).toString();
    }

    /**
     * The SDK's activation exchange: step 0 reads the request built from the QR code
     * (ActivationStartRequest, sealed with the device's push timestamp) and hands out the account
     * data with a new shared secret, credentials and counter; step 1 checks the session token
     * (ActivationSessionRequest); step 2 checks the credentials' secret (DeviceCredentialsHolder) and
     * answers with the key generation, whose checksum the SDK compares with its own derivation
     * from the shared secret, the identity attribute and the activation code.
     */
    @Override
    public String activationStep(AccountServer.Token token, int step, String body) {
        try {
            if (step == 0) {
                JSONObject request = new JSONObject(open(token, body, "timestamp"));
                if (!token.id.equals(request.optString(res(R.string.s_clientId)))
                        || !token.secrets.get("timestamp").equals(String.valueOf(request.optLong(res(R.string.s_timestamp))))) {
                    return null;
                }
                token.secrets.put("sessionToken", digits(32));
                token.secrets.put("sharedSecret", digits(32));
                token.secrets.put("secret", digits(24));
                token.secrets.put("counter", String.valueOf(1 + random.nextInt(1 << 30)));
                token.secrets.put("serial", "SN" + digits(10));
                JSONObject payload = new JSONObject().put("accountId", token.id).put("deviceId", token.secrets.get("timestamp"))
                        .put("sharedSecret", token.secrets.get("sharedSecret")).put("identityKey", "userId")
                        .put("attributes", new JSONObject().put("userId", token.userId))
                        .put("credentials", new JSONObject().put("token", token.id).put("secret", token.secrets.get("secret"))
                                .put("nonce", digits(8)))
                        .put("counter", Long.parseLong(token.secrets.get("counter"))).put("serial", token.secrets.get("serial"))
                        .put("deviceName", token.name);
                JSONObject reply = new JSONObject()
                        .put(res(R.string.s_token), token.secrets.get("sessionToken"))
                        .put(res(R.string.s_activationId), token.id)
                        .put(res(R.string.s_payload), payload)
                        .put(res(R.string.s_expiration), System.currentTimeMillis() / 1000L + 600);
                return seal(token, "timestamp", reply);
            }
            JSONObject request = new JSONObject(open(token, body, "counter"));
            if (step == 1) {
                JSONObject session = request.getJSONObject(res(ResourceIds.SESSION_REQUEST_NAME));
                if (!token.secrets.get("sessionToken").equals(session.optString(res(ResourceIds.KEY_REQUEST_TOKEN)))) {
                    return null;
                }
                return seal(token, "counter", new JSONObject().put("status", res(ResourceIds.register_success))
                        .put("region", "local").put("host", "127.0.0.1").put("label", token.name));
            }
            if (!token.secrets.get("secret").equals(request.optString("secret"))) {
                return null;
            }
            String derived = RepeatedHasher.deriveRepeatedHash(token.secrets.get("sharedSecret"),
                    "Key generation" + token.userId + token.secrets.get("activationCode"), 128);
            token.secrets.put("key", derived.substring(128));
            String url = token.secrets.get("url");
            JSONObject urls = new JSONObject().put("a", url).put("b", url).put("c", url).put("d", url);
            return seal(token, "counter", new JSONObject().put("status", res(ResourceIds.keygen_success))
                    .put("accountId", token.id).put("deviceId", token.secrets.get("timestamp"))
                    .put("keyChecksum", Base64.encodeToString(derived.substring(0, 128).getBytes(), Base64.NO_WRAP))
                    .put("serverTime", System.currentTimeMillis() / 1000L).put("codeDigits", DIGITS).put("codePeriod", PERIOD)
                    .put("signatureDigits", DIGITS).put("signaturePeriod", PERIOD).put("serviceUrls", urls));
        } catch (Exception e) {
            return null;
        }
    }

    static final int DIGITS = 8;
    static final int PERIOD = 30;

    /** Whether a code is the token's code now (one period of clock drift either way), computed as the SDK does. */
    @Override
    public boolean checkCode(AccountServer.Token token, String code) {
        for (int drift = -PERIOD; drift <= PERIOD; drift += PERIOD) {
            StringBuffer expected = new StringBuffer();
            if (OtpFacade.generateOtp(Hex.decode(token.secrets.get("key")), Hex.decode(token.secrets.get("deviceKey")),
                    DIGITS, PERIOD, drift, expected).equals("0") && expected.toString().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The final activation call carries in its auth header the device key and the first code
     * (ExportPayload sealed with the push timestamp): a right code activates the token and gets
     * the authentication reply that the SDK stores.
     */
    @Override
    public String finishActivation(AccountServer.Token token, String recordId, String authHeader) {
        try {
            JSONObject export = new JSONObject(open(token, authHeader, "timestamp"));
            token.secrets.put("deviceKey", export.getString(res(R.string.s_deviceKey)));
            if (token.secrets.get("key") == null || !checkCode(token, export.getString(res(R.string.s_code)))) {
                return null;
            }
            token.secrets.put("authToken", digits(32));
            return seal(token, "timestamp", new JSONObject().put(res(R.string.s_token), token.secrets.get("authToken"))
                    .put(res(ResourceIds.KEY_EXPIRES_AT), System.currentTimeMillis() / 1000L + 86400)
                    .put(res(R.string.s_region), "local").put(res(R.string.s_authenticationUrl), token.secrets.get("url")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The auth header of an active token's delete, as exportQr writes it: the serial and, sealed
     * with the token's cipher params (QuadSigner: key, shared secret, credentials token, device
     * name), the serial and its current code, which must be the token's.
     */
    @Override
    public boolean checkAuthorization(AccountServer.Token token, String authHeader) {
        try {
            JSONObject header = new JSONObject(authHeader);
            QuadSigner signer = new QuadSigner();
            JSONObject payload = new JSONObject(signer.decrypt(signer.createParams(token.secrets.get("key"),
                    token.secrets.get("sharedSecret"), token.id, token.name), header.getString("cipher")));
            String serial = token.secrets.get("serial");
            return serial.equals(header.getString("serial")) && serial.equals(payload.getString("serial"))
                    && checkCode(token, payload.getString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The device's registration (SessionStatus, sealed with the device keys) as buildSessionXml sends it. */
    @Override
    public String deviceId(AccountServer.Token token, String body) {
        try {
            QuintSigner signer = new QuintSigner();
            return signer.decrypt(signer.createParams(res(ResourceIds.cipher_base_key), res(ResourceIds.device_cipher_key),
                    res(ResourceIds.cipher_salt)), new JSONObject(body).getString("data"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The registration given back with its push timestamp (the device's id), sealed with that id as buildActivationRequest opens it. */
    @Override
    public String deviceChallenge(AccountServer.Token token, AccountServer.Device device) {
        try {
            String id = String.valueOf(device.id);
            KeyDeriver keys = new KeyDeriver();
            return new JSONObject().put("data", keys.encrypt(keys.createParams(res(ResourceIds.cipher_base_key),
                    res(ResourceIds.device_cipher_key), res(ResourceIds.cipher_salt), res(ResourceIds.counter_cipher_key), id),
                    new JSONObject(device.deviceId).put(res(ResourceIds.pushTimestamp), device.id).toString(), 1)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A renewed registration of a known device (PUT): it must open with the device keys and its id, as encodeSecret seals it. */
    @Override
    public boolean checkDeviceAnswer(AccountServer.Token token, AccountServer.Device device, String body) {
        try {
            KeyDeriver keys = new KeyDeriver();
            device.deviceId = keys.decrypt(keys.createParams(res(ResourceIds.cipher_base_key), res(ResourceIds.device_cipher_key),
                    res(ResourceIds.cipher_salt), res(ResourceIds.counter_cipher_key), String.valueOf(device.id)), new JSONObject(body).getString("data"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The server time (seconds) as parsePayload reads it (QuintMixSigner with the sync/time keys). */
    @Override
    public String syncReply(AccountServer.Token token) {
        try {
            QuintMixSigner signer = new QuintMixSigner();
            String json = new JSONObject().put(res(R.string.s_serverTime), System.currentTimeMillis() / 1000L).toString();
            return new JSONObject().put("data", signer.encrypt(signer.createParams(res(R.string.s_cipher_base_key),
                    res(R.string.s_sync), res(R.string.s_time), res(R.string.s_cipher_salt)), json, 1)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The params of the token's own channel (SplitVerifySigner: its key, serial and push timestamp), as wrapKey and encodeWithId2 use them. */
    private String tokenParams(AccountServer.Token token) {
        return new SplitVerifySigner().createParams(HexEncoder.encode(Hex.decode(token.secrets.get("key"))),
                token.secrets.get("serial"), token.secrets.get("timestamp"));
    }

    /**
     * A request's challenge: its TransactionResponse (id, the requesting device's details, the
     * message meta with title and user) sealed on the token's channel; the plain text is kept, as
     * the signature code of an approval is computed over it.
     */
    @Override
    public String requestData(AccountServer.Token token, AccountServer.Request request) {
        if (request.type != AccountServer.TRANSACTION) {
            return verificationData(token, request);
        }
        try {
            String plain = token.secrets.get("request:" + request.id);
            if (plain == null) {
                plain = new JSONObject().put("aomtid", request.id).put("nid", request.id).put("ts", request.createdOn / 1000L)
                        .put("tid", request.title).put("tp", request.type).put("u", token.userId)
                        .put("dt", new JSONObject().put("ip", "127.0.0.1").put("dm", "desktop").put("br", "local")
                                .put("ad", new JSONObject().put("ct", "Localhost"))).toString();
                token.secrets.put("request:" + request.id, plain);
            }
            return new SplitVerifySigner().encrypt(tokenParams(token), plain, 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The params of the token's registered device (QuadMixSigner: device and entry keys, the push
     * timestamp, the registration's label and installation id), read from the registration the
     * device sent as the SDK reads its push entry from the registration given back.
     */
    private String deviceParams(AccountServer.Token token) throws Exception {
        AccountServer.Device device = token.devices.get(token.devices.size() - 1);
        PushRegistration registration = new PushRegistration(device.deviceId);
        return new QuadMixSigner().createParams(res(ResourceIds.cipher_base_key), res(ResourceIds.device_cipher_key)
                + res(ResourceIds.cipher_separator) + res(ResourceIds.entry_cipher_key), String.valueOf(device.id),
                registration.getLabel(), registration.getInstallationId());
    }

    /** A device-verification request (DeviceRegistrationResponse: ids, title, the new device's name) sealed for the registered device. */
    private String verificationData(AccountServer.Token token, AccountServer.Request request) {
        try {
            String plain = new JSONObject().put("nid", request.id).put("ts", request.createdOn / 1000L).put("tid", request.title)
                    .put("tp", request.type).put("u", token.userId).put("uid", 1)
                    .put("dn", new JSONObject().put("o", token.userId).put("ml", request.title)).toString();
            return new QuadMixSigner().encrypt(deviceParams(token), plain, 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The FCM data: a transaction's challenge under the push transaction key; a verification
     * request as {type, value} under the device-info key.
     */
    @Override
    public Map<String, String> pushData(AccountServer.Token token, AccountServer.Request request) {
        if (request.type == AccountServer.TRANSACTION) {
            return java.util.Collections.singletonMap(res(R.string.push_transaction_key), requestData(token, request));
        }
        try {
            String config = new JSONObject().put(res(R.string.wg117), res(R.string.push_device_notification_type))
                    .put(res(R.string.wg118), requestData(token, request)).toString();
            return java.util.Collections.singletonMap(res(R.string.push_device_info_key), config);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A verification answer (QuadSignerHolder sealed for the registered device): the alternate code algorithm (the SDK's flag, set for an approval) approves, the default one denies. */
    private JSONObject verificationAnswer(AccountServer.Token token, String body) throws Exception {
        return new JSONObject(new QuadMixSigner().decrypt(deviceParams(token), new JSONObject(body).getString("data")));
    }

    private JSONObject answer(AccountServer.Token token, String body) throws Exception {
        JSONObject payload = new JSONObject(body);
        return new JSONObject(new SplitVerifySigner().decrypt(tokenParams(token), payload.getString("data")));
    }

    /**
     * An answer (TransactionAnswer around a ChallengeResponse on the token's channel): flag 1
     * approves and must carry the signature code over the challenge, flag 0 denies.
     */
    @Override
    public Boolean readAnswer(AccountServer.Token token, AccountServer.Request request, String body) {
        try {
            if (request.type != AccountServer.TRANSACTION) {
                JSONObject holder = verificationAnswer(token, body);
                if (!request.id.equals(holder.optString("otp"))) {
                    return null;
                }
                return res(ResourceIds.code_algorithm_alternate).equals(holder.optString("algorithm"));
            }
            JSONObject holder = answer(token, body);
            if (!request.id.equals(holder.optString("challenge")) || !token.secrets.get("serial").equals(holder.optString("serial"))) {
                return null;
            }
            if (holder.optInt("flag") == 0) {
                return false;
            }
            byte[] challenge = token.secrets.get("request:" + request.id).getBytes();
            for (int drift = -PERIOD; drift <= PERIOD; drift += PERIOD) {
                StringBuffer expected = new StringBuffer();
                if (OtpFacade.generateChallengeOtp(Hex.decode(token.secrets.get("key")), Hex.decode(token.secrets.get("deviceKey")),
                        challenge, DIGITS, PERIOD, drift, expected).equals("0") && expected.toString().equals(holder.optString("otp"))) {
                    return true;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An answer is acknowledged with the request's id: a transaction's under the order-number key,
     * which the app checks, a verification's under the response-code key, as the SDK checks it.
     */
    @Override
    public String answerReply(AccountServer.Token token, AccountServer.Request request) {
        try {
            return new JSONObject().put(res(request.type == AccountServer.TRANSACTION
                    ? ResourceIds.RESPONSE_KEY : ResourceIds.response_code_key), request.id).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String requestIdOf(AccountServer.Token token, String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("transactionId")) {
                return json.getString("transactionId");
            }
            if (json.has(res(ResourceIds.KEY_CLIENT_ID))) {
                // A receipt (CredentialsPayload of the notification id and thread id).
                return json.getString(res(ResourceIds.KEY_CLIENT_ID));
            }
            return json.has("id") ? verificationAnswer(token, body).optString("otp") : answer(token, body).optString("challenge");
        } catch (Exception e) {
            return null;
        }
    }

    /** The signer params of a remote-config exchange, keyed by the id the request carries. */
    private String brandingParams(String id) {
        return new QuadAltSigner().createParams(res(ResourceIds.cipher_base_key), res(ResourceIds.restore_cipher_key)
                + res(ResourceIds.cipher_separator) + res(ResourceIds.restore_cipher_suffix), id, res(ResourceIds.cipher_tag));
    }

    /**
     * Remote config: the request is a LinkedRecord (id, serial numbers asked for, device type,
     * last sync) sealed under its id; the reply is the token's branding (its name and a logo URL
     * on this server) for its serial, sealed the same way, as buildBrandingRequest opens it. A
     * request naming other serials gets no entry.
     */
    @Override
    public String configReply(AccountServer.Token token, String body, String logoUrl) {
        try {
            JSONObject envelope = new JSONObject(body);
            String id = new String(Base64.decode(envelope.getString("id"), Base64.NO_WRAP));
            JSONObject request = new JSONObject(new QuadAltSigner().decrypt(brandingParams(id), envelope.getString("data")));
            org.json.JSONArray asked = request.optJSONArray("serverKeys");
            String serial = token.secrets.get("serial");
            org.json.JSONArray configs = new org.json.JSONArray();
            if (asked == null || asked.length() == 0 || asked.toString().contains("\"" + serial + "\"")) {
                configs.put(new JSONObject().put(res(ResourceIds.KEY_BRANDING), new JSONObject()
                                .put(res(ResourceIds.KEY_COMPANY_NAME), token.name).put(res(ResourceIds.KEY_COMPANY_IMAGE_URL), logoUrl))
                        .put(res(ResourceIds.KEY_SERIAL_NUMBERS), new org.json.JSONArray().put(serial)));
            }
            String config = new JSONObject().put(res(ResourceIds.KEY_MOBILE_CONFIGS), configs).toString();
            return new JSONObject().put("data", new QuadAltSigner().encrypt(brandingParams(id), config, 1)).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
