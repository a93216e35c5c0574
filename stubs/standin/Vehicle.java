package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import static standin.StandInServer.newId;
import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

/**
 * Stand-in for the vehicle back end: login and tokens, menu, sites, zones, vehicle jobs and their
 * seal records, uploads, arrival and departure lists. Envelope: {success, code, message, messages,
 * vo, data, voList}.
 */
final class Vehicle {
    private static final String SEAL = "(^14\\d{10}$)|(^3\\d{11}$)|(^6\\d{8}$)";
    private final JsonObject d;
    private final Map<String, JsonObject> tickets;
    private final PrivateKey key;
    /** token -> {user, expiry ms} */
    final Map<String, Object[]> tokens = new HashMap<>();
    private final List<JsonObject> jobs = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private final JsonArray notices = new JsonArray();
    final JsonArray feedbacks = new JsonArray();

    Vehicle(StandInServer s) throws Exception {
        d = s.data;
        tickets = s.tickets;
        key = StandInServer.privateKey(str(d, "vehicleLoginKey"));
        long t0 = System.currentTimeMillis();
        for (JsonElement t : d.getAsJsonArray("trips")) {
            JsonObject trip = t.getAsJsonObject(), prev = null;
            for (JsonElement st : trip.getAsJsonArray("stops")) {
                JsonObject stop = st.getAsJsonObject(), j = trip.deepCopy();
                j.remove("stops");
                j.addProperty("stopSeq", jobs.stream().filter(o -> str(o, "jobCode").equals(str(trip, "jobCode"))).count() + 1);
                stop.keySet().forEach(k -> j.add(k, stop.get(k)));
                for (String k : new String[]{"plan", "actual", "seal"}) {
                    if (j.has(k)) j.addProperty(k + "Time", t0 + j.remove(k).getAsLong() * 60000);
                }
                if (!j.has("seals")) j.add("seals", prev != null && j.get("inOut").getAsInt() == 0 ? prev.get("seals").deepCopy() : new JsonArray());
                if (!j.has("isUploadSeal")) j.addProperty("isUploadSeal", false);
                j.addProperty("scanCode", "SC" + str(j, "jobId"));
                jobs.add(j);
                prev = j;
            }
        }
    }

    static JsonObject failure(String code, String message) {
        return obj("success", false, "code", code, "message", message, "messages", List.of(message));
    }

    private static Reply fail(String message) {
        return new Reply(200, failure("500", message));
    }

    private static JsonObject ok(Object vo) {
        return obj("success", true, "code", "200", "vo", vo, "data", vo);
    }

    private static JsonObject list(List<?> items) {
        return obj("success", true, "code", "200", "voList", items);
    }

    /** The user of the request's token; HTTP 401 when the token is unknown or has run out. */
    private JsonObject user(Req r) {
        Object[] t = tokens.get(String.valueOf(r.header("Authorization")));
        if (t == null || (long) t[1] < System.currentTimeMillis()) throw new Reply(401, failure("401", "登录已失效，请重新登录"));
        return (JsonObject) t[0];
    }

    JsonObject userNamed(String name) {
        for (JsonElement u : d.getAsJsonArray("users")) if (u.getAsJsonObject().get("loginName").getAsString().equals(name)) return u.getAsJsonObject();
        return null;
    }

    private JsonObject session(JsonObject u) {
        String token = newId();
        tokens.put(token, new Object[]{u, System.currentTimeMillis() + d.get("tokenMinutes").getAsLong() * 60000});
        return obj("token", token, "userName", str(u, "loginName"), "logout", false, "tokenError", false);
    }

    Object login(Req r) {
        JsonObject u = userNamed(r.s("loginName"));
        String password = StandInServer.decrypt(key, r.s("password"));
        if (u == null || !str(u, "password").equals(password)) throw new Reply(200, failure("1001", "用户名或密码错误"));
        return ok(session(u));
    }

    Object authMobile(Req r) {
        JsonObject t = tickets.remove(String.valueOf(r.s("ticket")));
        if (t == null) throw fail("票据无效或已使用");
        if (t.get("system").getAsInt() != d.get("vehicleSystem").getAsInt()) throw fail("无权访问本系统");
        return ok(session(userNamed(str(t, "user"))));
    }

