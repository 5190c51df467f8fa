// Stand-in for the account server (not reachable here): the other side of the SDK's message
// formats and crypto, as the SDK code (app.*) defines them. AccountServer does the HTTP work and
// keeps the state; an implementation of this interface reads and writes the SDK's messages.
package com.oblato.authpoint.stub.server;

import java.util.Map;

public interface MessageCodec {

    /** Creates the token's secrets in token.secrets and returns the activation data (QR payload). */
    String newActivation(AccountServer.Token token, String serverUrl);

    /** Answers one activation step (login, signature, token) of the SDK's exchange; null rejects. */
    String activationStep(AccountServer.Token token, int step, String body);

    /** Checks the final activation request (record id and auth header); returns its reply, null rejects. */
    String finishActivation(AccountServer.Token token, String recordId, String authHeader);

    /** Whether an auth header is the activated token's authorization. */
    boolean checkAuthorization(AccountServer.Token token, String authHeader);

    /** Whether a code is the activated token's code now. */
    boolean checkCode(AccountServer.Token token, String code);

    /** Credential reply of the token sync (GET of the sync path). */
    String syncReply(AccountServer.Token token);

    /** Push registration: the device's request, the challenge for it, and the check of the answer. */
    String deviceId(AccountServer.Token token, String body);
    String deviceChallenge(AccountServer.Token token, AccountServer.Device device);
    boolean checkDeviceAnswer(AccountServer.Token token, AccountServer.Device device, String body);

    /** Push data (FCM data map) of a transaction or device-verification request. */
    Map<String, String> pushData(AccountServer.Token token, AccountServer.Request request);

    /** The request's encrypted data as a pending pull serves it (Message.data). */
    String requestData(AccountServer.Token token, AccountServer.Request request);

    /** Reads an answer (approve true/false) to a request; null when its code or signature is wrong. */
    Boolean readAnswer(AccountServer.Token token, AccountServer.Request request, String body);

    /** Reply body the app reads after an accepted answer. */
    String answerReply(AccountServer.Token token, AccountServer.Request request);

    /** Which request a receipt or pending pull names. */
    String requestIdOf(AccountServer.Token token, String body);

    /** Remote-config reply carrying the token's branding with logo URLs on this server. */
    String configReply(AccountServer.Token token, String body, String logoUrl);
}
