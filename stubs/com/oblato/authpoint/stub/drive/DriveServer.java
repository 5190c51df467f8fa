// Stand-in for Google Drive, which can't be reached here: a small HTTP server on 127.0.0.1 that
// serves the Drive v3 REST calls the app's Drive client (app/drive/DriveRepository) makes: files
// list, create (metadata only or with a resumable media upload), get (metadata or alt=media),
// update with media, delete, and about (storage quota). Each OAuth bearer token is one account
// with its own files; the quota usage is the size of that account's files.
package com.oblato.authpoint.stub.drive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    /** One Drive file: its metadata and content. */
    public static class DriveFile {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public String name;
        public String mimeType;
        public List<String> parents = new ArrayList<>();
        public String createdTime = Instant.now().toString();
        public String modifiedTime = createdTime;
        public byte[] content = new byte[0];
    }

    /** A resumable upload in progress: the file it creates or updates and the bytes so far. */
    private static class Upload {
        String account;
        DriveFile file;
        JsonObject metadata;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private final Gson gson = new Gson();
    private final long quotaLimit;
    private final Map<String, Map<String, DriveFile>> accounts = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private HttpServer server;

    public DriveServer(long quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    public DriveServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL to give the Drive client. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The files of the account signed in with this bearer token, or of every account if null. */
    public synchronized List<DriveFile> files(String bearer) {
        List<DriveFile> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, DriveFile>> e : accounts.entrySet()) {
            if (bearer == null || e.getKey().equals(bearer)) {
                all.addAll(e.getValue().values());
            }
        }
        return all;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(ex, 401, error(401, "Login Required"));
                return;
            }
            String account = auth.substring(7);
            Map<String, DriveFile> files = accounts.computeIfAbsent(account, k -> new LinkedHashMap<>());
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            // The Google client gzips request bodies, as Drive accepts.
            byte[] body = read("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());

            if (path.equals("/drive/v3/about") && method.equals("GET")) {
                long usage = 0;
                for (DriveFile f : files.values()) {
                    usage += f.content.length;
                }
                JsonObject quota = new JsonObject();
                quota.addProperty("limit", String.valueOf(quotaLimit));
                quota.addProperty("usage", String.valueOf(usage));
                JsonObject about = new JsonObject();
                about.addProperty("kind", "drive#about");
                about.add("storageQuota", quota);
                send(ex, 200, about.toString());
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                String space = query.getOrDefault("spaces", "drive");
                List<JsonObject> list = new ArrayList<>();
                for (DriveFile f : files.values()) {
                    if (f.parents.contains("appDataFolder") == space.contains("appDataFolder")) {
                        list.add(json(f));
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("kind", "drive#fileList");
                result.add("files", gson.toJsonTree(list));
                send(ex, 200, result.toString());
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                DriveFile f = apply(new DriveFile(), parse(body));
                files.put(f.id, f);
                send(ex, 200, json(f).toString());
            } else if (path.startsWith("/upload/drive/v3/files") && query.containsKey("upload_id")) {
                continueUpload(ex, files, account, query.get("upload_id"), body);
            } else if (path.startsWith("/upload/drive/v3/files")) {
                if (!"resumable".equals(query.get("uploadType"))) {
                    send(ex, 400, error(400, "Unsupported upload type"));
                    return;
                }
                Upload upload = new Upload();
                upload.account = account;
                upload.metadata = parse(body);
                String id = path.substring("/upload/drive/v3/files".length()).replace("/", "");
                if (!id.isEmpty()) {
                    upload.file = files.get(id);
                    if (upload.file == null || !method.equals("PATCH")) {
                        send(ex, 404, error(404, "File not found: " + id));
                        return;
                    }
                } else if (!method.equals("POST")) {
                    send(ex, 405, error(405, "Method not allowed"));
                    return;
                }
                String uploadId = UUID.randomUUID().toString();
                uploads.put(uploadId, upload);
                ex.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v3/files"
                        + (id.isEmpty() ? "" : "/" + id) + "?uploadType=resumable&upload_id=" + uploadId);
                send(ex, 200, "");
            } else if (path.startsWith("/drive/v3/files/")) {
                DriveFile f = files.get(path.substring("/drive/v3/files/".length()));
                if (f == null) {
                    send(ex, 404, error(404, "File not found"));
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    ex.getResponseHeaders().set("Content-Type", f.mimeType == null ? "application/octet-stream" : f.mimeType);
                    ex.sendResponseHeaders(200, f.content.length == 0 ? -1 : f.content.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(f.content);
                    }
                } else if (method.equals("GET")) {
                    send(ex, 200, json(f).toString());
                } else if (method.equals("PATCH")) {
                    apply(f, parse(body));
                    send(ex, 200, json(f).toString());
                } else if (method.equals("DELETE")) {
                    files.remove(f.id);
                    send(ex, 204, "");
                } else {
                    send(ex, 405, error(405, "Method not allowed"));
                }
            } else {
                send(ex, 404, error(404, "Not found: " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    /** A chunk of a resumable upload; the last chunk stores the file (308 asks for the rest). */
    private void continueUpload(HttpExchange ex, Map<String, DriveFile> files, String account, String uploadId,
                                byte[] body) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.account.equals(account)) {
            send(ex, 404, error(404, "Upload not found"));
            return;
        }
        upload.received.write(body);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? "*" : range.substring(range.indexOf('/') + 1);
        if (!total.equals("*") && upload.received.size() < Long.parseLong(total)) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
            send(ex, 308, "");
            return;
        }
        uploads.remove(uploadId);
        DriveFile f = apply(upload.file == null ? new DriveFile() : upload.file, upload.metadata);
        f.content = upload.received.toByteArray();
        f.modifiedTime = Instant.now().toString();
        files.put(f.id, f);
        send(ex, 200, json(f).toString());
    }

    private DriveFile apply(DriveFile f, JsonObject metadata) {
        if (metadata.has("name")) {
            f.name = metadata.get("name").getAsString();
        }
        if (metadata.has("mimeType")) {
            f.mimeType = metadata.get("mimeType").getAsString();
        }
        if (metadata.has("parents")) {
            f.parents = new ArrayList<>();
            metadata.getAsJsonArray("parents").forEach(p -> f.parents.add(p.getAsString()));
        }
        if (metadata.has("createdTime")) {
            f.createdTime = metadata.get("createdTime").getAsString();
        }
        return f;
    }

    private JsonObject json(DriveFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("mimeType", f.mimeType);
        o.add("parents", gson.toJsonTree(f.parents));
        o.addProperty("createdTime", f.createdTime);
        o.addProperty("modifiedTime", f.modifiedTime);
        o.addProperty("size", String.valueOf(f.content.length));
        return o;
    }

    private JsonObject parse(byte[] body) {
        return body.length == 0 ? new JsonObject()
                : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message.replace("\"", "'") + "\"}}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(eq < 0 ? pair : pair.substring(0, eq),
                        eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
