package app.loader.impl;

import android.content.Context;

import app.config.ConfigStore;
import app.config.ErrorType;
import app.crypto.cipher.KeyMaterial;
import app.crypto.cipher.Store;
import app.device.CryptoPayload;
import app.device.DeviceRegistrationResponse;
import app.device.DeviceType;
import app.device.SessionStatus;
import app.device.TextValue;
import app.device.TransactionResponse;
import app.otp.TokenFormatter;
import app.remote.config.Branding;
import app.remote.config.BrandingEntry;
import app.remote.config.BrandingList;
import app.remote.config.MobileConfig;
import app.remote.config.RemoteConfigParser;
import app.remote.config.CertResult;
import app.remote.config.DetailsInfo;
import app.remote.config.InfoHolder;
import app.remote.config.RequestData;
import app.remote.config.RequestInfo;
import app.remote.config.ResponseHolder;
import app.remote.config.SdkSettings;
import app.remote.config.SessionInfo;
import app.remote.config.StatusInfo;
import app.sdk.otp.api.DeviceInfo;
import app.sdk.otp.api.TextResult;
import app.session.factory.SessionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK engine behind ConfigStore: each ConfigBackend call goes to the TokenFormatter of
 * SessionFactory.create() with the device key material given to initWithKeyPair. The app's holders
 * (SessionInfo, RequestData, RequestInfo...) are the engine's holders (TextValue, StringHolder,
 * TokenHolder...).
 */
public class SecureGateway implements ConfigStore {

	private final TokenFormatter formatter = SessionFactory.create();
	private CryptoPayload secret;
	private Context context;

