/*
 * Drives the settings, feedback and about pages the way a user would. Each test reaches the work
 * page at a site, taps the settings row and then moves page by page: it clicks a row, lets queued
 * main-thread work run, and follows the activity that click started. Results are checked twice, on
 * the screen and in the shared AppManager, which holds the chosen zone, host, site and user data.
 * The test server inherited from AppTestBase answers the requests and records the feedback sent.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.common.HttpApi;
import com.ixvoro.android.vehicle.view.fragment.login.LoginFragment;
import com.test.sdklibrary.ui.login.UcLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J7 settings (host, zone, update check, host chooser, logout, password) and J9 feedback and version pages. */
public class SettingsTest extends AppTestBase {

    /**
     * Waits for the common-setting row's text on the main page, taps its row, and returns the page
     * that tap started, taken from main with follow.
     */
    private BestActivity settings(BestActivity main) {
        WorkTest.tapRow(waitForText(main, app.getString(R.string.main_common_setting)));
        return follow(main);
    }

    /**
     * Idles after the click so the click's queued work, including the request to start the next
     * page, has run before follow looks for it.
     */
    private BestActivity open(Activity page, int row) {
        page.findViewById(row).performClick();
        idle();
        return follow(page);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The cast expects an AppCompat AlertDialog; any other kind of dialog as the latest one fails
     * here with a ClassCastException.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A fresh session shows the dev host and an empty zone name.
     */
    @Test
    public void zoneHostUpdateCheckAndLogout() {
        BestActivity main = workPageAtSite();
        BestActivity settings = settings(main);
        assertEquals(HttpApi.SERVER_DEV, text(settings, R.id.tvHost));
        assertEquals("", text(settings, R.id.tvArea));

        // The zone list must hold its two entries before confirming; confirming with nothing
        // picked only toasts the pick-a-zone tip and leaves the page open.
        BestActivity zone = open(settings, R.id.vArea);
        RecyclerView zones = zone.findViewById(R.id.recyclerView);
        waitUntil("zones", () -> zones.getAdapter().getItemCount() == 2);
        zone.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app.getString(R.string.tip_checked_zone), lastToast());
        idle();
        // Picking position 1, the second zone, and confirming closes the page, stores zone code
        // BTR and shows that zone's name back on settings.
        zones.findViewHolderForAdapterPosition(1).itemView.performClick();
        zone.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertTrue(zone.isFinishing());
        assertEquals("快运网络", text(settings, R.id.tvArea));
        assertEquals("BTR", AppManager.get().getZone().getZoneCode());
        // The amap.location property is set before leaving settings; back on the work page the
        // expected site name must appear and AppManager must report site code TJ01.
        System.setProperty("amap.location", "39.3840,117.0430");
        settings.onBackPressed();
        idle();
        assertTrue(settings.isFinishing());
        waitForText(main, "天津武清转运中心");
        assertEquals("TJ01", AppManager.get().getCurrentSite().getCode());

        // Reopening settings shows the zone name again, so the choice outlived the page that made
        // it.
        settings = settings(main);
        assertEquals("快运网络", text(settings, R.id.tvArea));
        // The version row starts an update check; the test polls until the latest dialog's message
        // reads the no-newer-version text.
        settings.findViewById(R.id.vVersionInfo).performClick();
        waitUntil("update check", () -> app.getString(R.string.update_non_newversion).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString()));

        settings.findViewById(R.id.vChangeIp).performClick();
        idle();
        // Item 2 of the host chooser is the UAT host, shown on settings and stored as the host
        // name.
        latestAlert().getListView().performItemClick(null, 2, 2);
        assertEquals(HttpApi.SERVER_UAT, text(settings, R.id.tvHost));
        assertEquals(HttpApi.SERVER_UAT, AppManager.get().getHostName());
        // The vehicle.server property is cleared only for this one check, so the base URL read is
        // the one the UAT choice sets, then it is put back for the rest of the test.
        String standIn = System.clearProperty("vehicle.server");
        assertEquals(HttpApi.BEST_UAT, AppManager.get().getHttpApi().getBaseUrl());
        System.setProperty("vehicle.server", standIn);