    Object logout(Req r) {
        tokens.remove(String.valueOf(r.header("Authorization")));
        return ok(null);
    }

    Object updatePassword(Req r) {
        JsonObject u = user(r);
        String old = StandInServer.decrypt(key, r.s("password")), now = StandInServer.decrypt(key, r.s("newPassword"));
        if (!str(u, "loginName").equals(r.s("loginName"))) throw fail("只能修改本人的密码");
        if (!str(u, "password").equals(old)) throw fail("原密码错误");
        if (now == null || now.isEmpty() || now.equals(old)) throw fail("新密码不能为空且不能与原密码相同");
        u.addProperty("password", now);
        return ok(null);
    }

    Object menuTree(Req r) {
        JsonObject u = user(r);
        JsonArray items = new JsonArray();
        if ("sunxingzhe".equals(r.s("ownerAppCode"))) {
            for (JsonElement e : d.getAsJsonArray("menu")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                JsonArray kids = new JsonArray();
                keepRoles(m, u);
                m.getAsJsonArray("items").forEach(c -> {
                    if (u.getAsJsonArray("menus").contains(c.getAsJsonObject().get("key"))) kids.add(keepRoles(c.getAsJsonObject(), u));
                });
                m.add("items", kids);
                if (kids.size() > 0) items.add(m);
            }
        }
        return obj("items", items);
    }

    /** The item with only the elements of roles that the user holds. */
    private static JsonObject keepRoles(JsonObject item, JsonObject u) {
        JsonArray kept = new JsonArray();
        item.getAsJsonArray("elementItems").forEach(el -> {
            if (u.getAsJsonArray("roles").contains(el.getAsJsonObject().get("roleName"))) kept.add(el);
        });
        item.add("elementItems", kept);
        return item;
    }

    Object zones(Req r) {
        user(r);
        return obj("success", true, "code", "200", "voList", d.get("zones"));
    }

    Object currentLocation(Req r) {
        user(r);
        double lat = Double.parseDouble(r.s("latitude")), lng = Double.parseDouble(r.s("longitude"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("sites")) {
            JsonObject s = e.getAsJsonObject();
            if (km(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble()) <= d.get("siteRadiusKm").getAsDouble()) near.add(s);
        }
        near.sort(Comparator.comparingDouble(s -> km(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble())));
        return list(near);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** The site with this code or unique code; fails when there is none. */
    private JsonObject site(String code) {
        for (JsonElement e : d.getAsJsonArray("sites")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "code").equals(code) || str(s, "uniqueCode").equals(code)) return s;
        }
        throw fail("网点不存在");
    }

    private String siteName(String code) {
        return code == null ? null : str(site(code), "name");
    }

    private List<JsonObject> jobs(Predicate<JsonObject> filter) {
        return jobs.stream().filter(filter).sorted(Comparator.comparingLong(j -> num(j, "planTime"))).collect(Collectors.toList());
    }

    /** The job of the same trip delta stops away, or null. */
    private JsonObject stop(JsonObject j, int delta) {
        for (JsonObject o : jobs) {
            if (str(o, "jobCode").equals(str(j, "jobCode")) && num(o, "stopSeq") == num(j, "stopSeq") + delta) return o;
        }
        return null;
    }

    private static boolean isOut(JsonObject j) {
        return j.get("inOut").getAsInt() == 1;
    }

    private static boolean has(JsonObject j, String key, String value) {
        return value != null && (value.equals(str(j, key)));
    }

    private static List<String> seals(JsonObject j) {
        List<String> seals = new ArrayList<>();
        j.getAsJsonArray("seals").forEach(e -> seals.add(e.getAsString()));
        return seals;
    }