	/**
	 * Keeps the application context that the engine reads its resources through.
	 */
	protected void waitForInit(Context context) throws InterruptedException {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * data: the 64-byte device key (code question data); signature: the 32-byte storage key.
	 */
	protected String initWithKeyPair(byte[] data, byte[] signature) {
		KeyMaterial material = new KeyMaterial(data, signature);
		if (!material.validate()) {
			return "403";
		}
		this.secret = material;
		return "0";
	}

	@Override
	public void initialize(Context context) throws InterruptedException {
		waitForInit(context);
	}

	@Override
	public String buildSessionStatus(Context context, SessionInfo sinfo, boolean completed) {
		return formatter.formatBooleanEntry(sinfo, secret, completed);
	}

	@Override
	public String buildInfoStatus(Context context, RequestInfo info, boolean completed) {
		return formatter.formatBoolEntry(info, secret, completed);
	}

	@Override
	public String buildSessionField(Context context, SessionInfo sinfo, String currentState, StringBuffer errors) {
		return formatter.formatTaggedRecord(context, sinfo, secret, currentState, errors);
	}

	@Override
	public String buildSessionBody(Context context, SessionInfo sinfo, RequestData req, StringBuffer errors) {
		return formatter.formatNamedEntry(sinfo, req, secret, errors);
	}

	@Override
	public String buildSessionRequest(Context context, SessionInfo sinfo, String currentState) {
		return formatter.formatShortHeader(context, sinfo, secret, currentState);
	}

	@Override
	public String buildSessionTokenRequest(Context context, SessionInfo sinfo, RequestData req, String state) {
		return formatter.formatPrefixedKey(context, sinfo, req, secret, state);
	}

	@Override
	public String buildSessionPayload(Context context, SessionInfo sinfo, RequestData req, String sessionToken,
									  StringBuffer errors) {
		return formatter.formatMultiPart(sinfo, req, secret, sessionToken, errors);
	}

	@Override
	public String buildSessionBuffer(Context context, SessionInfo sinfo, RequestData req, StringBuffer errors) {
		return formatter.formatTagged(context, sinfo, req, secret, errors);
	}

	@Override
	public String buildSessionXml(Context context, RequestData req, StringBuffer body, StringBuffer userResponse,
								  String token, boolean isToken, SessionStatus status) {
		return formatter.formatEncryptedPayload(context, req, secret, body, userResponse, token, isToken, status);
	}

	@Override
	public String buildSessionUrl(Context context, SessionInfo sinfo) {
		return formatter.formatKeyCheck(sinfo, secret);
	}

	@Override
	public String buildSessionInfo(Context context, SessionInfo sinfo, RequestData reqData, StringBuffer errors) {
		return formatter.formatPrefixedSecret(context, sinfo, reqData, secret, errors);
	}

	@Override
	public String buildDataString(String token, String iv, StringBuffer tokenIV) {
		return formatter.appendPair(token, iv, tokenIV);
	}

	@Override
	public String buildStatus(Context context, StatusInfo info, StringBuffer errors) {
		return formatter.formatStatusText(info, errors);
	}

	@Override
	public String buildRequestBody(Context context, SessionInfo sinfo, RequestData req, String current,
								   StringBuffer errors) {
		return formatter.formatFramedBody(context, sinfo, req, secret, current, errors);
	}

	@Override
	public String buildRequestParams(Context context, RequestData req, String uid, String signature,
									 StringBuffer errors) {
		return formatter.formatPairedKey(req, secret, uid, signature, errors);
	}

	@Override
	public String buildRequestHeader(Context context, RequestData req) {
		return formatter.formatSimple(req, secret);
	}

	@Override
	public String buildRequestData(Context context, RequestData req) {
		return formatter.formatBareKey(req, secret);
	}

	/**
	 * The engine fills a DeviceInfo; the settings take its device fields and the status flags
	 * (rooted = enabled, push = expired, camera = active, passcode = limit, emulator = verified).
	 */
	@Override
	public String buildDeviceRequest(Context context, SessionStatus sessionStatus, SdkSettings devSettings) {
		DeviceInfo info = new DeviceInfo();
		String result = formatter.formatRequest(context, sessionStatus, info);
		if (result.equals("0")) {
			devSettings.setModel(info.getModel());
			devSettings.setOs(info.getOsName());
			devSettings.setOsVersion(info.getOsVersion());
			devSettings.setManufacturer(info.getManufacturer());
			devSettings.setRooted(sessionStatus.isEnabled());
			devSettings.setPushPermission(sessionStatus.isExpired());
			devSettings.setCameraPermission(sessionStatus.isActive());
			devSettings.setPasscode(sessionStatus.getLimit());
			devSettings.setEmulator(sessionStatus.isVerified());
		}
		return result;
	}

	@Override
	public String buildRequestXml(Context context, RequestInfo info, StringBuffer transId) {
		return formatter.formatLabel(info, secret, transId);
	}

	@Override
	public String buildInfoHolder(Context context, RequestInfo info, InfoHolder holder) {
		return formatter.formatVersioned(info, secret, holder);
	}

	@Override
	public String buildDataField(Context context, RequestData req, String currentState) {
		return formatter.formatHeaderPrefix(req, secret, currentState);
	}

	@Override
	public String buildKey(Context context, String username, String key) {
		return formatter.formatCredentials(context, username, key);
	}

	@Override
	public String buildUserRequest(Context context, RequestData req, String errMsgs, StringBuffer responseMessage) {
		return formatter.formatTrailedKey(req, secret, errMsgs, responseMessage);
	}

	@Override
	public String buildDeviceResponse(Context context, RequestData req, String errMsgs,
									  DeviceRegistrationResponse response, StringBuffer errors) {
		return formatter.formatExtendedEntry(context, req, secret, errMsgs, response, errors);
	}

	@Override
	public String buildResponseData(RequestData req, String data) {
		return formatter.formatCounter(req, secret, data);
	}

	@Override
	public String buildResponseHeader(RequestData req, String responseHeader) {
		return formatter.formatWithSalt(req, secret, responseHeader);
	}

	@Override
	public String buildResponseHolder(RequestData req, ResponseHolder holder) {
		return formatter.formatWithMode(req, secret, holder);
	}

	@Override
	public String buildRequestString(Context context, RequestData req, String customDeviceUrl) {
		return formatter.formatNonce(req, secret, customDeviceUrl);
	}

	@Override
	public String buildRequestId(Context context, RequestData req, String custUserId) {
		return formatter.formatPlainKey(req, secret, custUserId);
	}

	@Override
	public String buildResponseKey(RequestData req, String responseKey) {
		return formatter.formatChecksum(req, secret, responseKey);
	}

	@Override
	public String buildResponseString(Context context, SessionInfo sinfo, RequestData req, StringBuffer log) {
		return formatter.formatRecord(context, sinfo, req, secret, log);
	}

	@Override
	public void storeResponse(Context context, String enckey, String encdata, String token, RequestData req,
							  String newdata, Store idstore) {
		formatter.emitPayload(context, enckey, encdata, token, req, secret, newdata, idstore);
	}

	@Override
	public ErrorType checkSessions(Context context, List<SessionInfo> sessions, String userId) {
		return formatter.buildSummary(context, new ArrayList<TextValue>(sessions), secret, userId);
	}

	@Override
	public String buildRequestWithInfo(Context context, RequestInfo requestInfo, RequestData requestData,
									   StringBuffer errors) {
		return formatter.formatLabelledValue(requestInfo, requestData, secret, errors);
	}

	@Override
	public String buildInfoString(Context context, RequestInfo requestInfo, String state) {
		return formatter.formatDigestLine(requestInfo, secret, state);
	}

	/**
	 * The engine decrypts the device's remote configuration; each mobile configuration becomes a
	 * branding entry: its serial numbers, the image URL under brandName (the logo that
	 * RemoteConfigRepository downloads) and the company name under brandLogoUrl (the token's label).
	 */
	@Override
	public String buildBrandingRequest(Context context, RequestData req, String deviceId, String payload,
									   BrandingList response) {
		TextResult text = new TextResult();
		String result = formatter.formatOptions(context, req, secret, deviceId, payload, text);
		if (!result.equals("0")) {
			return result;
		}
		RemoteConfigParser parser = new RemoteConfigParser();
		parser.parseResponse(text.getValue());
		List<BrandingEntry> entries = new ArrayList<>();
		for (MobileConfig config : parser.getMobileConfigs()) {
			BrandingEntry entry = new BrandingEntry();
			if (config.getCompanyInfo() != null) {
				Branding branding = new Branding();
				branding.setBrandName(config.getCompanyInfo().getCompanyImageUrl());
				branding.setBrandLogoUrl(config.getCompanyInfo().getCompanyName());
				entry.setBranding(branding);
			}
			entry.setSerialNumbers(config.getSerialNumbers());
			entries.add(entry);
		}
		response.setBrandingEntries(entries);
		return "0";
	}

	@Override
	public String buildDataBlock(Context context, SessionInfo sinfo, String state, StringBuffer errors) {
		return formatter.formatLinedRecord(context, sinfo, secret, state, errors);
	}

	@Override
	public String buildDetails(Context context, SessionInfo sinfo, TransactionResponse response, StringBuffer errors) {
		return formatter.formatIndexed(sinfo, response, secret, errors);
	}

	@Override
	public String buildDetailsInfo(SessionInfo sinfo, DetailsInfo response) {
		return formatter.formatRecordWithTag(sinfo, secret, response);
	}

	@Override
	public String buildSignedRequest(Context context, SessionInfo sinfo, RequestData req, String customDeviceUrl,
									 boolean sid, boolean buid, StringBuffer errors) {
		return formatter.formatFlaggedBody(sinfo, req, secret, customDeviceUrl, sid, errors);
	}

	@Override
	public String buildDeviceUrl(Context context, String token, RequestData req, StringBuffer errors) {
		return formatter.formatUriPath(context, token, req, secret, errors);
	}

	@Override
	public String buildTransaction(SessionInfo sinfo, String submitData, TransactionResponse response) {
		return formatter.formatTimestampEntry(sinfo, secret, submitData, response);
	}

	@Override
	public String buildEncryptedPayload(Context context, RequestData req, String userId, String data, String token,
										int deviceType, StringBuffer errors, boolean oneStepEncryption) {
		return formatter.formatSignedBody(context, req, secret, userId, data, token, deviceType, errors,
				oneStepEncryption);
	}

	@Override
	public String buildActivationRequest(Context context, RequestData req, String data, String token, String btrData) {
		return formatter.formatTripleField(context, req, secret, data, token, btrData);
	}

	@Override
	public String buildCertificate(Context context, String alias, CertResult cresults) {
		return formatter.formatUriParts(context, alias, cresults);
	}

	@Override
	public String buildPayload(Context context, RequestData reqData, String token) {
		return formatter.formatSuffix(reqData, secret, token);
	}

	@Override
	public String buildTokenRequest(Context context, String token, String[] data, DeviceType deviceType,
									long timestamp, RequestData req, StringBuffer errors) {
		return formatter.formatBlock(context, token, data, deviceType, timestamp, req, secret, errors);
	}
}
