/*
 * Declares what a config backend supplies: setup, many builders that turn session, request, device
 * and response objects into strings, storing of an encrypted response, and a session check that
 * returns an ErrorType. Several builders also take a StringBuffer. Because it is mutable, an
 * implementation can pass a second text result back to the caller through it while returning a
 * String. ConfigStore extends this interface without adding members, and ConfigStoreProvider
 * obtains implementations.
 */
package app.config;

import android.content.Context;

import app.crypto.cipher.Store;
import app.device.DeviceRegistrationResponse;
import app.device.DeviceType;
import app.device.SessionStatus;
import app.device.TransactionResponse;
import app.remote.config.BrandingList;
import app.remote.config.CertResult;
import app.remote.config.DetailsInfo;
import app.remote.config.IdentityException;
import app.remote.config.InfoHolder;
import app.remote.config.RequestData;
import app.remote.config.RequestInfo;
import app.remote.config.ResponseHolder;
import app.remote.config.SdkSettings;
import app.remote.config.SessionInfo;
import app.remote.config.StatusInfo;

import java.util.List;

public interface ConfigBackend {
	/**
	 * Declared to throw InterruptedException, so an implementation may block here and callers must
	 * handle interruption.
	 */
	void initialize(Context context) throws InterruptedException;

	String buildSessionStatus(Context context, SessionInfo sinfo, boolean completed);

	String buildInfoStatus(Context context, RequestInfo info, boolean completed);

	String buildSessionField(Context context, SessionInfo sinfo, String currentState,
			StringBuffer errors);

	String buildSessionBody(Context context, SessionInfo sinfo, RequestData req, StringBuffer errors);

	String buildSessionRequest(Context context, SessionInfo sinfo, String currentState);

	String buildSessionTokenRequest(Context context, SessionInfo sinfo, RequestData req,
			String state);

	String buildSessionPayload(Context context, SessionInfo sinfo, RequestData req,
			String sessionToken, StringBuffer errors);

	String buildSessionBuffer(Context context, SessionInfo sinfo, RequestData req,
			StringBuffer errors);

	/**
	 * Takes two separate StringBuffers, body and userResponse, plus the isToken switch and a
	 * SessionStatus; an implementation can read or append to either buffer.
	 */
	String buildSessionXml(Context context, RequestData req, StringBuffer body,
			StringBuffer userResponse, String token, boolean isToken, SessionStatus status);

	String buildSessionUrl(Context context, SessionInfo sinfo);

	String buildSessionInfo(Context context, SessionInfo sinfo, RequestData reqData,
							StringBuffer errors);

	/**
	 * One of the few builders taking no Context; its tokenIV buffer can carry output alongside the
	 * returned String.
	 */
	String buildDataString(String token, String iv, StringBuffer tokenIV);

	String buildStatus(Context context, StatusInfo info, StringBuffer errors);

	String buildRequestBody(Context context, SessionInfo sinfo, RequestData req,
			String current, StringBuffer errors);

	String buildRequestParams(Context context, RequestData req, String uid, String signature,
							  StringBuffer errors);

	String buildRequestHeader(Context context, RequestData req);

	String buildRequestData(Context context, RequestData req);

	String buildDeviceRequest(Context context, SessionStatus sessionStatus, SdkSettings devSettings);

	String buildRequestXml(Context context, RequestInfo info, StringBuffer transId);

	String buildInfoHolder(Context context, RequestInfo info, InfoHolder holder);

	String buildDataField(Context context, RequestData req, String currentState);

	String buildKey(Context context, String username, String key);

	String buildUserRequest(Context context, RequestData req, String errMsgs,
			StringBuffer responseMessage);

	String buildDeviceResponse(Context context, RequestData req, String errMsgs,
			DeviceRegistrationResponse response, StringBuffer errors);

	/**
	 * buildResponseData, buildResponseHeader, buildResponseHolder and buildResponseKey take no
	 * Context, only the request and one value each.
	 */
	String buildResponseData(RequestData req, String data);

	String buildResponseHeader(RequestData req, String responseHeader);

	String buildResponseHolder(RequestData req, ResponseHolder holder);

	String buildRequestString(Context context, RequestData req, String customDeviceUrl);

	String buildRequestId(Context context, RequestData req, String custUserId);

	String buildResponseKey(RequestData req, String responseKey);

	String buildResponseString(Context context, SessionInfo sinfo, RequestData req, StringBuffer log);

	/**
	 * Returns nothing; any outcome must come through the Store argument or other state the
	 * implementation keeps.
	 */
	void storeResponse(Context context, String enckey, String encdata, String token, RequestData req,
			String newdata, Store idstore);

	/**
	 * The only method here returning an ErrorType, one of the five ErrorType constants; it can
	 * also end with IdentityException instead of a value.
	 */
	ErrorType checkSessions(Context context, List<SessionInfo> sessions, String userId) throws IdentityException;

	String buildRequestWithInfo(Context context, RequestInfo requestInfo, RequestData requestData,
			StringBuffer errors);

	String buildInfoString(Context context, RequestInfo requestInfo, String state);

	String buildBrandingRequest(Context context, RequestData req, String deviceId, String payload,
			BrandingList response);

	String buildDataBlock(Context context, SessionInfo sinfo, String state, StringBuffer errors);

	String buildDetails(Context context, SessionInfo sinfo, TransactionResponse response,
			StringBuffer errors);

	String buildDetailsInfo(SessionInfo sinfo, DetailsInfo response);

	/**
	 * Carries two boolean switches, sid and buid, beside the custom device URL.
	 */
	String buildSignedRequest(Context context, SessionInfo sinfo, RequestData req,
			String customDeviceUrl, boolean sid, boolean buid, StringBuffer errors);

	String buildDeviceUrl(Context context, String token, RequestData req, StringBuffer errors);

	String buildTransaction(SessionInfo sinfo, String submitData, TransactionResponse response);

	/**
	 * deviceType here is a plain int, while buildTokenRequest takes a DeviceType;
	 * oneStepEncryption is a further boolean switch.
	 */
	String buildEncryptedPayload(Context context, RequestData req, String userId, String data,
			String token, int deviceType, StringBuffer errors, boolean oneStepEncryption);

	String buildActivationRequest(Context context, RequestData req, String data, String token,
			String btrData);

	String buildCertificate(Context context, String alias, CertResult cresults);

	String buildPayload(Context context, RequestData reqData, String token);

	/**
	 * Takes the data as a String array and the timestamp as a long, together with a DeviceType and
	 * the request.
	 */
	String buildTokenRequest(Context context, String token, String[] data, DeviceType deviceType,
			long timestamp, RequestData req, StringBuffer errors);
}
