// Stand-in for the app's account server, which can't be reached here: a small HTTP server on
// 127.0.0.1 that serves the calls of infrastructure/ApiClient at the paths of the app's string
// resources, keeps tokens, push registrations, transactions and device-verification requests,
// records answers, serves pending requests and token logos. The SDK's message formats and crypto
// are the MessageCodec's part.
package com.oblato.authpoint.stub.server;

import android.content.Context;

import com.oblato.authpoint.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountServer {

    /** Request types as the app's NotificationType codes them. */
    public static final int TRANSACTION = 1;
    public static final int DEVICE_NOTIFICATION = 2;

    public static class Token {
        public final String id;
        public final String name;
        public final String userId;
        public final Map<String, String> secrets = new LinkedHashMap<>();
        public int step;
        public boolean active;
        public boolean deleted;
        public boolean migrated;
        public final List<Device> devices = new ArrayList<>();
        public final List<Request> requests = new ArrayList<>();

        Token(String id, String name, String userId) {
            this.id = id;
            this.name = name;
            this.userId = userId;
        }
    }

    public static class Device {
        public final long id;
        public String deviceId;
        public String pushToken;
        public boolean registered;
        public String challenge;

        Device(long id, String deviceId) {
            this.id = id;
            this.deviceId = deviceId;
        }
    }

    public static class Request {
        public final String id;
        public final int type;
        public final String title;
        public final long createdOn;
        public boolean received;
        public Boolean approved;

        Request(String id, int type, String title, long createdOn) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.createdOn = createdOn;
        }
    }

    private final Context context;
    private final MessageCodec codec;
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer server;

    public AccountServer(Context context, MessageCodec codec) {
        this.context = context;
        this.codec = codec;
    }

    public synchronized AccountServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The base URL a token's activation data carries: every call of that token goes below it. */
    public String baseUrl(Token token) {
        return rootUrl() + "t/" + token.id + "/";
    }

    public String logoUrl(Token token) {
        return rootUrl() + "logo/" + token.id + ".png";
    }

    /** Whether a code is the token's current code (as its SDK computes it from the activated key). */
    public synchronized boolean checkCode(Token token, String code) {
        return token.active && !token.deleted && codec.checkCode(token, code);
    }

    /** A new token waiting for activation; returns its activation data (QR payload). */
    public synchronized String newActivation(String name, String userId) {
        Token token = new Token(UUID.randomUUID().toString().replace("-", ""), name, userId);
        tokens.put(token.id, token);
        return codec.newActivation(token, baseUrl(token));
    }

    public synchronized Token token(String id) {
        return tokens.get(id);
    }

    public synchronized List<Token> tokens() {
        return new ArrayList<>(tokens.values());
    }

    /** Creates a transaction for an activated token and returns the push data FCM would deliver. */
    public Map<String, String> createTransaction(Token token, String title) {
        return push(token, TRANSACTION, title);
    }

    /** Creates a device-verification request and returns its push data. */
    public Map<String, String> createVerification(Token token, String title) {
        return push(token, DEVICE_NOTIFICATION, title);
    }

    private synchronized Map<String, String> push(Token token, int type, String title) {
        if (!token.active || token.deleted) {
            throw new IllegalStateException("token not active: " + token.id);
        }
        Request request = new Request(String.valueOf(ids.incrementAndGet()), type, title, System.currentTimeMillis());
        token.requests.add(request);
        return codec.pushData(token, request);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            if (path.startsWith("/logo/") && method.equals("GET")) {
                Token token = tokens.get(path.substring(6).replace(".png", ""));
                if (token == null) {
                    error(exchange, 404, "404");
                } else {
                    reply(exchange, 200, "image/png", logo(token));
                }
                return;
            }
            String[] parts = path.split("/", 4);
            Token token = parts.length == 4 && parts[1].equals("t") ? tokens.get(parts[2]) : null;
            if (token == null || token.deleted) {
                error(exchange, 404, "404");
                return;
            }
            route(exchange, token, method, parts[3], body);
        } catch (RuntimeException e) {
            error(exchange, 500, "500");
        }
    }

    private String res(int id) {
        return context.getString(id);
    }

    private void route(HttpExchange ex, Token token, String method, String path, String body) throws IOException {
        String activations = res(R.string.wg75);
        String devices = res(R.string.wg77);
        if (method.equals("POST") && path.equals(activations)) {
            token.step = 0;
            activationStep(ex, token, body);
        } else if (method.equals("PATCH") && path.startsWith(activations + "/")) {
            activationStep(ex, token, body);
        } else if (method.equals("DELETE") && path.startsWith(res(R.string.wg103) + "/")) {
            String recordId = path.substring(res(R.string.wg103).length() + 1);
            // The header is Constants.WGC_AUTH_HEADER. The same call ends an activation
            // (ActivationManager) and deletes an active token (TokenDeleter).
            String header = ex.getRequestHeaders().getFirst(res(R.string.k_wgc_auth_header));
            String reply = header == null || recordId.isEmpty() ? null : token.active
                    ? (codec.checkAuthorization(token, header) ? "" : null) : codec.finishActivation(token, recordId, header);
            if (reply == null) {
                error(ex, 401, "401");
            } else {
                if (token.active) {
                    token.deleted = true;
                } else {
                    token.active = true;
                }
                text(ex, 200, reply);
            }
        } else if (method.equals("POST") && path.startsWith(res(R.string.wg76)) && token.active) {
            // TokenMigrator: the token moves to another device; this one's registration ends.
            token.migrated = true;
            token.devices.clear();
            text(ex, 200, "");
        } else if (method.equals("GET") && path.equals(res(R.string.wg79))) {
            text(ex, 200, codec.syncReply(token));
        } else if (method.equals("POST") && path.equals(devices) && codec.deviceId(token, body) != null) {
            Device device = new Device(ids.incrementAndGet(), codec.deviceId(token, body));
            device.pushToken = pushToken(device);
            token.devices.add(device);
            ex.getResponseHeaders().add(res(R.string.header_location), baseUrl(token) + devices + "/" + device.id);
            text(ex, 201, "");
        } else if (path.startsWith(devices + "/")) {
            Device device = findDevice(token, path.substring(devices.length() + 1));
            if (device == null) {
                error(ex, 404, "404");
            } else if (method.equals("GET")) {
                device.challenge = codec.deviceChallenge(token, device);
                text(ex, 200, device.challenge);
            } else if (method.equals("PUT") && device.challenge != null && codec.checkDeviceAnswer(token, device, body)) {
                device.registered = true;
                device.pushToken = pushToken(device);
                text(ex, 200, "");
            } else {
                error(ex, 400, "400");
            }
        } else if (method.equals("POST") && (path.equals(res(R.string.wg78)) || path.equals(res(R.string.wg102)))) {
            answer(ex, token, path.equals(res(R.string.wg78)) ? TRANSACTION : DEVICE_NOTIFICATION, body);
        } else if (method.equals("POST") && (path.equals(res(R.string.wg112)) || path.equals(res(R.string.wg105)))) {
            Request request = findRequest(token, codec.requestIdOf(token, body));
            if (request == null) {
                error(ex, 404, "201005001");
            } else {
                request.received = true;
                text(ex, 200, "");
            }
        } else if (method.equals("POST") && path.equals(res(R.string.wg122))) {
            pending(ex, token);
        } else if (method.equals("POST") && path.equals(res(R.string.wg111))) {
            text(ex, 200, codec.configReply(token, body, logoUrl(token)));
        } else {
            error(ex, 404, "404");
        }
    }

    private void activationStep(HttpExchange ex, Token token, String body) throws IOException {
        String reply = token.step < 3 ? codec.activationStep(token, token.step, body) : null;
        if (reply == null) {
            // The activation error codes the app tells apart (ApiException: invalid QR code).
            error(ex, 400, "004004001");
        } else {
            token.step++;
            text(ex, 200, reply);
        }
    }

    private void answer(HttpExchange ex, Token token, int type, String body) throws IOException {
        Request request = findRequest(token, codec.requestIdOf(token, body));
        if (request == null || request.type != type || request.approved != null) {
            // The app offers a retry for this code.
            error(ex, 404, "201005001");
            return;
        }
        Boolean approved = codec.readAnswer(token, request, body);
        if (approved == null) {
            error(ex, 401, "401");
            return;
        }
        request.approved = approved;
        text(ex, 200, codec.answerReply(token, request));
    }

    /** The newest unanswered request as the app's Message (data, type, createdOn). */
    private void pending(HttpExchange ex, Token token) throws IOException {
        Request newest = null;
        for (Request r : token.requests) {
            if (r.approved == null && (newest == null || r.createdOn >= newest.createdOn)) {
                newest = r;
            }
        }
        if (newest == null) {
            // DeviceSync ends in "nothing pending" for this code.
            error(ex, 404, "206025002");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", codec.requestData(token, newest));
            json.put("type", newest.type);
            json.put("createdOn", newest.createdOn);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        text(ex, 200, json.toString());
    }

    /** The push token a device registration carries (its installation id). */
    private String pushToken(Device device) {
        try {
            return new JSONObject(device.deviceId).optString(res(R.string.s_installationId));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Device findDevice(Token token, String id) {
        for (Device d : token.devices) {
            if (String.valueOf(d.id).equals(id)) {
                return d;
            }
        }
        return null;
    }

    private Request findRequest(Token token, String id) {
        for (Request r : token.requests) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** A logo of the token's own: its initial on a colour taken from its id. */
    private byte[] logo(Token token) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(token.id.hashCode() | 0xff000000));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An error body as model/ErrorInterceptor reads it: {"errors":[{"code":..,"message":..}]}. */
    private void error(HttpExchange ex, int status, String code) throws IOException {
        try {
            JSONObject error = new JSONObject().put(res(R.string.code), code).put(res(R.string.message), "HTTP " + status);
            text(ex, status, new JSONObject().put(res(R.string.errors), new JSONArray().put(error)).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private void text(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, res(R.string.media_type_json), body.getBytes(StandardCharsets.UTF_8));
    }

    private void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = ex.getRequestBody().read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
