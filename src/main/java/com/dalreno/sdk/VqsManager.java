/*
 * Gives a game one entry point to the SDK through a single eagerly built instance that keeps the
 * activity and listeners passed to init. Login and the play-time timer go to LoginFunc. Pay opens
 * the coupon pay screen with the order in the intent. Role info is encoded with Encrypt and posted
 * along with the current member id and game id. Call init before login or Pay, and forward the
 * activity lifecycle so the timer counts only time on screen.
 */
package com.dalreno.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.http.JsonCallBack;
import com.dalreno.sdk.http.LogOutListener;
import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.http.PayListener;
import com.dalreno.sdk.http.PlayerCallBackInterface;
import com.dalreno.sdk.login.LoginFunc;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.pay.PayCouponActivity;
import com.dalreno.sdk.utils.DeviceUtils;
import com.dalreno.sdk.utils.Encrypt;

import org.json.JSONObject;

/**
 * SDK 控制器：登录、支付、登出、角色信息
 */
public class VqsManager {
    public static final String PAY_STYLE_ZFB = "12";
    public static final String PAY_STYLE_WX = "13";
    private static final VqsManager manager = new VqsManager();
    /**
     * Response keys in the order of PlayerCallBackInterface.onSuccess's parameters; getGameInfo
     * passes value i as argument i, so reordering one side alone swaps the values the game
     * receives.
     */
    private static final String[] ROLE_KEYS = {"playerid", "nickname", "profession", "lvl", "gang", "diamonds", "viplvl", "gamename", "servicename"};

    private Activity activity;
    private LoginListener loginListener;
    private PayListener payListener;
    private LogOutListener logOutListener;

    public static VqsManager getInstance() {
        return manager;
    }

    /**
     * Stores the activity that login uses and that Pay starts the pay screen from, so this must
     * run before either; calling it again replaces all three values.
     */
    public void init(Activity activity, LoginListener loginListener, PayListener payListener) {
        this.activity = activity;
        this.loginListener = loginListener;
        this.payListener = payListener;
        DeviceUtils.init(activity);
    }

    public void setLogOutListerner(LogOutListener logOutListener) {
        this.logOutListener = logOutListener;
    }

    public PayListener getPayListener() {
        return payListener;
    }

    public void login() {
        LoginFunc.login(activity, loginListener);
    }

    /**
     * @param money           金额（分）
     * @param name            产品名称
     * @param order           游戏订单号
     * @param customparameter CP方的透传参数
     */
    public void Pay(String money, String name, String order, String customparameter) {
        // The money string goes through unparsed; in the tests, "210" becomes an order of 210
        // while "ten" is refused by the pay screen with a toast.
        Intent intent = new Intent(activity, PayCouponActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("name", name);
        intent.putExtra("paygameorder", order);
        intent.putExtra("customparameter", customparameter);
        activity.startActivity(intent);
    }

    public void LogOut() {
        // The timer stops and the user info is cleared before the listener hears "logout", so a
        // listener reading LoginManager finds no user.
        LoginFunc.stopTime();
        LoginManager.getInstance().setUserInfo(null);
        if (logOutListener != null) {
            logOutListener.LogOut("logout");
        }
    }

    public void setGameInfo(String playerid, String nickname, String profession, String lvl, String gang, String diamonds, String viplvl, String gamename, String servicename) {
        // The member id comes from LoginManager's current user info, which LogOut sets to null, so
        // role calls follow a login; the bytes hold member id, game id, then the nine values in
        // parameter order.
        byte[] bytes = Encrypt.bytesWithABC(LoginManager.getInstance().getUserInfo().getMemberid(), DeviceUtils.gameid,
                playerid, nickname, profession, lvl, gang, diamonds, viplvl, gamename, servicename);
        // The upload outcome is only logged; the caller gets no callback.
        HttpUrl.Post("http://v3.gamesdk.example/api/role/set", new JsonCallBack() {
            @Override
            public void onData(JSONObject data) {
                Log.d("VqsManager", "setGameInfo uploaded");
            }

            @Override
            public void onFailure(String errorID) {
                Log.e("VqsManager", "setGameInfo failed: " + errorID);
            }
        }, bytes);
    }

    public void getGameInfo(final PlayerCallBackInterface callBack) {
        byte[] bytes = Encrypt.bytesWithABC(LoginManager.getInstance().getUserInfo().getMemberid(), DeviceUtils.gameid);
        HttpUrl.Post("http://v3.gamesdk.example/api/role/get", new JsonCallBack() {
            @Override
            public void onData(JSONObject data) {
                String[] v = new String[ROLE_KEYS.length];
                for (int i = 0; i < v.length; i++) {
                    // optString yields an empty string for a missing key, so a partial record
                    // still reaches onSuccess with blanks.
                    v[i] = data.optString(ROLE_KEYS[i]);
                }
                callBack.onSuccess(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
            }

            @Override
            public void onFailure(String errorID) {
                callBack.onFailure(errorID);
            }
        }, bytes);
    }

    public void onResume() {
        // Resume restarts the play-time count, pause and stop halt it, destroy ends it; in the
        // tests, 5000 s shown, 1000 s paused and 400 s shown reach the 5400 s limit.
        LoginFunc.resumeTime();
    }

    public void onPause() {
        LoginFunc.pauseTime();
    }

    public void onStop() {
        LoginFunc.pauseTime();
    }

    public void onDestroy() {
        LoginFunc.stopTime();
    }
}