        // Logout asks first; confirming sets the logout flag, empties the token, finishes both
        // main and settings, and two follows from settings lead to the SDK login page.
        settings.findViewById(R.id.vLogout).performClick();
        idle();
        assertEquals(app.getString(R.string.tip_logout_confirm), ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("logged out", () -> AppManager.get().getUserData().getLogout());
        assertEquals("", AppManager.get().getUserData().getToken());
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals(UcLoginActivity.class, follow(follow(settings)).getClass());
    }

    @Test
    public void passwordRulesThenChangeAsksForLogin() {
        BestActivity main = workPageAtSite();
        BestActivity page = open(settings(main), R.id.vModifyPassword);
        // Each row is old password, new password, confirmation, expected toast. Order matters: the
        // first five are refused and keep the page open (empty old password, a five-character new
        // one, empty confirmation, mismatched confirmation, a wrong old password that the server
        // refuses), and only the last succeeds.
        String[][] cases = {
                {"", "Zs654321", "Zs654321", app.getString(R.string.passwd_old_hint)},
                {"Zs123456", "Zs654", "Zs654", app.getString(R.string.password_new_length_error)},
                {"Zs123456", "Zs654321", "", app.getString(R.string.password_newpwd_confirm)},
                {"Zs123456", "Zs654321", "Zs654322", app.getString(R.string.password_newpwd_confirm_error)},
                {"Wrong123", "Zs654321", "Zs654321", "原密码错误"},
                {"Zs123456", "Zs654321", "Zs654321", app.getString(R.string.setting_modify_password_success)}};
        for (String[] c : cases) {
            ((EditText) page.findViewById(R.id.vOldPassword)).setText(c[0]);
            ((EditText) page.findViewById(R.id.vNewPassword)).setText(c[1]);
            ((EditText) page.findViewById(R.id.vConfirmPassword)).setText(c[2]);
            page.findViewById(R.id.btnSubmit).performClick();
            waitForToast(c[3]);
        }
        // After success the page closes, the new password is stored, the token is emptied and the
        // next page hosts LoginFragment.
        assertTrue(page.isFinishing());
        assertEquals("Zs654321", AppManager.get().getUserData().getPassword());
        assertEquals("", AppManager.get().getUserData().getToken());
        BestActivity login = follow(page);
        assertTrue(login.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
    }

    @Test
    public void feedbackIsSentAndVersionShown() throws Exception {
        BestActivity main = workPageAtSite();
        BestActivity settings = settings(main);
        BestActivity feedback = open(settings, R.id.vFeedback);
        EditText content = feedback.findViewById(R.id.etFeedbackContent);
        // Content of spaces alone is refused with the not-empty toast; the page is then left and a
        // new one is opened for the real text.
        content.setText("   ");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.feedback_content_not_empty), lastToast());
        feedback.onBackPressed();
        feedback = open(settings, R.id.vFeedback);
        ((EditText) feedback.findViewById(R.id.etFeedbackContent)).setText("扫描太慢");
        feedback.findViewById(R.id.submit).performClick();
        waitForToast(app.getString(R.string.feedback_success));
        assertTrue(feedback.isFinishing());
        // The server must have received exactly one feedback, with the login name and a detail
        // that starts with the typed text followed by a user-name line.
        JsonArray sent = JsonParser.parseString(server.feedbacks()).getAsJsonArray();
        assertEquals(1, sent.size());
        JsonObject f = sent.get(0).getAsJsonObject();
        assertEquals("zhangsan", f.get("loginName").getAsString());
        assertTrue(f.get("detail").getAsString().startsWith("扫描太慢\nUserName:zhangsan\n"));

        BestActivity version = open(settings, R.id.vAbout);
        // The expected label is the version_version_name string formatted with the versionName
        // from the installed package info.
        String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(R.string.version_version_name, name), text(version, R.id.vVersion));
    }
}
