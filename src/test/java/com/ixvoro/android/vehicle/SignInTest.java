/*
 * Covers sign-in through the SDK login page: account login, WeChat login, checking and switching
 * server routes, and signing in again after the server expires tokens. Its static helpers are also
 * used by SignInRulesTest. A login goes type, click, then dragCaptcha, which waits for the captcha
 * picture, reads the angle the server last served and drags the slider with raw touch events until
 * it matches. The test then follows the system chooser and calls chooseSystem. Each test walks the
 * started activities one at a time and checks both the screens and the user data stored in
 * AppManager.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.data.login.LoginResponse;
import com.ixvoro.android.vehicle.view.fragment.login.LoginFragment;
import com.ixvoro.android.verify.VerifyDialog;
import com.test.sdklibrary.http.ServerConfig;
import com.test.sdklibrary.storage.UcSpConfig;
import com.test.sdklibrary.ui.login.NoWxActivty;
import com.test.sdklibrary.ui.login.UcLoginActivity;
import com.test.sdklibrary.ui.netWork.NetWorkDetectionActivity;
import com.test.sdklibrary.ui.siteList.UcSiteListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

/** J2 account login, J3 WeChat login, J4 route check, J8 re-login after a token error. */
public class SignInTest extends AppTestBase {
    /**
     * performClick returns true only when a click listener ran, so a view that ignores clicks
     * fails the test here instead of silently doing nothing.
     */
    static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        idle();
    }

    /**
     * Builds an event at the current uptime, at x and halfway down the view, and recycles it after
     * dispatch because obtain takes events from a shared pool.
     */
    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void solveCaptcha(FragmentActivity page) {
        dragCaptcha(page, 0);
    }

    /** Waits until the page's captcha shows a picture and its slider can be dragged. */
    static void waitForCaptchaPicture(FragmentActivity page) {
        FragmentManager fm = page.getSupportFragmentManager();
        // The fragment is looked up again on every poll because a recreated activity holds a new
        // dialog instance.
        waitUntil("captcha picture", () -> {
            Fragment f = fm.findFragmentByTag(VerifyDialog.class.getCanonicalName());
            return f != null && f.getView() != null && f.getView().findViewById(R.id.verifySb).isEnabled()
                    && f.getView().findViewById(R.id.progressFl).getVisibility() == View.GONE;
        });
    }

    /** Drags the captcha slider to turn the picture upright, off by the given degrees (the dialog sends 360 - progress). */
    static void dragCaptcha(FragmentActivity page, int off) {
        FragmentManager fm = page.getSupportFragmentManager();
        waitForCaptchaPicture(page);
        SeekBar bar = fm.findFragmentByTag(VerifyDialog.class.getCanonicalName()).requireView().findViewById(R.id.verifySb);
        // Example: a served angle of 90 gives a target of 270 with off 0, and the dialog then
        // sends 360 - 270 = 90; an off of 40 gives 310 and a reported 50.
        int target = 360 - server.lastCaptchaAngle() + off;
        // Starting from the thumb's centre makes the ACTION_DOWN land on the thumb, so the bar
        // takes the following moves as a drag.
        float x = bar.getThumb().getBounds().exactCenterX();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        // Moves one pixel at a time until the progress reaches the target or x reaches the bar's
        // width. The final progress can pass the target by what one pixel is worth, and a target
        // the width cannot reach leaves the drag short.
        for (; bar.getProgress() < target && x < bar.getWidth(); x++) {
            touch(bar, MotionEvent.ACTION_MOVE, x);
        }
        // Lifting at the last x ends the drag; idling lets the check the release starts get going.
        touch(bar, MotionEvent.ACTION_UP, x);
        idle();
    }

    /** Ticks the named system on the choose-system page and confirms. */
    static void chooseSystem(Activity siteList, String name) {
        // The name's text view sits two levels below the row that holds the tick box, so the
        // lookup depends on that layout.
        View row = (View) waitForText(siteList, name).getParent().getParent();
        click(row.findViewById(R.id.cb_select));
        click(siteList.findViewById(R.id.btnChoose));
    }

    @Test
    public void accountLoginChoosesSystemAndOpensWork() {
        BestActivity main = launch();
        UcLoginActivity login = follow(main);
        View button = login.findViewById(R.id.btnLogin);
        // A name with a space, then an empty name, each toast their own message and keep the login
        // button disabled; a valid name and password enable it.
        type(login, R.id.etUserName, "zhang san");
        assertEquals("用户名错误，不能含有空格", lastToast());
        assertFalse(button.isEnabled());
        type(login, R.id.etUserName, "");
        assertEquals("请输入用户名", lastToast());
        assertFalse(button.isEnabled());
        type(login, R.id.etUserName, "zhangsan");
        type(login, R.id.etPassword, "Zs123456");
        assertTrue(button.isEnabled());
        click(button);
        solveCaptcha(login);

        // The chooser is started from the login page once the captcha passes; it shows the typed
        // user. Choosing the vehicle system closes it, and main shows the work tiles with no
        // vLayer.
        waitUntil("choose-system page", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity siteList = follow(login);
        assertEquals(UcSiteListActivity.class, siteList.getClass());
        assertEquals("zhangsan", ((TextView) siteList.findViewById(R.id.tv_user_name)).getText().toString());
        waitForText(siteList, "仓储作业系统");
        chooseSystem(siteList, "车辆作业系统");
        waitForText(main, "执行任务");
        assertNull(main.findViewById(R.id.vLayer));
        assertTrue(siteList.isFinishing());
        LoginResponse user = AppManager.get().getUserData();
        assertEquals("zhangsan", user.getUserName());
        assertFalse(user.getToken().isEmpty());

        // The typed account is what was kept, and the login page offers it again in the right boxes.
        assertEquals("zhangsan", UcSpConfig.getInstance().getUsername());
        // A newly started login page fills in both the stored account and its password.
        UcLoginActivity again = start(UcLoginActivity.class, new Intent(app, UcLoginActivity.class));
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("Zs123456", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void wechatLoginAndRegisterLink() {
        // With wechat.installed set, the WeChat entry page finishes at once and the login page
        // goes on to the system chooser as user lisi.
        System.setProperty("wechat.installed", "true");
        BestActivity main = launch();
        UcLoginActivity login = follow(main);
        click(login.findViewById(R.id.iv_wechat));
        Activity entry = follow(login);
        assertTrue(entry.isFinishing());
        waitUntil("choose-system page", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity siteList = follow(login);
        assertEquals("lisi", ((TextView) siteList.findViewById(R.id.tv_user_name)).getText().toString());
        chooseSystem(siteList, "车辆作业系统");
        waitForText(main, "执行任务");
        assertEquals("lisi", AppManager.get().getUserData().getUserName());

        // With the property cleared, the register link and the WeChat icon each toast that WeChat
        // is missing, and the icon opens NoWxActivty.
        System.clearProperty("wechat.installed");
        UcLoginActivity noWx = start(UcLoginActivity.class, new Intent(app, UcLoginActivity.class));
        click(noWx.findViewById(R.id.tv_register_uc));
        assertEquals("您未安装微信，无法跳转", lastToast());
        click(noWx.findViewById(R.id.iv_wechat));
        assertEquals("您未安装微信，无法绑定", lastToast());
        assertEquals(NoWxActivty.class, follow(noWx).getClass());
    }

    /**
     * A release build, in a sandbox of its own so that ServerConfig reads its routes anew: two routes
     * reach the stand-in (as 127.0.0.1 and as localhost), two reach a port where nothing listens.
     */
    @Test
    @Config(instrumentedPackages = "com.test.sdklibrary.http")
    public void routeCheckGradesAndSwitchesRoute() throws Exception {
        int port;
        // Binding port 0 on loopback gets a free port; closing the socket right away leaves that
        // port with nothing listening for the dead routes.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String live = server.url().replace("127.0.0.1", "localhost") + "/", dead = "http://127.0.0.1:" + port + "/";
        System.setProperty("vehicle.dev", "false");
        System.setProperty("uc.server2", live);
        System.setProperty("uc.server3", dead);
        System.setProperty("uc.server4", "http://localhost:" + port + "/");
        try {
            UcLoginActivity login = follow(launch());
            click(login.findViewById(R.id.tv_problem));
            NetWorkDetectionActivity check = follow(login);
            waitForToast("检测完毕");
            View list = check.findViewById(R.id.recyclerView);
            assertEquals(4, ((RecyclerView) list).getAdapter().getItemCount());
            // Each row is route name, a regex for the speed cell and the status text: reachable
            // routes must show one of three speed grades, dead ones the error text, and only the
            // first route is in use.
            String[][] rows = {{"石桥线路", "[快中慢]", "使用中"}, {"华东线路", "[快中慢]", "切换"}, {"华南线路", "异常", "切换"}, {"华北线路", "异常", "切换"}};
            for (String[] expected : rows) {
                View row = (View) findText(list, expected[0]).getParent();
                String speed = ((TextView) row.findViewById(R.id.view_network_detection_speed)).getText().toString();
                assertTrue(expected[0] + speed, speed.matches(expected[1]));
                assertEquals(expected[0], expected[2], ((TextView) row.findViewById(R.id.view_network_detection_status)).getText().toString());
            }

            // Switching to a dead route closes the check page and makes it the base URL, so the
            // next login fails with a message naming the closed port while the page stays open.
            click(((View) findText(list, "华南线路").getParent()).findViewById(R.id.view_network_detection_status));
            assertEquals("切换服务器成功", lastToast());
            assertTrue(check.isFinishing());
            assertEquals(dead, ServerConfig.getServerBaseUrl());

            type(login, R.id.etUserName, "zhangsan");
            type(login, R.id.etPassword, "Zs123456");
            click(login.findViewById(R.id.btnLogin));
            solveCaptcha(login);
            waitUntil("login failure", () -> String.valueOf(lastToast()).contains(":" + port));
            assertFalse(login.isFinishing());
        } finally {
            // The route properties are cleared even when an assertion fails, so later tests do not
            // read them.
            System.clearProperty("uc.server2");
            System.clearProperty("uc.server3");
            System.clearProperty("uc.server4");
        }
    }

    @Test
    public void tokenErrorAsksForPasswordAndCarriesOn() {
        WorkTest.signIn();
        String oldToken = AppManager.get().getUserData().getToken();
        // After expireTokens, launching main starts the re-login page, which hosts LoginFragment
        // with the user name filled in and the token-error flag set.
        server.expireTokens();
        BestActivity main = launch();
        waitUntil("re-login page", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertNull(main.findViewById(R.id.vLayer));
        BestActivity page = follow(main);
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof LoginFragment);
        assertTrue(AppManager.get().getUserData().isTokenError());
        assertEquals("zhangsan", ((EditText) page.findViewById(R.id.etUserName)).getText().toString());

        TextView button = page.findViewById(R.id.btnLogin);
        // A wrong password is refused: the button is enabled again with its plain label, the
        // refusal toast shows and the page stays open.
        type(page, R.id.etPassword, "Zs000000");
        click(button);
        waitUntil("refusal", () -> button.isEnabled());
        assertEquals("登录", button.getText().toString());
        assertEquals("用户名或密码错误", lastToast());
        assertFalse(page.isFinishing());
        // The right password closes the page, brings a new token, clears the token-error flag and
        // stores the password typed.
        type(page, R.id.etPassword, "Zs123456");
        click(button);
        waitUntil("re-login", page::isFinishing);
        LoginResponse user = AppManager.get().getUserData();
        assertNotEquals(oldToken, user.getToken());
        assertFalse(user.isTokenError());
        assertEquals("Zs123456", user.getPassword());
    }
}
