/*
 * Drives UserAdapter's login, logout and role upload against the SdkServer that ServerRule starts,
 * and checks what reaches the host and the server. Before each test, host() registers QuickSDK
 * login and logout notifiers that each append one line to notified, then creates an activity and
 * passes it to ActivityAdapter.onCreate. Each test calls an adapter method, then rule.settle() so
 * the SDK's request threads and main-looper posts finish. Only then does it read the adapter, the
 * server's account or notified.
 */
package com.quicksdk.apiadapter.qishizhushou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dalreno.sdk.ServerRule;
import com.dalreno.sdk.login.LoginManager;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAdapterTest {
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * Holds one line per host callback in arrival order. Tests read index 0, so the callback under
     * test must come first.
     */
    private final List<String> notified = new ArrayList<>();
    private final UserAdapter adapter = UserAdapter.getInstance();
    private Activity game;

    /**
     * The host's part: its notifiers, then the activity hook.
     */
    @Before
    public void host() {
        QuickSDK.getInstance().setLoginNotifier(new QuickSDK.LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The format "login uid name token" is compared verbatim in
                // loginReachesTheHostWithTheAccount.
                notified.add("login " + userInfo.getUID() + " " + userInfo.getUserName() + " " + userInfo.getToken());
            }

            @Override
            public void onCancel() {
                notified.add("cancel");
            }

            @Override
            public void onFailed(String message, String trace) {
                // When the message is empty, this yields "failed " with a trailing space, which is
                // what aFailedLoginReachesTheHost expects.
                notified.add("failed " + message);
            }
        });
        QuickSDK.getInstance().setLogoutNotifier(new QuickSDK.LogoutNotifier() {
            @Override
            public void onSuccess() {
                notified.add("logout");
            }

            @Override
            public void onFailed(String message, String trace) {
                notified.add("logout failed");
            }
        });
        game = Robolectric.setupActivity(Activity.class);
        ActivityAdapter.onCreate(game);
    }

    @Test
    public void loginReachesTheHostWithTheAccount() throws Exception {
        adapter.login(game);
        // Without settling, getUserInfo would be read before the server's login answer arrived.
        rule.settle();
        UserInfo user = adapter.getUserInfo(game);
        // rule.account() looks up the server's account by the memberid that LoginManager holds, so
        // this ties the adapter's UID to the same server-side account.
        assertEquals(rule.account().memberid, user.getUID());
        assertEquals(rule.account().username, user.getUserName());
        // Only non-emptiness is checked, because the server's sign is derived from memberid and
        // login time and so differs per run.
        assertTrue(user.getToken().length() > 0);
        assertEquals("login " + user.getUID() + " " + user.getUserName() + " " + user.getToken(), notified.get(0));
    }

    @Test
    public void aFailedLoginReachesTheHost() throws Exception {
        // With the server stopped, the proxied login request cannot connect, so the host must get
        // onFailed with an empty message.
        rule.server.stop();
        adapter.login(game);
        rule.settle();
        assertEquals("failed ", notified.get(0));
    }

    @Test
    public void logoutEndsBothSessions() throws Exception {
        adapter.login(game);
        rule.settle();
        // No settle follows, so logout must clear both the adapter's and LoginManager's user
        // synchronously.
        adapter.logout(game);
        assertNull(adapter.getUserInfo(game));
        assertNull(LoginManager.getInstance().getUserInfo());
        // Counting exactly one "logout" also catches a duplicate notification.
        assertEquals(1, notified.stream().filter("logout"::equals).count());
    }

    @Test
    public void roleInfoIsUploadedUnderTheAppNameLiteralOrNotAndEmptyFieldsAreLogged() throws Exception {
        adapter.login(game);
        rule.settle();
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("7");
        role.setGameRoleName("Ann");
        role.setProfession("mage");
        role.setGameRoleLevel("30");
        role.setGameBalance("500");
        role.setVipLevel("2");
        role.setServerName("S1");
        adapter.setGameRoleInfo(game, role, true);
        rule.settle();
        // The order follows the server's role keys (id, name, profession, level, gang, balance,
        // vip, game name, server). Gang is empty because PartyName was never set, and the roles
        // are stored under game id 1001.
        assertArrayEquals(new String[]{"7", "Ann", "mage", "30", "", "500", "2", "Dalreno Demo", "S1"}, rule.account().roles.get("1001"));
        // Party name is the only uploaded field left unset, so the first warning logged under this
        // tag must name it.
        ShadowLog.LogItem warning = ShadowLog.getLogsForTag(ActivityAdapter.tag).stream()
                .filter(item -> item.type == Log.WARN).findFirst().get();
        assertEquals("GameRoleInfo.PartyName is empty", warning.msg);

        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        // Clearing labelRes makes the package label come from nonLocalizedLabel. Index 7 (game
        // name) must then change, which shows the name is read again on this upload.
        app.labelRes = 0;
        app.nonLocalizedLabel = "Literal Game";
        adapter.setGameRoleInfo(game, role, false);
        rule.settle();
        assertEquals("Literal Game", rule.account().roles.get("1001")[7]);
    }
}
