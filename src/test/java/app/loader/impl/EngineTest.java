package app.loader.impl;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.ConfigStore;
import app.config.ConfigStoreProvider;
import app.config.ParamKeys;
import app.config.ResourceIds;
import app.crypto.sign.KeyDeriver;
import app.crypto.sign.QuintMixSigner;
import app.crypto.sign.QuintSigner;
import app.crypto.sign.SingleSigner;
import app.crypto.sign.TripleSigner;
import app.device.SessionStatus;
import app.remote.config.RequestData;
import app.remote.config.RequestInfo;
import app.remote.config.SessionInfo;

/**
 * The engine as ConfigStoreProvider builds it; the test plays the account server with the SDK's signers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EngineTest {

	private Context ctx;
	private ConfigStore store;
	private RequestData bundle;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		store = ConfigStoreProvider.getConfigStore(ctx);
		bundle = new RequestData();
		assertEquals("0", store.buildRequestData(ctx, bundle));
	}

	private String s(int id) {
		return ctx.getString(id);
	}

	/** Server-time reply as the server sends it: {"data": QuintMixSigner(sync/time keys)}. */
	private void syncServerTime(long serverTime) throws Exception {
		QuintMixSigner signer = new QuintMixSigner();
		String body = signer.encrypt(signer.createParams(s(ResourceIds.cipher_base_key), s(ParamKeys.s_sync),
				s(ParamKeys.s_time), s(ResourceIds.cipher_salt)),
				new JSONObject().put(s(ParamKeys.s_serverTime), serverTime).toString(), 1);
		assertEquals("0", store.buildDataField(ctx, bundle, new JSONObject().put("data", body).toString()));
	}

	@Test
	public void thirdPartyTokenGivesRfc6238Codes() throws Exception {
		RequestInfo token = new RequestInfo();
		assertEquals("0", store.buildInfoString(ctx, token,
				"otpauth://totp/Example:alice@example.com?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Example&digits=8"));
		StringBuffer code = new StringBuffer();
		syncServerTime(1111111111L);
		assertEquals("0", store.buildRequestWithInfo(ctx, token, bundle, code));
		assertEquals("14050471", code.toString());
		syncServerTime(1234567890L);
		assertEquals("0", store.buildRequestWithInfo(ctx, token, bundle, code));
		assertEquals("89005924", code.toString());
		StringBuffer uri = new StringBuffer();
		assertEquals("0", store.buildRequestXml(ctx, token, uri));
		assertTrue(uri.toString().contains("secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"));
		// a manually entered token gives only account, secret and issuer
		app.remote.config.StatusInfo manual = new app.remote.config.StatusInfo();
		manual.setFirstPart("bob");
		manual.setSecondPart("GEZDGNBVGY3TQOJQ");
		manual.setThirdPart("Example");
		assertEquals("0", store.buildStatus(ctx, manual, uri));
		assertEquals("0", store.buildInfoString(ctx, new RequestInfo(), uri.toString()));
	}

	@Test
	public void remoteConfigBecomesBrandingEntries() throws Exception {
		app.crypto.sign.QuadAltSigner signer = new app.crypto.sign.QuadAltSigner();
		String config = new JSONObject().put(s(ResourceIds.KEY_MOBILE_CONFIGS), new org.json.JSONArray().put(new JSONObject()
				.put(s(ResourceIds.KEY_BRANDING), new JSONObject().put(s(ResourceIds.KEY_COMPANY_NAME), "Acme")
						.put(s(ResourceIds.KEY_COMPANY_IMAGE_URL), "http://127.0.0.1/logo.png"))
				.put(s(ResourceIds.KEY_SERIAL_NUMBERS), new org.json.JSONArray().put("SN-1")))).toString();
		String data = signer.encrypt(signer.createParams(s(ResourceIds.cipher_base_key), s(ResourceIds.restore_cipher_key)
				+ s(ResourceIds.cipher_separator) + s(ResourceIds.restore_cipher_suffix), "17", s(ResourceIds.cipher_tag)), config, 1);
		app.remote.config.BrandingList list = new app.remote.config.BrandingList();
		assertEquals("0", store.buildBrandingRequest(ctx, bundle, "17", new JSONObject().put("data", data).toString(), list));
		assertEquals("Acme", list.getBrandingEntries().get(0).getBranding().getBrandLogoUrl());
		assertEquals("SN-1", list.getBrandingEntries().get(0).getSerialNumbers().get(0));
		assertEquals("950", store.buildBrandingRequest(ctx, bundle, "18", new JSONObject().put("data", data).toString(), list));
	}

	@Test
	public void badInputGivesErrorCodes() {
		RequestInfo token = new RequestInfo();
		assertEquals("602", store.buildInfoString(ctx, token, ""));
		assertEquals("603", store.buildInfoString(ctx, token, "https://example.com/x?secret=AAAA"));
		assertEquals("604", store.buildInfoString(ctx, token, "otpauth://hotp/x?secret=GEZDGNBV"));
		assertEquals("606", store.buildInfoString(ctx, token, "otpauth://totp/x?issuer=y"));
		assertEquals("605", store.buildInfoString(ctx, token, "otpauth://totp/x?secret=GEZDGNBV&algorithm=SHA256"));
		assertEquals("420", store.buildRequestWithInfo(ctx, new RequestInfo(), bundle, new StringBuffer()));
		assertEquals("402", store.buildSessionRequest(ctx, new SessionInfo(), "x"));
		assertEquals("417", store.buildRequestBody(ctx, new SessionInfo("x"), new RequestData(), "qr", new StringBuffer()));
		// a device with no push registration yet: no entry can open a pushed payload
		assertEquals("158", store.buildDeviceResponse(ctx, bundle, "payload", new app.device.DeviceRegistrationResponse(), new StringBuffer()));
	}

	private static final String ACTIVATION_URL = "http://127.0.0.1:8080/activate";
	private static final long TIMESTAMP = 1700000000L;

	/** A server reply to step n: {"data": SingleSigner(counter) of the JSON}. */
	private String reply(long counter, JSONObject json) throws Exception {
		SingleSigner single = new SingleSigner();
		return new JSONObject().put("data", single.encrypt(single.createParams(String.valueOf(counter)), json.toString(), 1)).toString();
	}

	private JSONObject opened(long counter, String envelope) throws Exception {
		SingleSigner single = new SingleSigner();
		return new JSONObject(single.decrypt(single.createParams(String.valueOf(counter)), new JSONObject(envelope).getString("data")));
	}

	@Test
	public void managedTokenActivatesWithTheServerSteps() throws Exception {
		SessionInfo record = restoredRecord();
		long counter = 4242;
		JSONObject payload = new JSONObject().put("accountId", "acc-1").put("deviceId", "dev-1").put("sharedSecret", "s3cret")
				.put("identityKey", "email").put("attributes", new JSONObject().put("email", "alice@example.com"))
				.put("credentials", new JSONObject().put("token", "tok").put("secret", "sec").put("nonce", "n1"))
				.put("counter", counter).put("serial", "SN-77").put("deviceName", "phone");
		StringBuffer out = new StringBuffer();
		assertEquals("0", store.buildSessionField(ctx, record, reply(TIMESTAMP, new JSONObject().put("token", "t")
				.put("activationId", "a1").put("expiration", 99).put("payload", payload)), out));
		opened(counter, out.toString());
		assertEquals("0", store.buildDataBlock(ctx, record, reply(counter, new JSONObject().put("status", s(ResourceIds.register_success))
				.put("region", "eu").put("host", "h").put("label", "l")), out));
		assertEquals("sec", opened(counter, out.toString()).getString("secret"));
		String derived = app.crypto.RepeatedHasher.deriveRepeatedHash("s3cret", "Key generation" + "alice@example.com" + "123456", 128);
		JSONObject keygen = new JSONObject().put("status", s(ResourceIds.keygen_success)).put("accountId", "acc-1").put("deviceId", "dev-1")
				.put("keyChecksum", android.util.Base64.encodeToString(derived.substring(0, 128).getBytes(), android.util.Base64.NO_WRAP))
				.put("serverTime", 1111111111L).put("codeDigits", 8).put("codePeriod", 30).put("signatureDigits", 6).put("signaturePeriod", 30)
				.put("serviceUrls", new JSONObject().put("b", ACTIVATION_URL).put("c", "http://127.0.0.1:8080/manage"));
		assertEquals("0", store.buildSessionTokenRequest(ctx, record, bundle, reply(counter, keygen)));
		assertEquals("0", store.buildSessionBuffer(ctx, record, bundle, out));
		JSONObject confirm = opened(TIMESTAMP, out.toString());
		// OCRA-style code: HMAC-SHA512(key, suite ‖ 0x00 ‖ deviceKey padded to 128 bytes ‖ 8-byte step), 8 digits
		byte[] key = org.bouncycastle.util.encoders.Hex.decode(derived.substring(128));
		byte[] question = org.bouncycastle.util.encoders.Hex.decode(confirm.getString("deviceKey"));
		byte[] suite = ("OCRA-1:HOTP-SHA512-8:QH" + question.length + "-T30S").getBytes("UTF-8");
		byte[] msg = new byte[suite.length + 1 + 128 + 8];
		System.arraycopy(suite, 0, msg, 0, suite.length);
		System.arraycopy(question, 0, msg, suite.length + 1, question.length);
		java.nio.ByteBuffer.wrap(msg, msg.length - 8, 8).putLong(1111111111L / 30);
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA512");
		mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA512"));
		byte[] h = mac.doFinal(msg);
		int o = h[63] & 15;
		int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
		assertEquals(String.format("%08d", bin % 100000000), confirm.getString("code"));
		assertEquals("0", store.buildSessionRequest(ctx, record, reply(TIMESTAMP, new JSONObject().put("token", "auth")
				.put(s(ResourceIds.KEY_EXPIRES_AT), 123).put("region", "eu").put("authenticationUrl", "http://127.0.0.1:8080/auth"))));
		app.remote.config.DetailsInfo details = new app.remote.config.DetailsInfo();
		assertEquals("0", store.buildDetailsInfo(record, details));
		assertEquals(6, details.getLevel());
		assertEquals("SN-77", details.getTokenSerial());
		// what the app reads: the id is the push entry's timestamp, the push key its activation URL
		assertEquals(String.valueOf(TIMESTAMP), details.getId());
		assertEquals(ACTIVATION_URL, details.getPush().getToken());
		assertEquals(8, details.getStatus().getCode());
	}

	/** Device entry for the activation server (with the server's timestamp), an empty record, the QR restore. */
	private SessionInfo restoredRecord() throws Exception {
		String activationUrl = ACTIVATION_URL;
		// device registration entry for the activation server, then the server's reply giving it a timestamp
		StringBuffer request = new StringBuffer();
		assertEquals("0", store.buildSessionXml(ctx, bundle, request, new StringBuffer(), activationUrl, false,
				new SessionStatus()));
		QuintSigner device = new QuintSigner();
		String registration = device.decrypt(device.createParams(s(ResourceIds.cipher_base_key),
				s(ResourceIds.device_cipher_key), s(ResourceIds.cipher_salt)),
				new JSONObject(request.toString()).getString("data"));
		long timestamp = TIMESTAMP;
		KeyDeriver keys = new KeyDeriver();
		String reply = keys.encrypt(keys.createParams(s(ResourceIds.cipher_base_key), s(ResourceIds.device_cipher_key),
				s(ResourceIds.cipher_salt), s(ResourceIds.counter_cipher_key), String.valueOf(timestamp)),
				new JSONObject(registration).put(s(ResourceIds.pushTimestamp), timestamp).toString(), 1);
		assertEquals("0", store.buildActivationRequest(ctx, bundle, new JSONObject().put("data", reply).toString(),
				String.valueOf(timestamp), activationUrl));

		SessionInfo record = new SessionInfo();
		assertEquals("0", store.buildSessionUrl(ctx, record));
		assertEquals("402", store.buildSessionUrl(ctx, record));

		TripleSigner qr = new TripleSigner();
		String payload = qr.encrypt(qr.createParams(s(ResourceIds.cipher_base_key), s(ResourceIds.qrcode_cipher_key),
				s(ResourceIds.qrcode_cipher_salt)), new JSONObject().put("url", activationUrl).put("clientId", "client-7")
				.put("activationCode", "123456").toString(), 1);
		assertEquals("062", store.buildRequestBody(ctx, record, bundle, "not a payload", new StringBuffer()));
		StringBuffer first = new StringBuffer();
		assertEquals("0", store.buildRequestBody(ctx, record, bundle, payload, first));
		JSONObject envelope = new JSONObject(first.toString());
		SingleSigner single = new SingleSigner();
		JSONObject sent = new JSONObject(single.decrypt(single.createParams(String.valueOf(timestamp)),
				envelope.getString("data")));
		assertEquals("client-7", sent.getString("clientId"));
		assertEquals(timestamp, sent.getLong("timestamp"));
		// level 1 now: the restore and the later steps refuse
		assertEquals("410", store.buildRequestBody(ctx, record, bundle, payload, new StringBuffer()));
		assertEquals("410", store.buildSessionRequest(ctx, record, "reply"));
		assertEquals("410", store.buildSessionBody(ctx, record, bundle, new StringBuffer()));
		return record;
	}

}
