package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.login.LoginResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** J1 with a stored session, J5 work menu, J6 current site. */
public class WorkTest extends AppTestBase {

    /** Saves a vehicle session as MainFragment does after redeeming a ticket, and lets the app locate. */
    static void signIn() {
        shadowOf(RuntimeEnvironment_app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppManager.get().init(RuntimeEnvironment_app());
        AtomicReference<BaseResponse<LoginResponse>> reply = new AtomicReference<>();
        AppManager.get().getHttpApi().login("zhangsan", "Zs123456").asyncResult().observeForever(reply::set);
        waitUntil("login", () -> reply.get() != null);
        AppManager.get().saveUserData(reply.get().getDataRes());
    }

    private static android.app.Application RuntimeEnvironment_app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    static void tap(TextView tile) {
        ((View) tile.getParent()).performClick();
        idle();
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1500; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void storedSessionShowsServerMenu() {
        signIn();
        BestActivity main = launch();
        View root = main.getWindow().getDecorView();
        TextView task = waitForText(main, "执行任务");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(main.findViewById(R.id.vLayer));
        waitForText(main, "接发车");
        waitForText(main, app.getString(R.string.main_common_setting));
        assertNull(findText(root, "作业报表"));
        tap(task);
        assertEquals(app.getString(R.string.tip_choose_site), lastToast());
        tap(findText(root, "接发车"));
        assertEquals(app.getString(R.string.tip_choose_site), lastToast());
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh);
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mAnimateToCorrectPosition");
            f.setAccessible(true);
            android.view.animation.Animation an = (android.view.animation.Animation) f.get(refresh);
            java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
            l.setAccessible(true);
            java.lang.reflect.Field n = SwipeRefreshLayout.class.getDeclaredField("mNotify");
            n.setAccessible(true);
            System.out.println("ANIM started=" + an.hasStarted() + " ended=" + an.hasEnded() + " listener=" + l.get(refresh) + " notify=" + n.get(refresh) + " child0=" + refresh.getChildAt(0) + " n=" + refresh.getChildCount() + " c1=" + refresh.getChildAt(1) + " loading=" + ShadowDialog.getLatestDialog() + " showing=" + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        } catch (Exception e) { throw new RuntimeException(e); }
        waitUntil("refresh done", () -> !refresh.isRefreshing());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void locationGivesCurrentSite() {
        System.setProperty("amap.location", "error:4");
        signIn();
        BestActivity main = launch();
        TextView info = waitForText(main, app.getString(R.string.tip_location_error_try_again));
        System.setProperty("amap.location", "30.0,120.0");
        info.performClick();
        waitForText(main, app.getString(R.string.tip_no_site_try_again));
        assertEquals(app.getString(R.string.tip_no_site_try_again), lastToast());
        System.setProperty("amap.location", "40.1300,116.6540");
        info.performClick();
        TextView site = waitForText(main, "北京顺义分拨中心");
        assertEquals("BJ01", AppManager.get().getCurrentSite().getCode());
        site.performClick();
        idle();
        ListView picker = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, picker.getCount());
        picker.performItemClick(null, 1, 1);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        idle();
        assertEquals("北京空港营业部", site.getText().toString());
        assertEquals("BJ02", AppManager.get().getCurrentSite().getCode());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
