/*
 * Stands for the app's own API server, which can't be had here: a small working replacement that answers every
 * endpoint of models.webservices.WebServices on 127.0.0.1, keeps its state in memory (loaded at start from
 * backend/data.json) and computes each answer from that state and the request.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** A request as the handlers see it: path variables, query, form and multipart text fields, file parts, JSON body. */
    public static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The file name each uploaded part was sent with, by part name. */
        final Map<String, String> fileNames = new LinkedHashMap<>();
        JsonElement body;
        /** Set by a handler whose answer is a plain file (translations, pages, calendars), sent as it is. */
        String contentType;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String s(String name) {
            String v = params.get(name);
            if (v == null && body != null && body.isJsonObject() && body.getAsJsonObject().has(name)) {
                JsonElement e = body.getAsJsonObject().get(name);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v;
        }

        String s(String name, String def) {
            String v = s(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int i(String name) {
            try {
                return (int) Double.parseDouble(s(name, "0"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An error answer: {"success":0,"error":code[,"result":result]}. */
    public static final class ApiError extends RuntimeException {
        final String code;
        final JsonElement result;

        ApiError(String code) {
            this(code, null);
        }

        ApiError(String code, JsonElement result) {
            super(code);
            this.code = code;
            this.result = result;
        }
    }

    public interface Handler {
        JsonElement handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.parts = template.replaceAll("^/+|/+$", "").split("/");
            this.handler = handler;
        }

        boolean match(String method, String[] segs, Map<String, String> vars) {
            if (!this.method.equals(method) || segs.length != parts.length) return false;
            for (int k = 0; k < parts.length; k++) {
                if (parts[k].startsWith("{")) vars.put(parts[k].substring(1, parts[k].length() - 1), segs[k]);
                else if (!parts[k].equals(segs[k])) return false;
            }
            return true;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    final Store store;

    private BackendServer(int port) throws IOException {
        store = Store.load();
        Api.register(this, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = read(ex);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (r.path.startsWith("/media/")) {
                media(ex, r.path, store.uploaded.get(r.path));
                return;
            }
            Handler h = null;
            String[] segs = r.path.replaceAll("^/+|/+$", "").split("/");
            for (Route route : routes) {
                Map<String, String> vars = new HashMap<>();
                if (route.match(r.method, segs, vars)) {
                    r.params.putAll(vars);
                    h = route.handler;
                    break;
                }
            }
            if (h == null) {
                status = 404;
                out = envelope(0, null, "not_found").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JsonElement res;
                synchronized (store) {
                    res = h.handle(r);
                }
                String text;
                if (r.contentType != null) {
                    type = r.contentType + "; charset=utf-8";
                    text = res.isJsonPrimitive() ? res.getAsString() : res.toString();
                } else {
                    text = envelope(1, res, null).toString();
                }
                out = text.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            out = envelope(0, e.result, e.code).toString().getBytes(StandardCharsets.UTF_8);
        } catch (NumberFormatException | com.google.gson.JsonParseException | IllegalStateException e) {
            out = envelope(0, null, "invalid_request").toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = envelope(0, null, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Uploaded files as sent; media files named in the data: a small image for pictures, a small page, the floor plan PDF or an empty body for the rest. */
    private static void media(HttpExchange ex, String path, byte[] uploaded) throws IOException {
        byte[] out = new byte[0];
        String type = "application/octet-stream";
        if (uploaded != null) {
            out = uploaded;
        } else if (path.endsWith(".png")) {
            type = "image/png";
            out = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGPwrzrxHwAFPgKRoSMofQAAAABJRU5ErkJggg==");
        } else if (path.endsWith(".html")) {
            type = "text/html";
            out = "<html><body><h1>Tech Summit</h1><p>Welcome.</p></body></html>".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".json")) {
            type = "application/json";
            out = "{\"version\":8,\"sources\":{},\"layers\":[]}".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/plan.pdf")) {
            type = "application/pdf";
            out = readAll(BackendServer.class.getResourceAsStream("/backend/plan.pdf"));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JsonObject envelope(int success, JsonElement result, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        if (result != null) o.add("result", result);
        if (error != null) o.addProperty("error", error);
        return o;
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (ct.startsWith("multipart/")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                r.body = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                r.params.put("body", text);
            }
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            String name = m.group(1);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                // Parts sent under one name (several "images[]") are all kept, the later ones numbered.
                if (r.files.containsKey(name)) name = name + r.files.size();
                r.files.put(name, bytes);
                r.fileNames.put(name, file.group(1));
            } else {
                String text = new String(bytes, StandardCharsets.UTF_8);
                if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) text = text.substring(1, text.length() - 1);
                r.params.merge(name, text, (a, b) -> a + "," + b);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        in.transferTo(bo);
        return bo.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }
}
