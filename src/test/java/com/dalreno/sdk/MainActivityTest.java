/*
 * Robolectric tests of the demo MainActivity and of VqsManager's login, logout and role calls
 * against the stub server. The demo shows three buttons, and rule.tap uses them by index: 0 logs
 * in, 1 pays, 2 logs out. Logging in through the demo also uploads role info and brings up a
 * certification prompt. Tests that call VqsManager.init themselves replace the demo's listeners
 * with their own.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalreno.sdk.activity.CertificationActivity;
import com.dalreno.sdk.coupon.CouponManager;
import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.http.PlayerCallBackInterface;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.stub.SdkServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void opensWithThreeButtonsAndFinishesWhenAPermissionIsRefused() {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        // The content view's first child holds the buttons; the first one is login.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, buttons.getChildCount());
        assertEquals("登录", ((Button) buttons.getChildAt(0)).getText().toString());
        assertFalse(demo.isFinishing());

        // Location is denied, then the activity is set up and recreated as on a rotation; the
        // recreated fragment has no list and removes itself, so the one found by tag comes from a
        // fresh request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the device turns while the prompt shows
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertFalse(refused.isFinishing());
        // Empty result arrays suffice because the fragment rechecks permissions itself; location
        // is still denied, so all is false and the demo finishes.
        refused.getFragmentManager().findFragmentByTag("XXPermissions").onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void loginButtonLogsInUploadsTheRoleAndAsksForCertification() throws Exception {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        SdkServer.Account account = rule.account();
        assertEquals(account.username, LoginManager.getInstance().getUserInfo().getUsername());
        // The stub keeps the uploaded role under game id 1001; servicename arrives empty.
        assertArrayEquals(new String[]{"playerid", "nickname", "profession", "lvl", "gang", "diamonds", "viplvl", "gamename", ""},
                account.roles.get("1001"));
        // A fresh account has three coupons to receive.
        assertEquals(3, CouponManager.getUnreceived().size());
        // The certification prompt's OK button starts CertificationActivity.
        TextView certify = ShadowDialog.getLatestDialog().findViewById(R.id.vqs_certification_ok_tv);
        certify.performClick();
        assertEquals(CertificationActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFailsOnAServerErrorAndWithoutAServer() throws Exception {
        List<String> failures = new ArrayList<>();
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        // The recording listener collects success or the error id for each login attempt; the pay
        // listener is null.
        VqsManager.getInstance().init(demo, new LoginListener() {
            @Override
            public void LoginSuccess(String result, String userID, String username, String logintime, String sign) {
                failures.add("success");
            }

            @Override
            public void LoginFailure(String errorID) {
                failures.add(errorID);
            }
        }, null);
        // With an empty ANDROID_ID the server refuses the login with error "1"; once the server
        // stops, the error id is an empty string.
        Settings.Secure.putString(demo.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        VqsManager.getInstance().login();
        rule.settle();
        rule.server.stop();
        VqsManager.getInstance().login();
        rule.settle();
        assertEquals(Arrays.asList("1", ""), failures);
    }

    @Test
    public void logoutButtonEndsTheSession() throws Exception {
        List<String> logouts = new ArrayList<>();
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        // LogOutListener takes one string, so a method reference to List.add serves as the
        // listener.
        VqsManager.getInstance().setLogOutListerner(logouts::add);
        rule.tap(demo, 2);
        assertNull(LoginManager.getInstance().getUserInfo());
        assertEquals(1, logouts.size());
    }

    @Test
    public void roleInfoIsReadBackInOrderAndIsMissingBeforeUpload() throws Exception {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        VqsManager vqs = VqsManager.getInstance();
        // Login goes through VqsManager with an empty listener, so no role is uploaded and the
        // first read fails.
        vqs.init(demo, new LoginListener() {
            @Override
            public void LoginSuccess(String result, String userID, String username, String logintime, String sign) {
            }

            @Override
            public void LoginFailure(String errorID) {
            }
        }, null);
        vqs.login();
        rule.settle();
        List<String> read = new ArrayList<>();
        PlayerCallBackInterface callBack = new PlayerCallBackInterface() {
            @Override
            public void onSuccess(String playerid, String nickname, String profession, String lvl, String gang, String diamonds, String viplvl, String gamename, String servicename) {
                read.addAll(Arrays.asList(playerid, nickname, profession, lvl, gang, diamonds, viplvl, gamename, servicename));
            }

            @Override
            public void onFailure(String errorID) {
                read.add("failure");
            }
        };
        vqs.getGameInfo(callBack);
        rule.settle();
        assertEquals(Arrays.asList("failure"), read);
        read.clear();
        // After setGameInfo, the nine values come back in parameter order, servicename last.
        vqs.setGameInfo("7", "Ann", "mage", "30", "Owls", "500", "2", "S1", "Red");
        rule.settle();
        vqs.getGameInfo(callBack);
        rule.settle();
        assertEquals(Arrays.asList("7", "Ann", "mage", "30", "Owls", "500", "2", "S1", "Red"), read);
    }
}
