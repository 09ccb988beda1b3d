// Stand-in for the company's backend (which can't be had): an HTTP server on loopback with in-memory stores and
// only the endpoints the app calls, answering in the app's envelope {"code", "msg", "data"}.
package cn.mimeria.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {
    /** What a handler answers: the envelope's code, msg and data. */
    public static class Reply {
        public final int code;
        public final String msg;
        public final Object data;

        public final boolean raw;

        public Reply(int code, String msg, Object data) {
            this(code, msg, data, false);
        }

        private Reply(int code, String msg, Object data, boolean raw) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.raw = raw;
        }
    }

    /** A reply without the envelope (the Qiniu upload API's form): data as it is, code as the HTTP status. */
    static Reply raw(int status, Object data) {
        return new Reply(status, null, data, true);
    }

    /** A request: its form and query parameters (a file's name for a file part), its files, and the staff its token belongs to (null without a token). */
    public static class Call {
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final Map<String, Object> staff;

        Call(Map<String, String> params, Map<String, byte[]> files, Map<String, Object> staff) {
            this.params = params;
            this.files = files;
            this.staff = staff;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    interface Handler {
        Reply handle(Call call);
    }

    static Reply ok(String msg, Object data) {
        return new Reply(1, msg, data);
    }

    /** A missing or refused token: the app signs the staff out. */
    static Reply signedOut() {
        return new Reply(-1, "登录已失效，请重新登录", null);
    }

    /** Code 4001: the role lacks this right; the app shows a no-permission dialog. */
    static Reply noRight() {
        return new Reply(4001, "暂无权限", null);
    }

    /** Code 0: the app shows the message as a toast. */
    static Reply refuse(String msg) {
        return new Reply(0, msg, null);
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> signedIn = new HashMap<>();
    private final Set<String> guests = new HashSet<>();

    public final Accounts accounts = new Accounts(this);
    public final Lists lists = new Lists(this);
    public final Uploads uploads = new Uploads(this);
    public final Clients clients = new Clients(this);
    public final Ocr ocr = new Ocr(this);
    public final Clues clues = new Clues(this);
    public final Businesses businesses = new Businesses(this);
    public final Orders orders = new Orders(this);
    public final Reminds reminds = new Reminds(this);
    public final Customs customs = new Customs(this);
    public final Workbench workbench = new Workbench(this);
    String address;
    /** The query string of each request received (null where it had none): what an address carries into logs and caches. */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    public Backend() {
        // the rights of a screen opened before signing in are none; a refused token is refused here too
        signedIn("/api/staff/actioncode", call -> ok("", call.staff == null ? null : Rights.of(accounts, call.staff)));
        guests.add("/api/staff/actioncode");
    }

    /** An endpoint that answers with or without a token. */
    void open(String path, Handler handler) {
        open.put(path, handler);
    }

    /** An endpoint for a signed-in staff of a company whose service has not ended. */
    void signedIn(String path, Handler handler) {
        signedIn.put(path, handler);
    }

    /** Starts on a free loopback port (or the one given) and returns the address the app's host setting takes. */
    public String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        return address;
    }

    /** Runs under the stores' lock, which the setup calls of tests take too. */
    private Reply dispatch(String path, Map<String, String> params, Map<String, byte[]> files) {
        synchronized (accounts) {
            return dispatchLocked(path, params, files);
        }
    }

    private Reply dispatchLocked(String path, Map<String, String> params, Map<String, byte[]> files) {
        if (path.startsWith("/files/")) {
            byte[] file = uploads.file(path.substring("/files/".length()));
            return file == null ? null : raw(200, file);
        }
        Map<String, Object> staff = accounts.staffOfToken(params.get("token"));
        Handler handler = open.get(path);
        if (handler != null) return handler.handle(new Call(params, files, staff));
        handler = signedIn.get(path);
        if (handler == null) return null;
        if (staff == null && !params.containsKey("token") && guests.contains(path)) return handler.handle(new Call(params, files, null));
        if (staff == null) return signedOut();
        if (!accounts.inService(staff)) return new Reply(-4, "贵公司的服务已到期，请联系顾问续费", null);
        return handler.handle(new Call(params, files, staff));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        queries.add(exchange.getRequestURI().getRawQuery());
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8), params);
        if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        // a path may end with a slash (the older screens write "getlist/")
        String path = exchange.getRequestURI().getPath().replaceAll("(.)/$", "$1");
        Reply reply = dispatch(path, params, files);
        byte[] out;
        if (reply != null && reply.raw) {
            out = reply.data instanceof byte[] ? (byte[]) reply.data : gson.toJson(reply.data).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
            if (!(reply.data instanceof byte[])) exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.code, out.length);
        } else if (reply == null) {
            out = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, out.length);
        } else {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", reply.code);
            envelope.put("msg", reply.msg);
            envelope.put("data", reply.data);
            out = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
        }
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The parts of a multipart/form-data body: text fields into params, files into files (and their names into params). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            if (name == null) continue;
            String filename = attribute(headers, "filename");
            if (filename == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                params.put(name, filename);
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
