// Stands in for the app's backend: busiType "filesystem" (base URL, temporary storage credentials)
// and the object store itself at /oss/<bucket>/<key> (PUT with issued credentials, GET public).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FileActions implements Actions, HttpHandler {
    public static final String BUCKET = "files";
    public static final String REGION = "local";

    private final State state;

    FileActions(State state) {
        this.state = state;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + BackendServer.httpPort() + "/oss/" + BUCKET + "/";
    }

    @Override
    public Object act(String action, Req req) {
        switch (action) {
            case "getBaseUrl":
                // without the closing slash: the app adds one (MainActivity)
                return Actions.obj("oss_base_url", baseUrl().substring(0, baseUrl().length() - 1));
            case "getTmpSecret": {
                req.session();
                String[] c = req.state.issueOssCredential();
                return Actions.obj("bucket_name", BUCKET, "region_name", REGION, "tmp_secret_id", c[0],
                        "tmp_secret_key", c[1], "session_token", c[2],
                        "start_time", Long.parseLong(c[3]), "expired_time", Long.parseLong(c[4]));
            }
            default:
                throw Actions.unknown("filesystem", action);
        }
    }

    /** /oss/<bucket>/<key>: PUT stores (403 without valid credentials), GET and HEAD read. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            String prefix = "/oss/" + BUCKET + "/";
            String method = ex.getRequestMethod();
            if (!path.startsWith(prefix) || path.length() == prefix.length()) {
                reply(ex, 404, "text/plain", "NoSuchBucket".getBytes(StandardCharsets.UTF_8), method);
                return;
            }
            String key = path.substring(prefix.length());
            if ("PUT".equals(method) || "POST".equals(method)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                synchronized (state) {
                    // Only the secret id and session token headers are passed to the credential
                    // check here, whereas a real object store verifies a signed Authorization
                    // header computed with the secret key.
                    if (!state.ossCredentialValid(ex.getRequestHeaders().getFirst("x-cos-secret-id"),
                            ex.getRequestHeaders().getFirst("x-cos-security-token"))) {
                        reply(ex, 403, "text/plain", "AccessDenied".getBytes(StandardCharsets.UTF_8), method);
                        return;
                    }
                    state.files.put(key, new State.StoredFile(body, type == null ? "application/octet-stream" : type));
                }
                // The ETag is the hex of Java's array hash of the body, whereas object stores give
                // the MD5 of the body for a simple upload.
                ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                reply(ex, 200, "text/plain", new byte[0], method);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                State.StoredFile f;
                synchronized (state) {
                    f = state.files.get(key);
                }
                if (f == null) reply(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8), method);
                else reply(ex, 200, f.contentType, f.bytes, method);
            } else {
                reply(ex, 405, "text/plain", new byte[0], method);
            }
        } finally {
            ex.close();
        }
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body, String method) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(method);
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
