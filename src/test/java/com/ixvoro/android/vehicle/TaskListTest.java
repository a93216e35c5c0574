/*
 * Drives the departures and arrivals tabs of the task area under Robolectric and checks each tab's
 * waiting and done lists against the counts shown above them. Each tab's fragment is found by its
 * pager tag. The test waits for a count text and then reads the rows of the RecyclerView that
 * shares that text's parent. Refresh is a simulated pull made of dispatched touch events. Between
 * the first read and the pulls, a direct HTTP call records a job as performed, so only a list that
 * has been pulled shows the change.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.view.fragment.task.ArrivalsTaskFragment;
import com.ixvoro.android.vehicle.view.fragment.task.DeparturesTaskFragment;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** J16: the departure and arrival tabs list the site's waiting and done jobs with their counts; pulling reloads a page. */
public class TaskListTest extends TaskArea {

    @Test
    public void waitingAndDoneJobsOfTheSiteRefreshOnPull() throws Exception {
        BestActivity task = openTaskArea();
        tap(task.findViewById(R.id.vDepartures));
        // Departures is pager position 2 and arrivals is position 3; the assert in tab fails if
        // the fragment there is of another class.
        View departures = tab(task, 2, DeparturesTaskFragment.class);
        TextView waiting = waitForCount(departures, text(R.string.not_perform_count, 2));
        TextView done = waitForCount(departures, text(R.string.already_perform_count, 2));
        // Waiting rows print their planned time as "*" (see rows), so this comparison does not
        // depend on the clock.
        assertEquals(List.of("线路|车牌号|计划出发时间|状态", "北京顺义-天津武清|京A12345|*|待发车", "北京顺义-廊坊广阳|京C67890|*|待发车"), rows(waiting));
        // A done row keeps its real time in the last column, which must start with a four-digit
        // year.
        assertTrue(rows(done).toString(), rows(done).stream().anyMatch(r -> r.matches("北京顺义-天津武清\\|京D24680\\|.+\\|\\d{4}-.+")));

        // Job 1009 is the 天津武清 departure: after the pull it is gone from the waiting list, leaving
        // a count of 1.
        performedElsewhere(1009);
        pull(waiting);
        waitForCount(departures, text(R.string.not_perform_count, 1));
        assertEquals(List.of("线路|车牌号|计划出发时间|状态", "北京顺义-廊坊广阳|京C67890|*|待发车"), rows(waiting));
        // The done list was not pulled yet, so it still shows 2; the move to 3 only appears after
        // its own pull.
        assertEquals(text(R.string.already_perform_count, 2), done.getText().toString());
        pull(done);
        waitForCount(departures, text(R.string.already_perform_count, 3));

        tap(task.findViewById(R.id.vArrivals));
        View arrivals = tab(task, 3, ArrivalsTaskFragment.class);
        waitForCount(arrivals, text(R.string.not_perform_count, 3));
        TextView arrived = waitForCount(arrivals, text(R.string.already_perform_count, 1));
        assertEquals("线路|车牌号|计划到达时间|作业时间", rows(arrived).get(0));
        assertTrue(rows(arrived).get(1).startsWith("廊坊广阳-北京顺义|冀R45678|"));
    }

    private static View tab(BestActivity task, int position, Class<? extends Fragment> type) {
        Fragment area = page(task);
        // FragmentPagerAdapter tags each page it adds as "android:switcher:<pager id>:<position>".
        Fragment tab = area.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        assertEquals(type, tab.getClass());
        // isShown needs the view and every ancestor to be visible, so a page that was created but
        // hidden fails here.
        assertTrue(tab.requireView().isShown());
        return tab.requireView();
    }

    private static TextView waitForCount(View root, String count) {
        waitUntil(count, () -> findText(root, count) != null);
        // findText is called again after the wait because waitUntil only polls the condition and
        // returns nothing.
        return findText(root, count);
    }

    /** The rows of the list under a page's count, columns joined by "|" (times as "*" on waiting pages). */
    private static List<String> rows(TextView count) {
        // Relies on the count text and its list sharing a parent; otherwise findViewById returns
        // null.
        RecyclerView list = ((ViewGroup) count.getParent()).findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // Uses getChildCount, which counts only the rows laid out now, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String data1 = ((TextView) row.findViewById(R.id.data1)).getText().toString();
            String data2 = ((TextView) row.findViewById(R.id.data2)).getText().toString();
            // Child 0 is the header and keeps its column title. Any later row whose status ends in
            // "车" gets "*" for its time, for example "北京顺义-廊坊广阳|京C67890|*|待发车".
            rows.add(((TextView) row.findViewById(R.id.route)).getText() + "|" + ((TextView) row.findViewById(R.id.plate_number)).getText()
                    + "|" + (i > 0 && data2.endsWith("车") ? "*" : data1) + "|" + data2);
        }
        return rows;
    }

    /** A pull-down gesture on the page's list; the spinner then moves to its place. */
    private static void pull(TextView count) throws Exception {
        SwipeRefreshLayout layout = ((ViewGroup) count.getParent()).findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Goes down near the top, then moves at y = 30, 50, …, 390 (19 moves), then lifts at 400,
        // far enough to trigger a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, 400, 0));
        // Checks that the gesture started a refresh before the main looper runs anything.
        assertTrue(layout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric ends a view animation without View.onAnimationEnd, which the spinner waits for.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // The class is matched by its simple name because CircleImageView is not public. The
            // override is public, so getMethod finds it, but setAccessible is still needed to
            // invoke it.
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                Method end = child.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
    }

    /** Another phone at the site records the departure job's seals (one seal reported invalid). */
    private static void performedElsewhere(long jobId) throws Exception {
        String json = "{\"nodeUniqueCode\":\"N110001\",\"vehicleExecuteJobInfoList\":[{\"inOut\":1,\"jobId\":" + jobId
                + ",\"vehicleExecuteJobSealInfoList\":[{\"type\":\"EXCEPTION\",\"sealExpType\":\"施封无效\"}]}]}";
        // Sends the signed-in user's token, so the server accepts the call as coming from the same
        // account.
        Request request = new Request.Builder().url(server.url() + "/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/executeVehicleJob")
                .header("Authorization", AppManager.get().getUserData().getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // Try-with-resources closes the response. The server must answer with a body holding
        // "success":true.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertNotNull(response.body());
            assertTrue(response.body().string().contains("\"success\":true"));
        }
    }
}
