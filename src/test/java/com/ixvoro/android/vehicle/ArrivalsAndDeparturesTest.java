package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.kit.view.adapter.ViewPagerAdapter;
import com.ixvoro.android.vehicle.view.fragment.arrival.ArrivalsFragment;
import com.ixvoro.android.vehicle.view.fragment.arrival.DeparturesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J17: arrivals and departures, opened from the work page's 接发车 tile with site BJ01. */
public class ArrivalsAndDeparturesTest extends AppTestBase {

    @Test
    public void listsRateAndNotifyFromTheWorkTile() {
        BestActivity main = workPageAtSite();
        BestActivity page = openTile(main);
        Fragment arrivals = find(page.getSupportFragmentManager(), ArrivalsFragment.class);
        waitUntil("arrivals", () -> findText(arrivals.getView(), "应到未到(1)") != null);
        String[] tabs = {"计划未到(1)", "计划已到(1)", "应到已到(1)"};
        for (String tab : tabs) {
            assertNotNull(tab, findText(arrivals.getView(), tab));
        }
        String[] arrived = {"京A12345", "冀R23456", "津C34567", "冀R45678"};
        for (int i = 0; i < 4; i++) {
            assertNotNull(arrived[i], row(arrivals, i, arrived[i]));
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tabPage(arrivals, 3);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitUntil("refreshed", () -> !refresh.isRefreshing());
        assertEquals(2, ((RecyclerView) refresh.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        page.findViewById(R.id.vDepartures).performClick();
        idle();
        Fragment departures = find(page.getSupportFragmentManager(), DeparturesFragment.class);
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
        for (String tab : new String[]{"应发未发(1)", "计划未发(1)", "计划已发(1)", "应发已发(1)"}) {
            assertNotNull(tab, findText(departures.getView(), tab));
        }
        String[] gone = {"京A12345", "京C67890", "京D24680", "京E13579"};
        for (int i = 3; i >= 0; i--) {
            assertNotNull(gone[i], row(departures, i, gone[i]));
        }
        View row = row(departures, 0, "京A12345");
        View details = row.findViewById(R.id.llDepartureList);
        row.performClick();
        waitUntil("wrong-send rate", () -> details.isShown());
        assertEquals("11.63%", ((TextView) row.findViewById(R.id.tvMisfitRate)).getText().toString());
        row.performClick();
        idle();
        assertFalse(details.isShown());

        row.findViewById(R.id.ivNotifyDriver).performClick();
        waitForToast(app.getString(R.string.notify_driver_success));

        page.findViewById(R.id.vHome).performClick();
        idle();
        assertTrue(page.isFinishing());
        main.findViewById(R.id.tvLocation).performClick();
        idle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView site = findText(picker, "北京空港营业部");
        ListView list = (ListView) site.getParent();
        list.performItemClick(site, list.getPositionForView(site), 0);
        findText(picker, app.getString(android.R.string.ok)).performClick();
        openTile(main);
        waitForToast("未查询到数据");
    }

    private BestActivity openTile(BestActivity main) {
        ((View) waitForText(main, "接发车").getParent()).performClick();
        idle();
        return follow(main);
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            F found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page of the given tab, after the tab was chosen. */
    private static View tabPage(Fragment fragment, int tab) {
        ViewPager pager = fragment.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        idle();
        return ((ViewPagerAdapter) pager.getAdapter()).onCreateView(tab);
    }

    /** The row of the tab's list showing the plate, or null. */
    private static View row(Fragment fragment, int tab, String plate) {
        ViewGroup list = tabPage(fragment, tab).findViewById(R.id.recyclerView);
        for (int i = 1; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), plate) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 810, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's animation but never tells the view it ended; do that.
        View spinner = ((ViewGroup) view).getChildAt(0);
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            System.out.println("PROBE spinner " + spinner + " anim " + spinner.getAnimation());
            for (String n : new String[]{"mListener", "mNotify", "mRefreshing"}) { java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField(n); f.setAccessible(true); System.out.println("PROBE " + n + "=" + f.get(view)); }
            java.lang.reflect.Field f = spinner.getClass().getDeclaredField("mListener"); f.setAccessible(true); System.out.println("PROBE circle listener=" + f.get(spinner));
            end.invoke(spinner);
            for (String n : new String[]{"mListener", "mNotify", "mRefreshing"}) { java.lang.reflect.Field g = SwipeRefreshLayout.class.getDeclaredField(n); g.setAccessible(true); System.out.println("PROBE after " + n + "=" + g.get(view)); }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
