/*
 * Stand-in for the app's REST server (the "appapi" backend used by ApiService and MainApi), for
 * tests and local runs. Serves the app's endpoints on 127.0.0.1 from state seeded by
 * stubs/server/stand-in-data.json, plus GET /stub/outbox?phone= to read the last SMS code. Uploaded
 * avatars are kept in memory and served back by GET under /stub/files/.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final StandInService service;
    /** "METHOD /path" -> handler. */
    private final Map<String, Function<Request, StandInService.Reply>> routes = new HashMap<>();
    /** The routes that answer -10 without a live token. */
    private final Set<String> signedIn = new HashSet<>();
    /** The routes asked, "METHOD /path?query" in order: what the app told the server, for tests. */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    /** Uploaded files by path. */
    private final Map<String, Part> files = new HashMap<>();
    /** Files the data file names as {host}/stub/art/<file> (pictures, pages, media): the folder art beside it. */
    private final Path artDir;

    private StandInServer(HttpServer server, StandInService service, Path artDir) {
        this.server = server;
        this.service = service;
        this.artDir = artDir;
        // Routes anyone may call, then routes that need a signed-in user.
        open("POST /appapi/user/login/code", r -> service.sendLoginCode(r.param("phone")));
        open("POST /appapi/user/login/password", r -> service.loginWithPassword(r.param("phone"), r.param("password")));
        open("POST /appapi/user/login/verification", r -> service.loginWithCode(r.param("phone"), r.param("code")));
        open("POST /appapi/user/login/wx", r -> service.loginWithWeChat(r.param("code")));
        open("POST /appapi/user/verify/phone", r -> service.verifyPhone(r.account, r.param("phone")));
        open("POST /appapi/app/device", r -> service.saveDevice(null, r.params));
        open("POST /appapi/course/getTextbook", r -> service.pickTextbook(r.account, r.params));
        open("POST /appapi/app/version", r -> service.checkVersion(r.param("version")));
        open("GET /appapi/server/timestamp", r -> service.timestamp());
        open("GET /appapi/aboutUs/getNameList", r -> service.aboutUs(r.param("version")));
        open("GET /appapi/app/screenv2", r -> service.screen(r.param("screenHeight"), r.param("screenWidth")));
        open("GET /stub/outbox", r -> service.lastCode(r.param("phone")));
        signedIn("GET /appapi/user/logout", r -> service.logout(r.token));
        signedIn("GET /appapi/user/userinfo", r -> service.userInfo(r.account));
        signedIn("POST /appapi/user/userinfo", r -> service.changeUserInfo(r.account, r.param("headUrl"), r.param("sex"), r.param("name"), r.param("birthday")));
        signedIn("POST /appapi/user/headurl/upload", this::upload);
        signedIn("GET /appapi/user/verifyphone/code", r -> service.sendCheckCode(r.account));
        signedIn("POST /appapi/user/verifyphone/verify", r -> service.verifyCheckCode(r.account, r.param("code")));
        signedIn("POST /appapi/user/password", r -> service.changePassword(r.account, r.token, r.param("password"), r.param("code")));
        signedIn("POST /appapi/user/bind/wx", r -> service.bindWeChat(r.account, r.token, r.param("code")));
        signedIn("POST /appapi/user/bind/phone", r -> service.bindPhone(r.account, r.token, r.param("phone"), r.param("code")));
        signedIn("POST /appapi/app/bind/user", r -> service.saveDevice(r.account, r.params));
        // Signed-out users get these too; a token that is sent must still be live.
        open("GET /appapi/h5/url", r -> service.urls());
        open("GET /appapi/advert/advert", r -> service.advert());
        // Each area's endpoints, kept in a class of its own beside this one.
        new MissionArea(this, service, new MineArea(this, service));
        new HomeArea(this, service);
        new CommunityArea(this, service.content("community"));
        new LessonArea(this, service);
        new CoinMallArea(this, service);
    }

    void open(String route, Function<Request, StandInService.Reply> handler) {
        routes.put(route, handler);
    }

    void signedIn(String route, Function<Request, StandInService.Reply> handler) {
        routes.put(route, handler);
        signedIn.add(route);
    }

    /** Starts on the given port (0 = any free port) with the default data file. */
    public static StandInServer start(int port) {
        return start(port, defaultDataFile());
    }

    public static StandInServer start(int port, Path dataFile) {
        try {
            StandInService service = new StandInService(dataFile);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StandInServer stub = new StandInServer(http, service, dataFile.toAbsolutePath().getParent().resolve("art").normalize());
            // No executor: requests are handled one at a time on the server's own thread.
            http.createContext("/", stub::handle);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port] [data file]. Prints the base URL and runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer stub = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(stub.baseUrl());
    }

    /** The system property standin.data, else the file as seen from /work/main or from /work/main/app. */
    static Path defaultDataFile() {
        String property = System.getProperty("standin.data");
        if (property != null) {
            return Paths.get(property);
        }
        for (String candidate : new String[] {"stubs/server/stand-in-data.json", "../stubs/server/stand-in-data.json"}) {
            if (Files.exists(Paths.get(candidate))) {
                return Paths.get(candidate);
            }
        }
        throw new IllegalStateException("stand-in-data.json not found; pass its path or set -Dstandin.data");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Part file = request.method.equals("GET") ? files.get(request.path) : null;
            Path art = request.path.startsWith("/stub/art/") ? artDir.resolve(request.path.substring(10)).normalize() : null;
            StandInService.Reply reply = file == null && art == null ? route(request) : null;
            if (file != null) {
                send(exchange, file.contentType == null ? "application/octet-stream" : file.contentType, file.bytes());
            } else if (art != null && art.startsWith(artDir) && Files.isRegularFile(art)) {
                String type = URLConnection.guessContentTypeFromName(art.toString());
                send(exchange, type == null ? "application/octet-stream" : type, Files.readAllBytes(art));
            } else if (reply != null) {
                // "{host}/" in the data file stands for this server, as the app reaches it.
                String json = GSON.toJson(reply).replace("{host}/", request.baseUrl());
                send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The answer for a request, or null for an unknown path (HTTP 404). */
    private StandInService.Reply route(Request r) {
        String route = r.method + " " + r.path;
        heard.add(route + "?" + r.rawQuery);
        // h5/url and advert carry the token in the query, the rest in the header "token".
        boolean tokenInQuery = r.path.equals("/appapi/h5/url") || r.path.equals("/appapi/advert/advert");
        r.token = tokenInQuery ? r.param("token") : r.header("token");
        r.account = service.session(r.token);
        boolean staleToken = r.token != null && !r.token.isEmpty() && r.account == null;
        if (r.account == null && signedIn.contains(route) || tokenInQuery && staleToken) {
            return StandInService.fail(StandInService.SESSION_EXPIRED, "登录已过期，请重新登录");
        }
        Function<Request, StandInService.Reply> handler = routes.get(route);
        if (handler == null && r.method.equals("GET") && r.path.startsWith("/appapi/") && !routes.containsKey("POST " + r.path)) {
            // Any other GET under /appapi/ is an action URL (requestUrl and friends).
            handler = action -> service.action(action.path, action.rawQuery);
        }
        try {
            return handler == null ? null : handler.apply(r);
        } catch (StandInService.Refusal refusal) {
            return StandInService.fail(refusal.code, refusal.getMessage());
        }
    }

    /** Keeps the "file" part as /stub/files/<prefix>/<n>.<ext> and answers the URL that serves it. */
    StandInService.Reply upload(Request r) {
        Part file = r.parts.get("file");
        if (file == null || file.latin1.isEmpty()) {
            return StandInService.fail(StandInService.BAD_INPUT, "没有收到文件");
        }
        Part prefixPart = r.parts.get("prefix");
        String prefix = prefixPart == null ? "" : prefixPart.text().replaceAll("[^A-Za-z0-9/_-]|^/+|/+$", "");
        int dot = file.fileName == null ? -1 : file.fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : file.fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String path = "/stub/files/" + (prefix.isEmpty() ? "upload" : prefix) + "/" + (files.size() + 1) + ext;
        files.put(path, file);
        return StandInService.ok(Collections.singletonMap("url", r.baseUrl() + path.substring(1)));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One multipart part; its bytes are held as an ISO-8859-1 string, one char per byte. */
    static final class Part {
        String fileName;
        String contentType;
        String latin1;

        byte[] bytes() {
            return latin1.getBytes(StandardCharsets.ISO_8859_1);
        }

        String text() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }
    }

    /** A request as the routes need it: query and form fields in one map, multipart parts apart. */
    static final class Request {
        private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
        private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
        private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

        final HttpExchange exchange;
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        String token;
        StandInService.Account account;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            // From the raw target: URI.getPath() would read "//appapi/..." as a host name.
            String target = exchange.getRequestURI().toString();
            int q = target.indexOf('?');
            path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            rawQuery = q < 0 ? null : target.substring(q + 1);
            parseForm(rawQuery);
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        /** This server as the client reached it, so returned URLs work through a forwarded port too. */
        String baseUrl() {
            String host = header("Host");
            return "http://" + (host == null ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host) + "/";
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Each part: CRLF, headers, a blank line, the bytes, CRLF, then the next boundary. */
        private void parseMultipart(String body, String boundary) {
            for (String chunk : body.split(Pattern.quote("--" + boundary))) {
                int blank = chunk.indexOf("\r\n\r\n");
                if (blank < 0 || !chunk.endsWith("\r\n")) {
                    continue;
                }
                String headers = new String(chunk.substring(0, blank).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Matcher name = NAME.matcher(headers);
                Matcher fileName = FILE_NAME.matcher(headers);
                Matcher partType = PART_TYPE.matcher(headers);
                if (name.find()) {
                    Part part = new Part();
                    part.fileName = fileName.find() ? fileName.group(1) : null;
                    part.contentType = partType.find() ? partType.group(1) : null;
                    part.latin1 = chunk.substring(blank + 4, chunk.length() - 2);
                    parts.put(name.group(1), part);
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