    private static JsonObject task(JsonObject j) {
        JsonObject t = new JsonObject();
        for (String k : new String[]{"jobId", "jobCode", "pinCode", "routeName", "licensePlate", "trailerLicensePlate", "planTime", "sealTime",
                "inOut", "stopSeq", "isUploadSeal", "seals", "actualPlateNo", "actualHangingNo", "isExp"}) {
            if (j.has(k)) t.add(k, j.get(k));
        }
        boolean done = j.has("sealTime");
        t.addProperty("status", done ? "DONE" : "WAITING");
        t.addProperty("scheduleJobStatusName", done ? "已施封" : isOut(j) ? "待发车" : j.has("actualTime") ? "已到车" : "未到车");
        t.addProperty("isWorkDone", done);
        t.addProperty("sealNum", j.getAsJsonArray("seals").size());
        return t;
    }

    Object jobsByStatus(Req r) {
        user(r);
        String site = str(site(r.s("nodeUniqueCode")), "code");
        int inOut = "OUT".equals(r.s("inOutType")) ? 1 : 0;
        boolean done = "DONE".equals(r.s("vehicleJobStatus"));
        return list(jobs(j -> has(j, "site", site) && j.get("inOut").getAsInt() == inOut && j.has("sealTime") == done)
                .stream().map(Vehicle::task).collect(Collectors.toList()));
    }

    Object jobsByPlate(Req r) {
        user(r);
        String site = str(site(r.s("nodeUniqueCode")), "code"), plate = r.s("plateNo");
        return list(jobs(j -> has(j, "site", site) && (has(j, "licensePlate", plate) || has(j, "trailerLicensePlate", plate)))
                .stream().map(Vehicle::task).collect(Collectors.toList()));
    }

    Object jobsBySeal(Req r) {
        user(r);
        String site = str(site(r.s("nodeCode")), "code"), seal = r.s("seal");
        return list(jobs(j -> has(j, "site", site) && seals(j).contains(seal)).stream().map(Vehicle::task).collect(Collectors.toList()));
    }

    Object plateByLabel(Req r) {
        user(r);
        String plate = str(d.getAsJsonObject("labels"), String.valueOf(r.s("label")));
        if (plate == null) throw fail("未找到该标签对应的车牌");
        return ok(plate);
    }

    Object expTypes(Req r) {
        user(r);
        return obj("success", true, "code", "200", "voList", d.get("expTypes"));
    }

    private boolean isExpType(String value) {
        for (JsonElement e : d.getAsJsonArray("expTypes")) {
            if (has(e.getAsJsonObject(), "expValue", value) || has(e.getAsJsonObject(), "expType", value)) return true;
        }
        return false;
    }

    /** Next-stop and package-count tips for a seal of a departure job, from the packages loaded under it. */
    Object sealRelativeInfo(Req r) {
        user(r);
        String site = str(site(r.s("curNodeCode")), "code"), seal = r.s("sealCode");
        List<JsonObject> found = jobs(j -> isOut(j) && has(j, "site", site) && has(j, "jobCode", r.s("jobCode")));
        if (found.isEmpty()) throw fail("作业不存在");
        String next = str(stop(found.get(0), 1), "site");
        Map<String, Integer> wrong = new LinkedHashMap<>();
        int total = 0;
        boolean containsNext = false;
        for (JsonObject p : packages(found.get(0))) {
            if (!has(p, "seal", seal)) continue;
            int n = p.get("count").getAsInt();
            total += n;
            if (has(p, "nextStop", next)) containsNext = true;
            else wrong.merge(str(p, "nextStop"), n, Integer::sum);
        }
        List<JsonObject> dtos = new ArrayList<>();
        for (Map.Entry<String, Integer> e : wrong.entrySet()) {
            dtos.add(obj("nextStopStationCode", e.getKey(), "nextStopStationName", siteName(e.getKey()),
                    "relativePackageNumber", e.getValue(), "containNextStopFlag", containsNext));
        }
        JsonObject tip = d.getAsJsonObject("sealTip");
        return ok(obj("sealNumber", seal, "nextStopSwitch", tip.get("nextStopSwitch"), "wrongNextStopDetailInfoDTOS", dtos,
                "lessThanNormalTotalNumberSwitch", tip.get("lessThanNormalTotalNumberSwitch"),
                "totalRelativePackageNumber", total, "packageNumberThreshold", tip.get("packageNumberThreshold")));
    }

