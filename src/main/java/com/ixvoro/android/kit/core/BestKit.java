/*
 * Holds one shared instance of every kit, all created when the class loads, and hands them out
 * through accessors on the singleton from get(). The application context lives in a static field
 * that stays null until init runs, so getContext depends on start-up order. log and runSafely both
 * go through the shared LoggerKit, so setLoggable on it silences them too.
 */
package com.ixvoro.android.kit.core;

import android.content.Context;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * 工具集入口
 */
public class BestKit {

    private static final BestKit KIT = new BestKit();
    private static final ViewKit VIEW = new ViewKit();
    private static final StringKit STRING = new StringKit();
    private static final PhoneKit PHONE = new PhoneKit();
    private static final FileKit FILE = new FileKit();
    private static final CipherKit CIPHER = new CipherKit();
    private static final IoKit IO = new IoKit();
    private static final ApkKit APK = new ApkKit();
    private static final LoggerKit LOGGER = new LoggerKit();
    private static Context context;

    BestKit() {
    }

    public static BestKit get() {
        return KIT;
    }

    /**
     * 由BestProvider在应用启动时传入应用上下文
     */
    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only null, a zero-length CharSequence or an empty Collection count as empty; an empty Map or
     * an empty array returns false.
     */
    public boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        return false;
    }

    public boolean isNonEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public boolean isNull(Object obj) {
        return obj == null;
    }

    public boolean isNonNull(Object obj) {
        return obj != null;
    }

    public void log(Object... args) {
        logger().log(args);
    }

    /**
     * 执行任务，出错时返回null
     */
    public <T> T runSafely(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            // The exception is only logged, and the null returned afterwards looks the same as a
            // callable that itself returned null.
            logger().log(e);
        }
        return null;
    }

    public ViewKit view() {
        return VIEW;
    }

    public StringKit string() {
        return STRING;
    }

    public PhoneKit phone() {
        return PHONE;
    }

    public FileKit file() {
        return FILE;
    }

    public CipherKit cipher() {
        return CIPHER;
    }

    public IoKit io() {
        return IO;
    }

    public ApkKit apk() {
        return APK;
    }

    public LoggerKit logger() {
        return LOGGER;
    }

}
