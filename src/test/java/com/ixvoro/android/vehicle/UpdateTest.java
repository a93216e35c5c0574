package com.ixvoro.android.vehicle;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class UpdateTest extends AppTestBase {
    @Test
    public void probe() throws Exception {
        PackageManager pm = app.getPackageManager();
        String src = app.getApplicationInfo().sourceDir;
        System.out.println("PROBE sourceDir=" + src + " exists=" + new File(src).exists());
        PackageInfo inst = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        System.out.println("PROBE installed sigs=" + (inst.signatures == null ? null : inst.signatures.length) + " vc=" + inst.versionCode);
        File copy = new File(app.getFilesDir(), "copy.apk");
        copy.getParentFile().mkdirs();
        Files.copy(new File(src).toPath(), copy.toPath());
        PackageInfo a = pm.getPackageArchiveInfo(copy.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        System.out.println("PROBE archive=" + a + (a == null ? "" : " sigs=" + (a.signatures == null ? null : a.signatures.length) + " pkg=" + a.packageName));
        PackageInfo b = pm.getPackageArchiveInfo(copy.getAbsolutePath(), 0);
        System.out.println("PROBE archive0=" + b);
    }
}