    private static List<JsonObject> packages(JsonObject j) {
        List<JsonObject> list = new ArrayList<>();
        if (j.has("packages")) j.getAsJsonArray("packages").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** Stores the file part (with the watermark text drawn on when one is sent) under a new uuid. */
    Object upload(Req r) {
        user(r);
        byte[] bytes = r.files.get("file");
        if (bytes == null) throw fail("请选择要上传的文件");
        String text = r.s("waterMarkContent"), uuid = newId();
        if (text != null) bytes = watermark(bytes, text);
        files.put(uuid, bytes);
        JsonObject image = obj("name", r.s("file"), "uuid", uuid, "requestUrl", "http://" + r.header("Host") + "/files/" + uuid);
        uploads.put(uuid, obj("image", image, "waterMarkContent", text));
        return ok(image);
    }

    private static byte[] watermark(byte[] bytes, String text) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(bytes));
            if (in == null) return bytes;
            BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(in, 0, 0, null);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, in.getHeight() / 30)));
            g.setColor(Color.YELLOW);
            g.drawString(text, 8, in.getHeight() - 8);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bos);
            return bos.toByteArray();
        } catch (Exception e) {
            return bytes;
        }
    }

    Object file(Req r) {
        byte[] bytes = files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (bytes == null) throw new Reply(404, failure("404", "文件不存在"));
        return new Reply(200, "image/jpeg", bytes);
    }

    /** Checks every job, seal row and photo first, then records them and marks the jobs done and uploaded. */
    Object execute(Req r) {
        JsonObject u = user(r);
        String site = str(site(r.s("nodeUniqueCode")), "code");
        JsonArray list = r.json.getAsJsonArray("vehicleExecuteJobInfoList");
        if (list == null || list.size() == 0) throw fail("没有要执行的作业");
        long now = r.json.has("currentTime") ? r.json.get("currentTime").getAsLong() : System.currentTimeMillis();
        List<JsonObject> targets = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject q = e.getAsJsonObject();
            List<JsonObject> found = jobs(j -> has(j, "jobId", str(q, "jobId")) && has(j, "site", site) && has(j, "inOut", str(q, "inOut"))
                    && (!q.has("stopSeq") || has(j, "stopSeq", str(q, "stopSeq"))));
            if (found.isEmpty()) throw fail("作业不存在或不属于本网点");
            JsonArray rows = q.has("vehicleExecuteJobSealInfoList") ? q.getAsJsonArray("vehicleExecuteJobSealInfoList") : new JsonArray();
            if (rows.size() == 0) throw fail("请录入封签信息");
            Set<String> seen = found.get(0).get("isUploadSeal").getAsBoolean() ? new HashSet<>(seals(found.get(0))) : new HashSet<>();
            for (JsonElement re : rows) {
                JsonObject row = re.getAsJsonObject();
                String seal = str(row, "seal"), photo = str(row.getAsJsonObject("photoInfoVo"), "uuid");
                boolean exception = "EXCEPTION".equals(str(row, "type"));
                if (!exception && (seal == null || !seal.matches(SEAL))) throw fail("封签号格式错误：" + seal);
                if (!exception && photo == null) throw fail("请上传封签照片");
                if (photo != null && !files.containsKey(photo)) throw fail("封签照片不存在，请重新上传");
                if (exception && !isExpType(str(row, "sealExpType")) && !isExpType(str(row, "sealExpValue"))) throw fail("封签异常类型不存在");
                if (seal != null && !seal.isEmpty() && !seen.add(seal)) throw fail("封签号重复：" + seal);
            }
            targets.add(found.get(0));
        }
        JsonObject abnormal = r.json.has("reportVehicleAbnormalVo") && r.json.get("reportVehicleAbnormalVo").isJsonObject()
                ? r.json.getAsJsonObject("reportVehicleAbnormalVo") : null;
        for (String k : new String[]{"reportPlatePhotoUuid", "reportHangingPhotoUuid"}) {
            if (str(abnormal, k) != null && !str(abnormal, k).isEmpty() && !files.containsKey(str(abnormal, k))) throw fail("更正照片不存在，请重新上传");
        }
        for (int i = 0; i < targets.size(); i++) {
            JsonObject j = targets.get(i), q = list.get(i).getAsJsonObject();
            JsonArray rows = q.getAsJsonArray("vehicleExecuteJobSealInfoList");
            JsonArray seals = j.get("isUploadSeal").getAsBoolean() ? j.getAsJsonArray("seals") : new JsonArray();
            JsonObject prev = stop(j, -1);
            for (JsonElement re : rows) {
                String seal = str(re.getAsJsonObject(), "seal");
                if (seal != null && !seal.isEmpty()) seals.add(seal);
                if ("EXCEPTION".equals(str(re.getAsJsonObject(), "type")) || (!isOut(j) && prev != null && !seals(prev).contains(seal))) j.addProperty("isExp", true);
            }
            j.add("seals", seals);
            if (!j.has("records")) j.add("records", new JsonArray());
            j.getAsJsonArray("records").add(obj("time", now, "user", str(u, "loginName"), "scanTime", q.get("scanTime"), "rows", rows));
            if (abnormal != null && has(abnormal, "jobCode", str(j, "jobCode"))) {
                j.add("abnormal", abnormal);
                if (str(abnormal, "reportPlateNo") != null && !str(abnormal, "reportPlateNo").isEmpty()) j.add("actualPlateNo", abnormal.get("reportPlateNo"));
                if (str(abnormal, "reportHangingNo") != null && !str(abnormal, "reportHangingNo").isEmpty()) j.add("actualHangingNo", abnormal.get("reportHangingNo"));
            }
            j.addProperty("isUploadSeal", true);
            if (!j.has("sealTime")) j.addProperty("sealTime", now);
            if (!j.has("actualTime")) j.addProperty("actualTime", q.has("scanTime") && !q.get("scanTime").isJsonNull() ? q.get("scanTime").getAsLong() : now);
            JsonObject next = stop(j, 1);
            if (isOut(j) && next != null && !next.get("isUploadSeal").getAsBoolean()) next.add("seals", seals.deepCopy());
        }
        return ok(null);
    }

    private static String minutes(long ms) {
        return ms / 60000 + "分钟";
    }

    /** Arrivals at a site: due and not arrived, planned not arrived, planned arrived, due and arrived. */
    Object arrivals(Req r) {
        user(r);
        JsonObject s = site(r.s("nodeUniqueCode"));
        long now = System.currentTimeMillis();
        JsonObject out = obj("shouldArrButNotList", new JsonArray(), "planNotArrList", new JsonArray(), "planArrList", new JsonArray(), "shouldArrAndArrivedList", new JsonArray());
        List<JsonObject> found = jobs(j -> has(j, "site", str(s, "code")) && !isOut(j));
        for (JsonObject j : found) {
            long plan = num(j, "planTime");
            Long act = num(j, "actualTime"), seal = num(j, "sealTime");
            JsonObject prev = stop(j, -1);
            long expected = prev != null && prev.has("actualTime") ? num(prev, "actualTime") + plan - num(prev, "planTime") : plan;
            JsonObject a = obj("jobId", j.get("jobId"), "jobCode", j.get("jobCode"), "pinCode", j.get("pinCode"), "scanCode", j.get("scanCode"),
                    "licensePlate", j.get("licensePlate"), "trailerLicensePlate", j.get("trailerLicensePlate"), "laneName", j.get("routeName"),
                    "weight", j.get("weight"), "volume", j.get("volume"), "billCount", j.get("bills"), "bagCount", j.get("bags"),
                    "bagBillCount", j.get("billBags"), "contacts", j.get("contacts"), "busPhone", j.get("busPhone"), "nodeName", siteName(str(prev, "site")),
                    "planTime", plan, "preArrTime", expected, "actualTime", act, "unloadStatus", seal != null ? "已卸车" : "未卸车",
                    "delay", (act != null ? act : now) > plan ? minutes((act != null ? act : now) - plan) : null,
                    "remainMinute", act == null && plan > now ? minutes(plan - now) : null,
                    "overTimeDurationForUnarrived", act == null && plan <= now ? minutes(now - plan) : null,
                    "unloadWaitingDuration", act != null ? minutes((seal != null ? seal : now) - act) : null);
            String list = plan <= now ? (act != null ? "shouldArrAndArrivedList" : "shouldArrButNotList") : (act != null ? "planArrList" : "planNotArrList");
            out.getAsJsonArray(list).add(a);
        }
        return ok(found.isEmpty() ? null : out);
    }

    /** Departures from a site: due and not gone, planned not gone, planned gone, due and gone. */
    Object departures(Req r) {
        user(r);
        JsonObject s = site(r.s("nodeUniqueCode"));
        long now = System.currentTimeMillis();
        JsonObject out = obj("shouldGoButNotList", new JsonArray(), "planNotGOList", new JsonArray(), "planGoList", new JsonArray(), "shouldGoAndGoneList", new JsonArray());
        List<JsonObject> found = jobs(j -> has(j, "site", str(s, "code")) && isOut(j));
        for (JsonObject j : found) {
            long plan = num(j, "planTime");
            Long act = num(j, "actualTime");
            JsonObject next = stop(j, 1);
            Long nextPlan = num(next, "planTime");
            JsonObject dep = obj("jobCode", j.get("jobCode"), "pinCode", j.get("pinCode"), "scanCode", j.get("scanCode"),
                    "licensePlate", j.get("licensePlate"), "trailerLicensePlate", j.get("trailerLicensePlate"), "laneName", j.get("routeName"),
                    "weight", j.get("weight"), "volume", j.get("volume"), "liveBillCount", j.get("bills"), "liveBagCount", j.get("bags"),
                    "liveBillBagCount", j.get("billBags"), "contacts", j.get("contacts"), "busPhone", j.get("busPhone"), "nodeName", str(s, "name"),
                    "inNodeName", siteName(str(next, "site")), "planTime", plan, "actualTime", act, "planArrTime", nextPlan,
                    "inPlanTime", nextPlan != null && act != null ? nextPlan + act - plan : nextPlan,
                    "actualArrTime", num(next, "actualTime"), "inActualTime", num(next, "actualTime"),
                    "delay", (act != null ? act : now) > plan ? minutes((act != null ? act : now) - plan) : null,
                    "remainMinute", act == null && plan > now ? minutes(plan - now) : null);
            String list = plan <= now ? (act != null ? "shouldGoAndGoneList" : "shouldGoButNotList") : (act != null ? "planGoList" : "planNotGOList");
            out.getAsJsonArray(list).add(dep);
        }
        return ok(found.isEmpty() ? null : out);
    }

    /** Share of a departure's packages loaded for a stop other than its next one, in percent. */
    Object wrongSendPercent(Req r) {
        user(r);
        List<JsonObject> found = jobs(j -> has(j, "scanCode", r.s("scanCode")));
        if (found.isEmpty()) throw fail("未找到该单号");
        String next = str(stop(found.get(0), 1), "site");
        int total = 0, wrong = 0;
        for (JsonObject p : packages(found.get(0))) {
            total += p.get("count").getAsInt();
            if (!has(p, "nextStop", next)) wrong += p.get("count").getAsInt();
        }
        return ok(String.format(Locale.ROOT, "%.2f", total == 0 ? 0.0 : wrong * 100.0 / total));
    }

    Object notifyDriver(Req r) {
        JsonObject u = user(r);
        List<JsonObject> found = jobs(j -> isOut(j) && has(j, "jobCode", r.s("jobCode")));
        if (found.isEmpty()) throw fail("作业不存在");
        if (found.get(0).has("actualTime")) throw fail("车辆已发车，无需通知");
        notices.add(obj("jobCode", r.s("jobCode"), "contacts", found.get(0).get("contacts"), "user", str(u, "loginName"), "time", System.currentTimeMillis()));
        return obj("success", true, "code", "200", "message", "已通知司机");
    }

    Object feedback(Req r) {
        JsonObject u = user(r), f = r.json.deepCopy();
        f.addProperty("loginName", str(u, "loginName"));
        feedbacks.add(f);
        return ok(null);
    }
}
