package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.sigpipe.jbsdiff.Diff;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import static standin.StandInServer.md5;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

/**
 * Stand-in for the app update server: the check answers with the AppInfo JSON, the download sends
 * the newest package or a bsdiff patch from the caller's package. Holds no build until one is set.
 */
final class Updates {
    private static final String APK = "application/vnd.android.package-archive";
    private final List<JsonObject> builds = new ArrayList<>();
    private final Map<String, byte[]> packages = new HashMap<>(), patches = new HashMap<>();

    void setLatestBuild(int revision, boolean force, String description, byte[] apk) {
        try {
            builds.add(obj("revision", revision, "force", force, "description", description, "md5", md5(apk)));
            packages.put(md5(apk), apk);
            for (String from : packages.keySet()) patch(from, builds.get(builds.size() - 1)); // made when the build is published
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The check posts every value wrapped in double quotes. */
    private static String unquote(String value) {
        return value == null ? null : value.replaceAll("^\"|\"$", "");
    }

    private static double revision(String value) {
        try {
            return Double.parseDouble(unquote(value));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The newest build above the caller's revision, or null. */
    private JsonObject newer(double revision) {
        JsonObject newest = null;
        for (JsonObject b : builds) if (newest == null || b.get("revision").getAsInt() > newest.get("revision").getAsInt()) newest = b;
        return newest != null && newest.get("revision").getAsInt() > revision ? newest : null;
    }

    private byte[] patch(String fromMd5, JsonObject to) throws Exception {
        byte[] old = fromMd5 == null ? null : packages.get(fromMd5.toLowerCase());
        String key = fromMd5 + ">" + str(to, "md5");
        if (old == null || fromMd5.equalsIgnoreCase(str(to, "md5"))) return null;
        if (!patches.containsKey(key)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Diff.diff(old, packages.get(str(to, "md5")), out);
            patches.put(key, out.toByteArray());
        }
        return patches.get(key);
    }

    Object check(Req r) throws Exception {
        double revision = revision(r.s("revision"));
        JsonObject b = newer(revision);
        if (b == null) return obj("hasUpdate", false, "forceUpdate", false);
        boolean force = builds.stream().anyMatch(o -> o.get("revision").getAsInt() > revision && o.get("force").getAsBoolean());
        String name = unquote(r.s("packageName")) + "-" + b.get("revision") + ".apk";
        byte[] patch = patch(unquote(r.s("clientApkMd5")), b);
        return obj("hasUpdate", true, "forceUpdate", force, "description", b.get("description"), "apkFileName", name, "apkFileMD5", b.get("md5"),
                "patchFileName", patch != null ? name + ".patch" : null, "patchFileMD5", patch != null ? md5(patch) : null);
    }

    /** ver=2 gets a patch when the caller's package (by md5) is a held build, else the full package. */
    Object download(Req r) throws Exception {
        JsonObject b = newer(revision(r.s("revision")));
        if (b == null) throw new Reply(404, obj("success", false, "message", "没有可下载的新版本"));
        byte[] patch = "2".equals(r.s("ver")) ? patch(r.s("md5"), b) : null;
        return patch != null ? new Reply(200, "application/x-patch", patch) : new Reply(200, APK, packages.get(str(b, "md5")));
    }
}
