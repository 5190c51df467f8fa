// Stand-in for the account server's side of the SDK's messages (the server can't be reached
// here): it writes and reads what the SDK's own code (app.otp.OtpActivationManager, app.device.*,
// app.crypto.sign.*) decrypts and encrypts, with the same signers and resource keys.
package com.oblato.authpoint.stub.server;

import android.content.Context;
import android.util.Base64;

import app.crypto.sign.QuintMixSigner;
import app.crypto.sign.SingleSigner;
import app.crypto.sign.TripleSigner;

import com.oblato.authpoint.R;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
            token.secrets.put("clientId", token.id);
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

    /** Opens an envelope {"id": Base64(counter), "data": SingleSigner(counter)} as encodeWithId writes it. */
    String open(AccountServer.Token token, String body) throws Exception {
        JSONObject envelope = new JSONObject(body);
        if (envelope.has("id")) {
            token.secrets.put("counter", new String(Base64.decode(envelope.getString("id"), Base64.NO_WRAP)));
        }
        SingleSigner signer = new SingleSigner();
        return signer.decrypt(signer.createParams(token.secrets.get("counter")), envelope.getString("data"));
    }

    /** An envelope {"data": ...} that decryptString opens with the same counter. */
    String seal(AccountServer.Token token, String json) throws Exception {
        SingleSigner signer = new SingleSigner();
        return new JSONObject().put("data", signer.encrypt(signer.createParams(token.secrets.get("counter")), json, 1)).toString();
    }

    /**
     * Step 0 answers the request built from the QR code with the ActivationResponse the SDK
     * reads (token, activation id, payload, expiration). The later steps (RegistrationResponse,
     * KeyGenerationResponse) need the key agreement's inputs, which no SDK step sets yet
     * (UserProfile's sharedSecret, accountId, deviceId, attributes, credentials).
     */
    @Override
    public String activationStep(AccountServer.Token token, int step, String body) {
        try {
            JSONObject request = new JSONObject(open(token, body));
            if (step == 0) {
                // DeviceCredentialsHolder2: the QR code's client id and the counter it was sent with.
                if (!token.id.equals(request.optString(res(R.string.s_clientId)))
                        || !token.secrets.get("counter").equals(String.valueOf(request.optLong(res(R.string.s_timestamp))))) {
                    return null;
                }
                token.secrets.put("sessionToken", digits(32));
                JSONObject reply = new JSONObject()
                        .put(res(R.string.s_token), token.secrets.get("sessionToken"))
                        .put(res(R.string.s_activationId), token.id)
                        .put(res(R.string.s_payload), new JSONObject().put(res(R.string.s_clientId), token.id))
                        .put(res(R.string.s_expiration), System.currentTimeMillis() / 1000L + 600);
                return seal(token, reply.toString());
            }
        } catch (Exception e) {
            return null;
        }
        throw new UnsupportedOperationException("activation step " + step + ": the SDK's message classes are not written yet");
    }

    @Override
    public boolean checkActivation(AccountServer.Token token, String recordId, String authHeader) {
        return authHeader != null && authHeader.equals(token.secrets.get("sessionToken"));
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

    private static UnsupportedOperationException pending(String what) {
        return new UnsupportedOperationException(what + ": the SDK's message classes are not written yet");
    }

    @Override
    public String deviceId(AccountServer.Token token, String body) {
        throw pending("push registration");
    }

    @Override
    public String deviceChallenge(AccountServer.Token token, AccountServer.Device device) {
        throw pending("push registration challenge");
    }

    @Override
    public boolean checkDeviceAnswer(AccountServer.Token token, AccountServer.Device device, String body) {
        throw pending("push registration answer");
    }

    @Override
    public Map<String, String> pushData(AccountServer.Token token, AccountServer.Request request) {
        throw pending("push data");
    }

    @Override
    public String requestData(AccountServer.Token token, AccountServer.Request request) {
        throw pending("request data");
    }

    @Override
    public Boolean readAnswer(AccountServer.Token token, AccountServer.Request request, String body) {
        throw pending("answer");
    }

    @Override
    public String answerReply(AccountServer.Token token, AccountServer.Request request) {
        throw pending("answer reply");
    }

    @Override
    public String requestIdOf(AccountServer.Token token, String body) {
        throw pending("request id");
    }

    @Override
    public String configReply(AccountServer.Token token, String body, String logoUrl) {
        throw pending("remote config");
    }
}
