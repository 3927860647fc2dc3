// Stand-in for the Dropbox v2 HTTP API (api and content hosts in one plain HTTP server on
// loopback), for the dropbox-core-sdk calls DropboxClient makes: users/get_current_account,
// files/upload, files/upload_session/start, append_v2 and finish, and
// sharing/create_shared_link_with_settings. Uploaded files are stored under a folder.
// Sign-in is not rebuilt: oauth2/authorize sends the browser straight back to the redirect URI
// with a new code, oauth2/token exchanges any code for a token, and any non-empty bearer token
// is taken as a linked account.
// Run: java stubs/servers/dropbox/DropboxServer.java PORT STORAGE_FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropboxServer {
    private final File root;
    private final Map<String, ByteArrayOutputStream> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    DropboxServer(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        DropboxServer s = new DropboxServer(new File(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", s::handle);
        server.start();
        System.out.println("DropboxServer listening on " + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestURI().getPath().equals("/oauth2/authorize")) {
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                String redirect = query.getOrDefault("redirect_uri", "");
                if (redirect.isEmpty()) {
                    send(ex, 400, "text/plain", "missing redirect_uri");
                    return;
                }
                String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=code" + counter.incrementAndGet()
                        + "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Location", location);
                send(ex, 302, "text/plain", "Redirecting to " + location);
                return;
            }
            if (ex.getRequestURI().getPath().equals("/oauth2/token")) {
                String code = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("code", "");
                if (code.isEmpty()) {
                    send(ex, 400, "application/json", "{\"error\": \"invalid_grant\"}");
                    return;
                }
                String token = "token-" + code;
                send(ex, 200, "application/json", "{\"access_token\": \"" + token + "\", \"token_type\": \"bearer\", "
                        + "\"uid\": \"1\", \"account_id\": \"" + accountId(token) + "\"}");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                send(ex, 401, "application/json", "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
                return;
            }
            String path = ex.getRequestURI().getPath();
            String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (arg == null)
                arg = new String(body, StandardCharsets.UTF_8);
            switch (path) {
                case "/2/users/get_current_account":
                    send(ex, 200, "application/json", account(auth.substring(7)));
                    break;
                case "/2/files/upload":
                    send(ex, 200, "application/json", store(str(arg, "path"), body));
                    break;
                case "/2/files/upload_session/start": {
                    String id = "session" + counter.incrementAndGet();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    data.write(body);
                    sessions.put(id, data);
                    send(ex, 200, "application/json", "{\"session_id\": \"" + id + "\"}");
                    break;
                }
                // The cursor's close flag is never read, so a session still takes appends after
                // the service would turn them away as closed.
                case "/2/files/upload_session/append_v2":
                    if (append(ex, arg, body) != null)
                        send(ex, 200, "application/json", "null");
                    break;
                case "/2/files/upload_session/finish": {
                    // Session errors come back unwrapped, as they do for append_v2, while the
                    // service wraps a finish error in lookup_failed, e.g. {".tag":
                    // "lookup_failed", "lookup_failed": {".tag": "incorrect_offset", ...}}.
                    ByteArrayOutputStream data = append(ex, arg, body);
                    if (data != null) {
                        sessions.remove(str(arg, "session_id"));
                        Matcher m = Pattern.compile("\"commit\"\\s*:\\s*\\{[^}]*\"path\"\\s*:\\s*\"([^\"]*)\"").matcher(arg);
                        m.find();
                        send(ex, 200, "application/json", store(m.group(1), data.toByteArray()));
                    }
                    break;
                }
                // Every request gets a link, never the service's shared_link_already_exists for a
                // path already shared, and only files qualify: a folder, which the service can
                // share, gets not_found here. The URL only looks like a link, and nothing here
                // serves it.
                case "/2/sharing/create_shared_link_with_settings": {
                    String p = str(arg, "path");
                    File f = new File(root, p);
                    if (!f.isFile()) {
                        send(ex, 409, "application/json", "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
                        break;
                    }
                    String url = "https://www.dropbox.com/s/" + Integer.toHexString(p.hashCode()) + "/" + f.getName() + "?dl=0";
                    send(ex, 200, "application/json", "{\".tag\": \"file\", \"url\": \"" + url + "\", " + fileFields(p, f.length())
                            + ", \"link_permissions\": {\"can_revoke\": true, \"visibility_policies\": [], \"can_set_expiry\": false, "
                            + "\"can_remove_expiry\": false, \"allow_download\": true, \"can_allow_download\": false, "
                            + "\"can_disallow_download\": false, \"allow_comments\": false, \"team_restricts_comments\": false}}");
                    break;
                }
                default:
                    send(ex, 404, "text/plain", "Unknown API function: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Appends the body to the session named by the cursor, checking the offset as the service does. */
    private ByteArrayOutputStream append(HttpExchange ex, String arg, byte[] body) throws IOException {
        ByteArrayOutputStream data = sessions.get(str(arg, "session_id"));
        if (data == null) {
            send(ex, 409, "application/json", "{\"error_summary\": \"not_found/\", \"error\": {\".tag\": \"not_found\"}}");
            return null;
        }
        long offset = Long.parseLong(num(arg, "offset"));
        if (offset != data.size()) {
            send(ex, 409, "application/json", "{\"error_summary\": \"incorrect_offset/\", \"error\": {\".tag\": \"incorrect_offset\", \"correct_offset\": " + data.size() + "}}");
            return null;
        }
        data.write(body);
        return data;
    }

    /**
     * Writes over any existing file: the mode and autorename fields of the argument are never
     * read, while the service's default add mode answers a conflict when the path already holds a
     * file.
     */
    private String store(String p, byte[] data) throws IOException {
        File f = new File(root, p);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return "{" + fileFields(p, data.length) + "}";
    }

    /**
     * Every file and version gets the same fixed dates and rev, while the service reports real
     * times and a new rev for each upload.
     */
    private static String fileFields(String p, long size) {
        String name = p.substring(p.lastIndexOf('/') + 1);
        return "\"name\": \"" + name + "\", \"id\": \"id:" + Integer.toHexString(p.hashCode()) + "\", "
                + "\"client_modified\": \"2020-01-01T00:00:00Z\", \"server_modified\": \"2020-01-01T00:00:00Z\", "
                + "\"rev\": \"0123456789abcdef\", \"size\": " + size + ", "
                + "\"path_lower\": \"" + p.toLowerCase() + "\", \"path_display\": \"" + p + "\"";
    }

    /**
     * The id is built from the token: its hash in hex after dbid:, padded with A to 35 characters.
     * So each sign-in, with its new code and token, normally looks like a different account, while
     * the service keeps one id per user.
     */
    private static String accountId(String token) {
        return String.format("dbid:%-35s", Integer.toHexString(token.hashCode())).replace(' ', 'A');
    }

    private static String account(String token) {
        return "{\"account_id\": \"" + accountId(token) + "\", "
                + "\"name\": {\"given_name\": \"Local\", \"surname\": \"User\", \"familiar_name\": \"Local\", \"display_name\": \"Local User\", \"abbreviated_name\": \"LU\"}, "
                + "\"email\": \"user@localhost\", \"email_verified\": true, \"disabled\": false, \"locale\": \"en\", "
                + "\"referral_link\": \"http://localhost/referrals\", \"is_paired\": false, "
                + "\"account_type\": {\".tag\": \"basic\"}, "
                + "\"root_info\": {\".tag\": \"user\", \"root_namespace_id\": \"1\", \"home_namespace_id\": \"1\"}}";
    }

    private static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String num(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? m.group(1) : "0";
    }

    /** Url-encoded pairs of a query or form body. */
    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
