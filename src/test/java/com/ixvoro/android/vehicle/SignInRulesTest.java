/*
 * Checks the refusals on the way into the app, reusing SignInTest's static helpers for typing,
 * clicking and dragging the captcha slider. The first test fails the captcha, then the password,
 * and then rotates the page and stops the server to see the captcha give up. The second shows the
 * system chooser refusing a confirm with nothing ticked and a system the user may not enter.
 */
package com.ixvoro.android.vehicle;

import static com.ixvoro.android.vehicle.SignInTest.chooseSystem;
import static com.ixvoro.android.vehicle.SignInTest.click;
import static com.ixvoro.android.vehicle.SignInTest.dragCaptcha;
import static com.ixvoro.android.vehicle.SignInTest.solveCaptcha;
import static com.ixvoro.android.vehicle.SignInTest.type;
import static com.ixvoro.android.vehicle.SignInTest.waitForCaptchaPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.verify.VerifyDialog;
import com.test.sdklibrary.ui.login.UcLoginActivity;

import org.junit.Test;

import java.time.Duration;

/** Refusals on the way in: captcha, password, system choice. */
public class SignInRulesTest extends AppTestBase {

    @Test
    public void wrongCaptchaThenWrongPasswordKeepThePage() {
        UcLoginActivity login = follow(launch());
        type(login, R.id.etUserName, "zhangsan");
        type(login, R.id.etPassword, "Zs000000");
        click(login.findViewById(R.id.btnLogin));
        // An offset of 40 leaves the slider 40 degrees past the upright angle, so the check fails
        // and the status line shows the retry hint.
        dragCaptcha(login, 40);
        TextView status = login.getSupportFragmentManager().findFragmentByTag(VerifyDialog.class.getCanonicalName())
                .requireView().findViewById(R.id.statusTv);
        waitUntil("retry hint", () -> status.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.verify_failed_retry), status.getText().toString());
        // Moves the main looper's clock 600 ms ahead so anything the dialog posted with a delay
        // after the failure runs; even then no page may have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A solved captcha with a wrong password gets the server's refusal toast while the login
        // page stays open and starts nothing.
        solveCaptcha(login);
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // after a rotation the captcha opened is rebuilt with its page on the next one; then the
        // captcha server goes away: the check and the next picture fail, a failed check
        UcLoginActivity turned = recreate(login);
        click(turned.findViewById(R.id.btnLogin));
        UcLoginActivity rotated = recreate(turned);
        waitForCaptchaPicture(rotated);
        View captcha = rotated.getSupportFragmentManager().findFragmentByTag(VerifyDialog.class.getCanonicalName()).requireView();
        // The captcha view is taken before the server stops. Both the check and the next picture
        // request then fail: the retry hint shows, the progress overlay hides after the delay, and
        // the slider stays disabled.
        server.stop();
        dragCaptcha(rotated, 0);
        waitUntil("retry hint", () -> captcha.findViewById(R.id.statusTv).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("picture request failed", () -> captcha.findViewById(R.id.progressFl).getVisibility() == View.GONE);
        assertFalse(captcha.findViewById(R.id.verifySb).isEnabled());
    }

    @Test
    public void systemChoiceNeedsATickAndAnAllowedSystem() {
        BestActivity main = launch();
        UcLoginActivity login = follow(main);
        type(login, R.id.etUserName, "zhangsan");
        type(login, R.id.etPassword, "Zs123456");
        click(login.findViewById(R.id.btnLogin));
        solveCaptcha(login);
        waitUntil("choose-system page", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity siteList = follow(login);
        click(siteList.findViewById(R.id.btnChoose));
        assertEquals("请先选择系统～", lastToast());
        chooseSystem(siteList, "仓储作业系统");
        waitForToast("无权访问本系统");
        assertTrue(siteList.isFinishing());
        assertEquals(UcLoginActivity.class, follow(main).getClass());
    }
}
