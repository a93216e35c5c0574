/*
 * Covers starting with a saved session: the menu the server returns, the guard on menu rows before
 * any site is chosen, the refresh of the menu list, and picking the current site from location.
 * signIn logs in through the app's own HTTP API and saves the reply as the session, so launch
 * opens the work page directly. Before each location try, the test sets the amap.location property
 * to an error or to a coordinate. It then checks the resulting message, toast or site.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.login.LoginResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** J1 with a stored session, J5 work menu, J6 current site. */
public class WorkTest extends AppTestBase {

    /** Saves a vehicle session as MainFragment does after redeeming a ticket; location may be used. */
    static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppManager.get().init(app);
        AtomicReference<BaseResponse<LoginResponse>> reply = new AtomicReference<>();
        // observeForever delivers the reply on the main looper. waitUntil polls until the
        // AtomicReference holds it.
        AppManager.get().getHttpApi().login("zhangsan", "Zs123456").asyncResult().observeForever(reply::set);
        waitUntil("login", () -> reply.get() != null);
        AppManager.get().saveUserData(reply.get().getDataRes());
    }

    /** Taps the list row holding the text. */
    static void tapRow(TextView text) {
        ((View) text.getParent()).performClick();
        idle();
    }

    /** Pulls the list down; Robolectric runs the spinner's animation but never tells the view it ended, so that is done here. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Goes down at y 10, moves ten times in 80-pixel steps to 810, then lifts.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 810, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // View.onAnimationEnd is protected, so it is looked up on View and made accessible. The
        // spinner is child 0 if that child is an ImageView, otherwise child 1.
        end.invoke(layout.getChildAt(layout.getChildAt(0) instanceof ImageView ? 0 : 1));
    }

    /**
     * Depth-first search that checks the root itself first. It returns the first view of the type,
     * or null if there is none.
     */
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void storedSessionShowsServerMenu() throws Exception {
        signIn();
        BestActivity main = launch();
        View root = main.getWindow().getDecorView();
        TextView task = waitForText(main, "执行任务");
        // With a saved session, nothing else is started; the test stays on the main page.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(main.findViewById(R.id.vLayer));
        waitForText(main, "接发车");
        waitForText(main, app.getString(R.string.main_common_setting));
        // This row is absent from the menu the server returns.
        assertNull(findText(root, "作业报表"));
        tapRow(task);
        // With no site chosen yet, tapping a task row only shows this toast.
        assertEquals(app.getString(R.string.tip_choose_site), lastToast());
        tapRow(findText(root, "接发车"));
        assertEquals(app.getString(R.string.tip_choose_site), lastToast());
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitUntil("refresh done", () -> !refresh.isRefreshing());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // After the refresh, the list holds three menu rows.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void locationGivesCurrentSite() {
        // Set before launch, so the first try fails and shows the retry text.
        System.setProperty("amap.location", "error:4");
        signIn();
        BestActivity main = launch();
        TextView info = waitForText(main, app.getString(R.string.tip_location_error_try_again));
        System.setProperty("amap.location", "30.0,120.0");
        // Toasts are counted from here so that the check below only counts toasts from the
        // retries.
        int toasts = ShadowToast.shownToastCount();
        info.performClick();
        waitForText(main, app.getString(R.string.tip_no_site_try_again));
        assertEquals(app.getString(R.string.tip_no_site_try_again), lastToast());
        System.setProperty("amap.location", "40.1300,116.6540");
        info.performClick();
        TextView site = waitForText(main, "北京顺义分拨中心");
        // each retry is answered once, and never with the last try's list
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The third coordinate gives 北京顺义分拨中心, whose code is BJ01.
        assertEquals("BJ01", AppManager.get().getCurrentSite().getCode());
        site.performClick();
        idle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView sites = find(picker, ListView.class);
        // The picker offers two sites. Item 1, the second one, is selected, then OK confirms it.
        assertEquals(2, sites.getCount());
        sites.performItemClick(null, 1, 1);
        findText(picker, "OK").performClick();
        idle();
        assertEquals("北京空港营业部", site.getText().toString());
        assertEquals("BJ02", AppManager.get().getCurrentSite().getCode());
    }
}
