package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import static standin.StandInServer.newId;
import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

/**
 * Stand-in for the user center (/uc/...: envelope {success, data, code, messageCN}, SESSION cookie)
 * and for the rotate-picture captcha whose code and validate the account login checks (envelope
 * {success, data, code, message}).
 */
final class UserCenter {
    private static final long CAPTCHA_MS = 5 * 60000;
    private final StandInServer s;
    private final KeyPair keys;
    private final Map<String, JsonObject> sessions = new HashMap<>(), authTokens = new HashMap<>(), captchas = new HashMap<>();
    private final Set<String> usedWxCodes = new HashSet<>();
    private final Random random = new Random();
    int lastAngle;

    UserCenter(StandInServer s) throws Exception {
        this.s = s;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    private static JsonObject biz(Object data) {
        return obj("success", true, "code", "200", "data", data);
    }

    private static Reply bizFail(String code, String message) {
        return new Reply(200, obj("success", false, "code", code, "messageCN", message));
    }

    /** The request's session, made and sent as a SESSION cookie when the request has none the server knows. */
    private JsonObject session(Req r) {
        Matcher m = Pattern.compile("SESSION=([^;\\s]+)").matcher(String.valueOf(r.header("Cookie")));
        if (m.find() && sessions.containsKey(m.group(1))) return sessions.get(m.group(1));
        String id = newId();
        sessions.put(id, new JsonObject());
        r.ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + id + "; Path=/; HttpOnly");
        return sessions.get(id);
    }

    Object publicKey(Req r) {
        session(r);
        return biz(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    Object healthy(Req r) {
        return biz("UP");
    }

    /** Account login: a passed captcha (used once), then the RSA-encrypted account and password. */
    Object loginByAccount(Req r) {
        JsonObject session = session(r), captcha = captchas.remove(String.valueOf(r.s("instanceId")));
        if (captcha == null || !captcha.has("code") || !str(captcha, "code").equals(r.s("code")) || !str(captcha, "validate").equals(r.s("validate"))) {
            throw bizFail("1010", "验证码校验失败，请重新验证");
        }
        JsonObject u = s.vehicle.userNamed(StandInServer.decrypt(keys.getPrivate(), r.s("bestId")));
        if (u == null || !str(u, "password").equals(StandInServer.decrypt(keys.getPrivate(), r.s("userPassword")))) {
            throw bizFail("1001", "账号或密码错误");
        }
        return biz(loggedIn(session, u));
    }

    /** WeChat login: a code the WeChat stand-in issued ("wx-..."), used once, gives the user bound to WeChat. */
    Object loginByWechat(Req r) {
        JsonObject session = session(r);
        String code = String.valueOf(r.s("wxCode"));
        if (!code.startsWith("wx-") || !usedWxCodes.add(code)) throw bizFail("1002", "微信授权码无效");
        // Any unused code starting with "wx-" logs in the first user marked wechat in the data, so
        // the code never decides which user it is; a real WeChat login code is instead redeemed
        // with WeChat's server to learn which account authorised it.
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("wechat").getAsBoolean()) return biz(loggedIn(session, e.getAsJsonObject()));
        }
        throw bizFail("40001", "该微信未绑定账号，请先注册");
    }

    private JsonObject loggedIn(JsonObject session, JsonObject u) {
        String token = newId(), name = str(u, "loginName");
        authTokens.put(token, u);
        session.addProperty("user", name);
        // The token itself also serves as a ticket for the vehicle system (the SDK's "LINK" mode hands it on).
        s.tickets.put(token, obj("user", name, "system", system(u, str(s.data, "vehicleSystem")) != null ? s.data.get("vehicleSystem") : -1));
        return obj("token", token, "bestUserName", name, "bestUserPortraitUrl", "", "authList", u.get("authList"));
    }

    private static JsonObject system(JsonObject u, String id) {
        for (JsonElement e : u.getAsJsonArray("authList")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A ticket for the chosen system, redeemable once by /link/authMobile. */
    Object choose(Req r) {
        session(r);
        JsonObject u = authTokens.get(String.valueOf(r.s("authToken")));
        if (u == null) throw bizFail("40003", "登录已失效，请重新登录");
        if (system(u, r.s("chosenAuth")) == null) throw bizFail("1003", "无权访问该系统");
        String ticket = newId();
        s.tickets.put(ticket, obj("user", str(u, "loginName"), "system", Long.parseLong(r.s("chosenAuth"))));
        return biz(ticket);
    }

    private static JsonObject cap(Object data) {
        return obj("success", true, "code", "200", "data", data);
    }

    private static Reply capFail(String code, String message) {
        return new Reply(200, obj("success", false, "code", code, "message", message));
    }

    Object captchaInit(Req r) {
        String appKey = r.s("appKey");
        if (appKey == null || appKey.isEmpty()) throw capFail("4001", "appKey不能为空");
        if (!"rotate_pic".equals(r.s("type"))) throw capFail("4002", "不支持的验证类型");
        String id = newId();
        captchas.put(id, obj("appKey", appKey, "created", System.currentTimeMillis(), "errors", 0));
        return cap(obj("instanceId", id));
    }

    private JsonObject instance(String appKey, String id) {
        JsonObject c = captchas.get(String.valueOf(id));
        if (c == null || !str(c, "appKey").equals(appKey) || System.currentTimeMillis() - num(c, "created") > CAPTCHA_MS) {
            throw capFail("5001", "验证实例不存在或已过期");
        }
        return c;
    }

    /** api/captcha/image/{appKey}/{instanceId}: a new picture, turned clockwise by a new angle the instance keeps. */
    Object captchaImage(Req r) throws Exception {
        String[] parts = r.path.substring(r.path.indexOf("api/captcha/image/") + 18).split("/");
        JsonObject c = instance(parts[0], parts.length > 1 ? parts[1] : null);
        if (num(c, "errors") >= 5) throw capFail("5008", "验证失败次数过多，请重新获取");
        lastAngle = 30 + random.nextInt(301);
        c.addProperty("angle", lastAngle);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setClip(new Ellipse2D.Double(0, 0, 200, 200));
        g.rotate(Math.toRadians(lastAngle), 100, 100);
        g.setColor(new Color(0x87CEEB));
        g.fillRect(-50, -50, 300, 160);
        g.setColor(new Color(0x4CAF50));
        g.fillRect(-50, 110, 300, 150);
        g.setColor(new Color(0xFFC107));
        g.fillOval(135, 25, 36, 36);
        g.setColor(new Color(0xB71C1C));
        g.fillPolygon(new int[]{60, 100, 140}, new int[]{80, 45, 80}, 3);
        g.setColor(new Color(0xF5F5DC));
        g.fillRect(70, 80, 60, 30);
        g.setColor(new Color(0x5D4037));
        g.fillRect(92, 90, 16, 20);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return new Reply(200, "image/png", bos.toByteArray());
    }

    /** Passed when the answer (360 - slider progress) is within 8 degrees of the picture's angle; each picture is answered once. */
    Object captchaVerify(Req r) {
        JsonObject c = instance(r.s("appKey"), r.s("instanceId"));
        if (!c.has("angle")) throw capFail("5003", "请先获取验证图片");
        int angle = c.remove("angle").getAsInt(), answer = Integer.parseInt(r.s("verifyReq"));
        if (Math.abs(((answer - angle) % 360 + 540) % 360 - 180) > 8) {
            c.addProperty("errors", num(c, "errors") + 1);
            throw capFail("5002", "验证失败");
        }
        c.addProperty("code", newId());
        c.addProperty("validate", newId());
        return cap(obj("code", c.get("code"), "validate", c.get("validate")));
    }
}
