package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.login.LoginResponse;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** J1 with a stored session, J5 work menu, J6 current site. */
public class WorkTest extends AppTestBase {

    /** Saves a vehicle session as MainFragment does after redeeming a ticket. */
    static void signIn() {
        AtomicReference<BaseResponse<LoginResponse>> reply = new AtomicReference<>();
        AppManager.get().getHttpApi().login("zhangsan", "Zs123456").asyncResult().observeForever(reply::set);
        waitUntil("login", () -> reply.get() != null);
        AppManager.get().saveUserData(reply.get().getDataRes());
    }

    static void tap(TextView tile) {
        ((View) tile.getParent()).performClick();
        idle();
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
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
