/*
 * Robolectric tests of real-name certification and the minors' play-time limit, run against the
 * stub server that ServerRule provides. The demo's first button logs in; submit then fills and
 * submits a new CertificationActivity, and the tests check the toast, whether the screen finishes
 * and the limit stored in LoginManager. Advancing the main looper's clock counts play time, so the
 * time-up dialog shows only once counted seconds reach the daily limit.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalreno.sdk.activity.CertificationActivity;
import com.dalreno.sdk.login.LoginManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds an 18-character ID number: six digits, the birth date as yyyyMMdd, then four digits.
     * The date lies age years and one day back, so the holder has just turned that age; dropping
     * the first character leaves 17 characters and a format error.
     */
    private static String idNumber(int age) {
        return "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
    }

    /**
     * Each call sets up a new CertificationActivity, so no input carries over; settle lets the
     * server's answer be handled before the caller checks the toast.
     */
    private CertificationActivity submit(String name, String id, boolean agreed) throws Exception {
        CertificationActivity activity = Robolectric.setupActivity(CertificationActivity.class);
        ((EditText) activity.findViewById(R.id.vqs_certification_activity_username_et)).setText(name);
        ((EditText) activity.findViewById(R.id.vqs_certification_activity_sfz_et)).setText(id);
        ((CheckBox) activity.findViewById(R.id.vqs_certification_checkbox)).setChecked(agreed);
        activity.findViewById(R.id.vqs_certification_cer_tv).performClick();
        rule.settle();
        return activity;
    }

    @Test
    public void aMinorIsCertifiedAndGetsThePlayTimeLimit() throws Exception {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        CertificationActivity activity = Robolectric.setupActivity(CertificationActivity.class);
        // Tapping the agreement link opens the agreement as an alert dialog.
        activity.findViewById(R.id.vqs_certification_456_tv).performClick();
        assertEquals("实名认证协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        activity = submit("张三", idNumber(12), true);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A 12-year-old is stored with limit status 1, type 3 and a daily limit of 5400 seconds.
        UserInfo.Limit limit = LoginManager.getInstance().getUserInfo().getLimit();
        assertEquals(1, limit.getLimit_status());
        assertEquals(3, limit.getLimit_type());
        assertEquals(5400, limit.getDay_time_limit());
        Dialog before = ShadowDialog.getLatestDialog();
        // Idling exactly the 5400-second limit brings up a new dialog, the one holding the time-up
        // OK button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5400));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.vqs_certification_time_ok_tv) != null);
    }

    @Test
    public void certificationRefusesUncheckedEmptyAndInvalidInput() throws Exception {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        // Three refusals in turn: agreement unchecked, empty name, then a 17-character ID; none
        // finishes the screen.
        submit("张三", idNumber(30), false);
        assertEquals("请阅读协议并同意!", ShadowToast.getTextOfLatestToast());
        submit("", idNumber(30), true);
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        CertificationActivity activity = submit("张三", idNumber(30).substring(1), true);
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(1, LoginManager.getInstance().getUserInfo().getLimit().getIdentify());
    }

    @Test
    public void playTimeCountsOnlyWhileTheGameIsShown() throws Exception {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        rule.tap(game.get(), 0);
        // The age is changed on the stub account, then a logout and a second login load the
        // minor's limit.
        rule.account().age = 12;
        rule.tap(game.get(), 2);
        rule.tap(game.get(), 0);
        Dialog before = ShadowDialog.getLatestDialog();
        // Counted time: 5000 s shown, 1000 s paused and not counted, then 400 s more makes 5400 s;
        // no new dialog appears while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5000));
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1000));
        assertSame(before, ShadowDialog.getLatestDialog());
        game.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        Dialog timeUp = ShadowDialog.getLatestDialog();
        assertNotSame(before, timeUp);

        timeUp.findViewById(R.id.xieye).performClick();
        AlertDialog protocol = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证及防沉迷协议", shadowOf(protocol).getTitle().toString());
        // With limit type set to 1 before pressing OK, the OK button closes the time-up dialog.
        LoginManager.getInstance().getUserInfo().getLimit().setLimit_type(1);
        timeUp.findViewById(R.id.vqs_certification_time_ok_tv).performClick();
        assertFalse(timeUp.isShowing());
    }
}
