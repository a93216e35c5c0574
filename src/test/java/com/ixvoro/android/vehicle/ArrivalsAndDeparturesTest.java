/*
 * Robolectric tests of the arrivals and departures page. Each test signs in, waits for the work
 * page to find site BJ01, taps its 接发车 tile and follows the Activity it starts. The tests read tab
 * titles, headers and rows of the list on each ViewPager tab, pull to refresh, expand a departure
 * row, notify a driver and switch sites. Helpers search nested fragment managers for a fragment,
 * select a tab before reading its page, find rows by plate text after the header row, and drive
 * the pull gesture by hand.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.ixvoro.android.vehicle.common.CommonKt.formatDate;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.ixvoro.android.vehicle.data.arrival.Arrival;
import com.ixvoro.android.vehicle.data.arrival.Departure;
import com.ixvoro.android.vehicle.view.fragment.arrival.ArrivalsFragment;
import com.ixvoro.android.vehicle.view.fragment.arrival.DeparturesFragment;
import com.ixvoro.android.vehicle.view.fragment.arrival.adapter.ArrivalListAdapter;
import com.ixvoro.android.vehicle.view.fragment.arrival.adapter.DeparturesListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J17: arrivals and departures, opened from the work page's 接发车 tile with site BJ01. */
public class ArrivalsAndDeparturesTest extends AppTestBase {

    /** Four arrival lists (pull reloads), four departure lists, row rate fold, notify driver, home tab, a site with no data. */
    @Test
    public void listsRateAndNotifyFromTheWorkTile() {
        BestActivity main = workPageAtSite();
        BestActivity page = openTile(main);
        Fragment arrivals = find(page.getSupportFragmentManager(), ArrivalsFragment.class);
        // Tab titles carry their row count in brackets; waiting on one title waits for the
        // arrivals to load.
        waitUntil("arrivals", () -> findText(arrivals.getView(), "应到未到(1)") != null);
        for (String tab : new String[]{"计划未到(1)", "计划已到(1)", "应到已到(1)"}) {
            assertNotNull(tab, findText(arrivals.getView(), tab));
        }
        // Arrival tab i, from 0 to 3, shows plate arrived[i].
        String[] arrived = {"京A12345", "冀R23456", "津C34567", "冀R45678"};
        for (int i = 0; i < 4; i++) {
            assertNotNull(arrived[i], row(arrivals, i, arrived[i]));
        }
        // On arrivals tab 3 the page itself is the SwipeRefreshLayout, while a departures page
        // holds one as refreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tabPage(arrivals, 3);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitUntil("refreshed", () -> !refresh.isRefreshing());
        // After the reload, tab 3 holds two items, the header row included.
        assertEquals(2, ((RecyclerView) refresh.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        page.findViewById(R.id.vDepartures).performClick();
        idle();
        Fragment departures = find(page.getSupportFragmentManager(), DeparturesFragment.class);
        // Clicking vDepartures leaves the viewPager found from the page's root on item 2.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
        for (String tab : new String[]{"应发未发(1)", "计划未发(1)", "计划已发(1)", "应发已发(1)"}) {
            assertNotNull(tab, findText(departures.getView(), tab));
        }
        String[] gone = {"京A12345", "京C67890", "京D24680", "京E13579"};
        for (int i = 3; i >= 0; i--) {
            assertNotNull(gone[i], row(departures, i, gone[i]));
        }
        String plate = gone[0];
        // Expanding a row loads its wrong-send rate behind a loading dialog. Once the dialog is
        // gone, the row is open and shows 11.63%, and a second click folds it.
        row(departures, 0, plate).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("wrong-send rate", () -> !loading.isShowing());
        assertTrue(expanded(departures, plate));
        assertEquals("11.63%", ((TextView) row(departures, 0, plate).findViewById(R.id.tvMisfitRate)).getText().toString());
        row(departures, 0, plate).performClick();
        assertFalse(expanded(departures, plate));
        // reloaded rows have no rate yet, so the reused row shows none
        SwipeRefreshLayout departuresRefresh = tabPage(departures, 0).findViewById(R.id.refreshLayout);
        pull(departuresRefresh);
        waitUntil("departures reloaded", () -> !departuresRefresh.isRefreshing());
        assertEquals("", ((TextView) row(departures, 0, plate).findViewById(R.id.tvMisfitRate)).getText().toString());

        row(departures, 0, plate).findViewById(R.id.ivNotifyDriver).performClick();
        waitForToast(app.getString(R.string.notify_driver_success));

        // The home button finishes this page. Back on the work page, tvLocation opens a site
        // picker, and choosing 北京空港营业部 then OK makes the tile reopen for a site with no data,
        // which toasts 未查询到数据.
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

    /**
     * Each tab's header names the columns its data rows fill; departures add rows and the notify
     * column by tab, for a user whose role the menu grants it, and for no tab of a user without it.
     */
    @Test
    public void rowsFillTheColumnsTheirHeadersName() {
        BestActivity page = openTile(workPageAtSite());
        Fragment arrivals = find(page.getSupportFragmentManager(), ArrivalsFragment.class);
        Fragment departures = find(page.getSupportFragmentManager(), DeparturesFragment.class);
        waitUntil("lists", () -> findText(arrivals.getView(), "应到已到(1)") != null && findText(departures.getView(), "应发已发(1)") != null);
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView list = tabPage(arrivals, tab).findViewById(R.id.recyclerView);
            // Item 1 is the first data row, item 0 being the header.
            Arrival a = ((ArrivalListAdapter) list.getAdapter()).getItem(1);
            // Arrival tabs 0 and 1 show planned and expected arrival times; tabs 2 and 3 show
            // actual arrival and unload waiting.
            String[] expected = tab < 2 ? new String[]{"计划到达", "预计到达", formatDate(a.getPlanTime()), formatDate(a.getPreArrTime())}
                    : new String[]{"实际到达", "卸货等待", formatDate(a.getActualTime()), a.getUnloadWaitingDuration()};
            assertColumns(list, a.getLicensePlate(), expected);
        }
        // One string per tab and one character per optional row, in the order of ids, with 1 for
        // shown and 0 for gone. Tab 1's 1100 shows llPlanArrivalTime and llArrivalTime and hides
        // llDriverNumber and llDepartureDelay.
        String[] optionalRows = {"1000", "1100", "0010", "0011"};
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView list = tabPage(departures, tab).findViewById(R.id.recyclerView);
            Departure d = ((DeparturesListAdapter) list.getAdapter()).getItem(1);
            // The second departure column is, by tab, the delay, the bill/bag counts, or the
            // actual departure on tabs 2 and 3.
            String[][] expected = {{"延误时长", d.getDelay()}, {"票数/袋数", d.getLiveBillCount() + "/" + d.getLiveBagCount()},
                    {"实际发车", formatDate(d.getActualTime())}, {"实际发车", formatDate(d.getActualTime())}};
            assertColumns(list, d.getLicensePlate(), "计划发车", expected[tab][0], formatDate(d.getPlanTime()), expected[tab][1]);
            View row = list.getChildAt(1);
            int[] ids = {R.id.llPlanArrivalTime, R.id.llArrivalTime, R.id.llDriverNumber, R.id.llDepartureDelay};
            for (int i = 0; i < ids.length; i++) {
                assertEquals("tab " + tab + " row " + i, optionalRows[tab].charAt(i) == '1' ? View.VISIBLE : View.GONE, row.findViewById(ids[i]).getVisibility());
            }
            // The notify column shows on data rows of tabs 0 and 1 only, and never on the header.
            assertEquals("notify column on tab " + tab, tab < 2, row.findViewById(R.id.ivNotifyDriver).isShown());
            assertFalse(list.getChildAt(0).findViewById(R.id.ivNotifyDriver).isShown());
        }
        View header = ((RecyclerView) tabPage(departures, 0).findViewById(R.id.recyclerView)).getChildAt(0);
        // Clicking the header opens no dialog, since the latest dialog stays the same object, and
        // it does not expand.
        Dialog shown = ShadowDialog.getLatestDialog();
        header.performClick();
        idle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(header.findViewById(R.id.llDepartureList).isShown());

        // lisi signs in without the role for the notify column, so tabs 0 and 1, which show it for
        // zhangsan, hide it.
        Fragment noRole = find(openTile(workPageAtSite("lisi", "Ls123456")).getSupportFragmentManager(), DeparturesFragment.class);
        waitUntil("lisi's departures", () -> findText(noRole.getView(), "应发未发(1)") != null);
        for (int tab = 0; tab < 2; tab++) {
            assertFalse("notify column on tab " + tab, ((RecyclerView) tabPage(noRole, tab).findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.ivNotifyDriver).isShown());
        }
    }

    /**
     * Checks child 0, the header, for the two column titles, and child 1, the first row, for the
     * plate and two values. expected holds the titles and then the values, e.g. 计划到达, 预计到达 and
     * then the two formatted times. Values must be non-empty, so a blank cell cannot pass against
     * a blank expectation.
     */
    private static void assertColumns(RecyclerView list, String plate, String... expected) {
        View header = list.getChildAt(0), row = list.getChildAt(1);
        assertEquals(plate, ((TextView) row.findViewById(R.id.plate_number)).getText().toString());
        int[] ids = {R.id.data1, R.id.data2};
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i], ((TextView) header.findViewById(ids[i])).getText().toString());
            assertFalse(expected[i + 2].isEmpty());
            assertEquals(expected[i + 2], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }

