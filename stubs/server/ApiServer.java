/*
 * Replacement for the app's API server and for Qiniu's upload server, which cannot be had here.
 * Run it with: java stubs/server/ApiServer.java <folder> <port>   (binds 127.0.0.1 only)
 *
 * Its answers come from the packages in <folder>, the newest version winning:
 *   page-<version>.zip          page bundles        (version.page, checkVersion)
 *   app-<version>.apk           app packages        (version.app, checkVersion)
 *   <type>-<version>.apk        big-pad packages    (bigPad.app, type "bizpad" or "servicepad")
 *   welcome.<ext>               the welcome picture (getWelcome)
 *   <package>.properties        optional: desc, force and future of that package
 * Every file of the folder is served under /files/, and a Qiniu form upload (POST / with token,
 * key and file) is checked against the tokens that qiniu/uptokenV2 signs and saved into the folder.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    private final File folder;
    private final String base;
    private final String accessKey = randomKey();
    private final String secretKey = randomKey();

    ApiServer(File folder, int port) {
        this.folder = folder;
        this.base = "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = Integer.parseInt(args[1]);
        ApiServer api = new ApiServer(folder, port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("ApiServer serving " + folder.getAbsolutePath() + " at " + api.base);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String request = new String(body, StandardCharsets.UTF_8);
            System.out.println("ApiServer: " + exchange.getRequestMethod() + " " + path);
            if (path.equals("/api.html")) {
                send(exchange, 200, "text/plain", base);
            } else if (path.equals("/getWelcome")) {
                File welcome = find("welcome", "");
                send(exchange, 200, "application/json", "{\"code\":0,\"data\":{\"pic\":" + quote(welcome == null ? "" : url(welcome)) + "}}");
            } else if (path.equals("/version.page")) {
                send(exchange, 200, "application/json", "{\"code\":0,\"data\":" + versionAnswer("page", ".zip", field(request, "version")) + "}");
            } else if (path.equals("/version.app")) {
                send(exchange, 200, "application/json", "{\"code\":0,\"data\":" + versionAnswer("app", ".apk", field(request, "version")) + "}");
            } else if (path.equals("/checkVersion")) {
                send(exchange, 200, "application/json", "{\"code\":0,\"data\":" + checkVersion(field(request, "appVersion"), field(request, "pageVersion")) + "}");
            } else if (path.equals("/bigPad.app")) {
                send(exchange, 200, "application/json", versionAnswer(field(request, "type"), ".apk", field(request, "version")));
            } else if (path.equals("/qiniu/uptokenV2")) {
                send(exchange, 200, "application/json", "{\"code\":0,\"data\":{\"uptoken\":" + quote(upToken()) + "}}");
            } else if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    sendFile(exchange, file);
                }
            } else if (path.equals("/") && "POST".equals(exchange.getRequestMethod())) {
                upload(exchange, body);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The newest package of a kind against the version asked about, in the answer's shape. */
    private String versionAnswer(String kind, String suffix, String version) throws IOException {
        File newest = newest(kind, suffix);
        if (newest == null || compare(versionOf(newest, kind, suffix), version) <= 0) {
            return "{\"latest\":true}";
        }
        String newVersion = versionOf(newest, kind, suffix);
        Properties about = about(newest);
        return "{\"latest\":false,\"type\":" + quote(kind) + ",\"version\":" + quote(newVersion)
                + ",\"latestVersion\":" + quote(newVersion) + ",\"url\":" + quote(url(newest))
                + ",\"desc\":" + quote(about.getProperty("desc", "")) + ",\"force\":" + Boolean.parseBoolean(about.getProperty("force"))
                + ",\"isForce\":" + Boolean.parseBoolean(about.getProperty("force"))
                + ",\"future\":" + quote(about.getProperty("future", "")) + "}";
    }

    /** An app update first, else a page update, else latest. */
    private String checkVersion(String appVersion, String pageVersion) throws IOException {
        String app = versionAnswer("app", ".apk", appVersion);
        return app.contains("\"latest\":false") ? app : versionAnswer("page", ".zip", pageVersion);
    }

    private File newest(String kind, String suffix) {
        File best = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.startsWith(kind + "-") && name.endsWith(suffix)
                    && (best == null || compare(versionOf(file, kind, suffix), versionOf(best, kind, suffix)) > 0)) {
                best = file;
            }
        }
        return best;
    }

    private static String versionOf(File file, String kind, String suffix) {
        String name = file.getName();
        return name.substring(kind.length() + 1, name.length() - suffix.length());
    }

    /** Compares dotted versions part by part as numbers; a missing version is 0. */
    static int compare(String a, String b) {
        String[] x = (a == null || a.isEmpty() ? "0" : a).split("\\.");
        String[] y = (b == null || b.isEmpty() ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0;
            long q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long parse(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private Properties about(File file) throws IOException {
        Properties properties = new Properties();
        File sidecar = new File(file.getPath() + ".properties");
        if (sidecar.isFile()) {
            try (InputStream in = new FileInputStream(sidecar)) {
                properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return properties;
    }

    private File find(String prefix, String suffix) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith(prefix + ".") && file.getName().endsWith(suffix) && !file.getName().endsWith(".properties")) {
                return file;
            }
        }
        return null;
    }

    private String url(File file) {
        return base + "files/" + file.getName();
    }

    /** A Qiniu upload token: access key, signature and the encoded put policy. */
    private String upToken() throws Exception {
        String policy = "{\"scope\":\"" + folder.getName() + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + sign(encoded) + ":" + encoded;
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** A Qiniu form upload: multipart fields token, key (optional) and file. */
    private void upload(HttpExchange exchange, byte[] body) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            send(exchange, 400, "application/json", "{\"error\":\"not a form upload\"}");
            return;
        }
        Map<String, byte[]> fields = multipart(body, boundary.group(1));
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        String[] parts = token.split(":");
        // Only the access key and the HMAC-SHA1 signature of the encoded policy are checked; the
        // policy's deadline and scope are never decoded. Qiniu, by contrast, rejects an expired
        // token and a key that falls outside the token's scope.
        if (parts.length != 3 || !parts[0].equals(accessKey) || !parts[1].equals(sign(parts[2])) || !fields.containsKey("file")) {
            send(exchange, 401, "application/json", "{\"error\":\"bad token\"}");
            return;
        }
        byte[] content = fields.get("file");
        StringBuilder hash = new StringBuilder();
        // The hash returned here is the lowercase hex SHA-1 of the file. Qiniu instead returns its
        // own etag, a URL-safe Base64 string built on SHA-1, so clients cannot compare the two
        // hashes across servers.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
            hash.append(String.format("%02x", b));
        }
        // When no key field is sent, the hex SHA-1 names the saved file. Qiniu likewise falls back
        // to the file's hash, but in its etag form, so the same upload lands under a different
        // name here.
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash.toString();
        File target = new File(folder, key);
        if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            send(exchange, 400, "application/json", "{\"error\":\"bad key\"}");
            return;
        }
        // An existing file with this key is silently overwritten. Qiniu by default refuses to
        // replace a different file under an existing key unless the token's scope names that key.
        Files.write(target.toPath(), content);
        send(exchange, 200, "application/json", "{\"hash\":" + quote(hash.toString()) + ",\"key\":" + quote(key) + "}");
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    int from = headersEnd + 4;
                    byte[] value = new byte[Math.max(0, next - 2 - from)];
                    System.arraycopy(body, from, value, 0, value.length);
                    fields.put(name.group(1), value);
                }
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String randomKey() {
        byte[] bytes = new byte[20];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
