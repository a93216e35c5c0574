package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixvoro.android.appupdate.FileProviderUtil;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.kit.view.BestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server (same port for the whole run),
 * with the providers created as Android creates them at process start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The last server may belong to another Robolectric sandbox (class loader): stop it by a
        // JDK type that all of them share.
        Object stop = System.getProperties().get("standin.stop");
        if (stop instanceof Runnable) {
            ((Runnable) stop).run();
        }
        server = StandInServer.start(Integer.getInteger("standin.port", 0));
        System.getProperties().put("standin.stop", (Runnable) server::stop);
        System.setProperty("standin.port", String.valueOf(server.url().replaceAll(".*:", "")));
        System.setProperty("vehicle.server", server.url());
        System.setProperty("uc.server", server.url() + "/");
        System.setProperty("verify.server", server.url() + "/");
        System.setProperty("update.server", server.url() + "/");
        System.setProperty("vehicle.dev", "true");
        System.clearProperty("wechat.installed");
        System.clearProperty("amap.location");
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, which would still name an earlier test's data folder.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        createProvider(BestProvider.class);
        createProvider(FileProviderUtil.class);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    private <T extends ContentProvider> void createProvider(Class<T> type) throws Exception {
        ProviderInfo info = app.getPackageManager().getProviderInfo(new ComponentName(app, type), PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(type).create(info);
    }

    /** Starts the manifest's launcher page. */
    protected BestActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(BestActivity.class, intent);
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Rebuilds the page as Android does on rotation: a new instance, its fragments restored from the saved state. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A recreate(A page) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == page) {
                c.recreate();
                idle();
                return (A) c.get();
            }
        }
        throw new AssertionError("page not started here");
    }

    /** Starts the Activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("no activity was started", next != null);
        try {
            return start((Class<A>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the network threads run until the condition holds (10 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(lastToast()));
    }

    /** The first shown view under root whose text equals the given one. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView waitForText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitUntil("text " + text, () -> findText(root, text) != null);
        return findText(root, text);
    }

    protected BestActivity workPageAtSite() {
        return workPageAtSite("zhangsan", "Zs123456");
    }

    /** Signs in as the app stores a session, then opens the work page, which finds site BJ01 from the location. */
    protected BestActivity workPageAtSite(String user, String password) {
        System.setProperty("amap.location", "40.1300,116.6540");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        java.util.concurrent.atomic.AtomicReference<com.ixvoro.android.vehicle.data.BaseResponse<com.ixvoro.android.vehicle.data.login.LoginResponse>> reply =
                new java.util.concurrent.atomic.AtomicReference<>();
        com.ixvoro.android.vehicle.common.AppManager.get().init(app); // the singleton outlives a test's application
        com.ixvoro.android.vehicle.common.AppManager.get().getHttpApi().login(user, password).asyncResult().observeForever(reply::set);
        waitUntil("login", () -> reply.get() != null);
        com.ixvoro.android.vehicle.common.AppManager.get().saveUserData(reply.get().getDataRes());
        BestActivity main = launch();
        waitUntil("current site", () -> com.ixvoro.android.vehicle.common.AppManager.get().getCurrentSite() != null);
        return main;
    }
}