    private BestActivity openTile(BestActivity main) {
        ((View) waitForText(main, "接发车").getParent()).performClick();
        idle();
        return follow(main);
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            // Depth-first: each fragment is tested before its child fragments, and the first match
            // in that order is returned, or null if none.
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
        // Selecting the tab and idling lets the pager create and lay out that page before it is
        // read.
        pager.setCurrentItem(tab);
        idle();
        return ((ViewPagerAdapter) pager.getAdapter()).onCreateView(tab);
    }

    /** The row of the tab's list showing the plate, or null. */
    private static View row(Fragment fragment, int tab, String plate) {
        ViewGroup list = tabPage(fragment, tab).findViewById(R.id.recyclerView);
        // Starts at child 1 to skip the header; only children the RecyclerView has attached are
        // searched, so a row scrolled out of view gives null.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), plate) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the departure row shows its details, once the list's animations have run. */
    private static boolean expanded(Fragment departures, String plate) {
        // Half a second of looper time lets the expand or fold animation finish before visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return row(departures, 0, plate).findViewById(R.id.llDepartureList).isShown();
    }

    private static void pull(View view) {
        // The drag goes down at y 10, moves ten times, 80 px apart, to y 810 within 100 ms, and
        // lifts at 120 ms, far enough to start a refresh; a second of looper time then lets the
        // spinner animate.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 810, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's animation but never tells the view it ended; do that.
        ViewGroup layout = (ViewGroup) view;
        // The spinner is the layout's other child: index 1 when the list comes first, 0 otherwise.
        View spinner = layout.getChildAt(layout.getChildAt(0) instanceof RecyclerView ? 1 : 0);
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
