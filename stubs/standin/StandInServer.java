/*
 * Runs one loopback HTTP server whose single root context passes each exchange to handle, which
 * parses it into a Req (query, then a multipart, JSON or form body), looks up a handler by path
 * and turns the handler's result into a Reply. Lookup keeps the path from the first back-end
 * marker on, then tries it and each shorter prefix ending in "/": "/files/a/b.jpg" tries
 * "/files/a/b.jpg", then "/files/a/", then "/files/", which matches. Handler calls, like the
 * public test hooks (setLatestBuild, expireTokens, feedbacks, lastCaptchaAngle), run while holding
 * this server's lock, so they act on the shared in-memory state one at a time even though the
 * thread pool serves requests in parallel. A plain result is sent as 200 JSON, and a Reply
 * returned or thrown is sent as it is. A path with no route gives 404, and any other exception
 * gives 500 with its text. start must run before url or stop, because those use the server and
 * executor that start creates.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for every outside server the app talks to, as one HTTP server on 127.0.0.1: the vehicle
 * back end (.../vm/app/..., /link/authMobile, the menu tree, /files/ for uploaded pictures), the
 * user center (/uc/...), the rotate-picture captcha (.../api/captcha/...) and the app update server
 * (.../v1/ApkCheckUpdateService/...). State is held in memory, seeded from /standin/data.json.
 */
public final class StandInServer {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject data;
    /** Tickets the user center issued, redeemed once by the vehicle back end: ticket -> {user, system}. */
    final Map<String, JsonObject> tickets = new HashMap<>();
    final Vehicle vehicle;
    private final UserCenter userCenter;
    private final Updates updates = new Updates();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private StandInServer() throws Exception {
        try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream("/standin/data.json"), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        vehicle = new Vehicle(this);
        userCenter = new UserCenter(this);
        String vm = "/vm/app/", ms = vm + "vehicleManage/", io = vm + "vehicleInOut/";
        routes.put(vm + "authc/login", vehicle::login);
        routes.put(vm + "authc/logout", vehicle::logout);
        routes.put(vm + "authc/updatePassword", vehicle::updatePassword);
        routes.put(vm + "user/getZone", vehicle::zones);
        routes.put(vm + "gpsLocation/getCurrentLocation", vehicle::currentLocation);
        routes.put(vm + "correct/getPlateByLabel", vehicle::plateByLabel);
        routes.put(vm + "feedback", vehicle::feedback);
        routes.put(ms + "getVehicleJobInfoListByVehicleJobSo", vehicle::jobsByStatus);
        routes.put(ms + "getScheduleJobByPlateNo", vehicle::jobsByPlate);
        routes.put(ms + "querySealDetailJob", vehicle::jobsBySeal);
        routes.put(ms + "getVehicleSealExpTypeList", vehicle::expTypes);
        routes.put(ms + "querySealRelativeInfo", vehicle::sealRelativeInfo);
        routes.put(ms + "upload", vehicle::upload);
        routes.put(ms + "uploadFileWithWaterMark", vehicle::upload);
        routes.put(ms + "executeVehicleJob", vehicle::execute);
        routes.put(io + "getVehicleInQueryJobList", vehicle::arrivals);
        routes.put(io + "getVehicleOutQueryJobList", vehicle::departures);
        routes.put(io + "getWrongSendPercent", vehicle::wrongSendPercent);
        routes.put(io + "notifyDriver", vehicle::notifyDriver);
        routes.put("/link/authMobile", vehicle::authMobile);
        routes.put("/permissions/security/menu_item/getAppMenuTreeByAuth", vehicle::menuTree);
        routes.put("/files/", vehicle::file);
        routes.put("/uc/rsa/getPublicKey", userCenter::publicKey);
        routes.put("/uc/second_party/login/loginByBestAccount", userCenter::loginByAccount);
        routes.put("/uc/second_party/login/auth", userCenter::loginByWechat);
        routes.put("/uc/second_party/login/choose", userCenter::choose);
        routes.put("/uc/healthy", userCenter::healthy);
        routes.put("api/captcha/init", userCenter::captchaInit);
        routes.put("api/captcha/image/", userCenter::captchaImage);
        routes.put("api/captcha/verify/first", userCenter::captchaVerify);
        routes.put("ApkCheckUpdateService/ApkCheckUpdate", updates::check);
        routes.put("ApkCheckUpdateService/ApkDownloadUpdateFile", updates::download);
    }

    public static StandInServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        StandInServer s;
        try {
            s = new StandInServer();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes a build the newest one the update server holds; earlier builds stay as bases for patches. */
    public synchronized void setLatestBuild(int revision, boolean force, String description, byte[] apk) {
        updates.setLatestBuild(revision, force, description, apk);
    }

    /** The angle the last captcha picture was turned by (clockwise, degrees). */
    public synchronized int lastCaptchaAngle() {
        return userCenter.lastAngle;
    }

    /** Lets every vehicle token run out, so the next protected call gets HTTP 401. */
    public synchronized void expireTokens() {
        vehicle.tokens.replaceAll((k, v) -> new Object[]{v[0], 0L});
    }

    /** The feedback the app has sent, oldest first, as a JSON array. */
    public synchronized String feedbacks() {
        return vehicle.feedbacks.toString();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    /** The route of a path: the part from a back end's marker on, else the path, else its nearest parent ending in "/". */
    private Handler route(String path) {
        for (String m : new String[]{"/vm/app/", "api/captcha/", "ApkCheckUpdateService/"}) {
            if (path.contains(m)) {
                path = path.substring(path.indexOf(m));
                break;
            }
        }
        for (String key = path; !key.isEmpty(); key = key.substring(0, key.lastIndexOf('/', key.length() - 2) + 1)) {
            if (routes.containsKey(key)) return routes.get(key);
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            Handler h = route(r.path);
            Object out;
            synchronized (this) {
                out = h == null ? new Reply(404, Vehicle.failure("404", "no such path: " + r.path)) : h.handle(r);
            }
            reply = out instanceof Reply ? (Reply) out : new Reply(200, out);
        } catch (Reply e) {
            reply = e;
        } catch (Exception e) {
            reply = new Reply(500, Vehicle.failure("500", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A reply other than a 200 JSON object; thrown to end a handler early. */
    static final class Reply extends RuntimeException {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, Object json) {
            this(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(UTF_8));
        }
    }

    /** A request with its query, form, JSON and multipart fields; a file part's name maps to its file name in p. */
    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(ISO_8859_1));
            } else if (type.contains("json")) {
                JsonElement e = JsonParser.parseString(new String(body, UTF_8));
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } else {
                form(new String(body, UTF_8));
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        private void multipart(byte[] body, byte[] delim) {
            for (int i = indexOf(body, delim, 0); i >= 0; ) {
                int start = i + delim.length + 2, next = indexOf(body, delim, start);
                int head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || head < 0) break;
                String h = new String(body, start, head - start, UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
                String name = attr(h, "name"), file = attr(h, "filename");
                p.put(name, file != null ? file : new String(content, UTF_8));
                if (file != null) files.put(name, content);
                i = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** A field from the query, form or multipart body, else from the JSON body. */
        String s(String key) {
            if (p.containsKey(key)) return p.get(key);
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String header(String key) {
            return ex.getRequestHeaders().getFirst(key);
        }
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static PrivateKey privateKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    /** RSA/ECB/PKCS1Padding text sent as Base64 (line breaks allowed); null when it does not decrypt. */
    static String decrypt(PrivateKey key, String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
