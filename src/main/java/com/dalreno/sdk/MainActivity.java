/*
 * Demo activity that builds login, pay and logout listeners, hands them to the shared VqsManager
 * instance, and routes button clicks and lifecycle events to it. initCallback must run before init
 * so the listener fields passed in are already filled; the login callback then reports player info
 * back through the same manager. Each time it resumes, it also asks for phone-state, location and
 * storage permissions and closes itself if they are not all granted.
 */
package com.dalreno.sdk;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalreno.sdk.http.LogOutListener;
import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.http.PayListener;
import com.dalreno.sdk.http.PlayerCallBackInterface;
import com.dalreno.sdk.permissions.OnPermissionCallback;
import com.dalreno.sdk.permissions.XXPermissions;

import java.util.List;

/*
demo无耦仅供测试
vqsManager://控制器;

LoginListener loginListener;//登陆回调
PayListener payListener;//支付回调
LogOutListener logOutListener;//登出回调

"customparameter"：CP方的透传参数
 */
public class MainActivity extends Activity{
    private VqsManager vqsManager;
    private LoginListener loginListener;
    private PayListener payListener;
    private LogOutListener logOutListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Must come before init below, because the listener fields stay null until this call
        // assigns them.
        initCallback();
        vqsManager = VqsManager.getInstance();
        vqsManager.init(this,loginListener,payListener);
        // The logout listener goes in through its own setter rather than through init.
        vqsManager.setLogOutListerner(logOutListener);

    }

    /**
     * Sends nine literal strings that echo the field names, in the order the block below lists
     * them.
     */
    private void setGameInfo() {
        /*
        游戏角色相关信息上传接口:
            playerid            玩家ID
            nickname            玩家名称
            profession          玩家职业
            lvl                 玩家等级
            gang                公会名称
            diamonds            游戏币余额
            viplvl              游戏VIP等级
            gamename            游戏服务器区名
            servicename         游戏服务器名
        */
        vqsManager.setGameInfo("playerid","nickname","profession","lvl","gang","diamonds","viplvl","gamename","servicename");

    }


    private void getGameInfo() {
        // The result comes back through the callback rather than as a return value; onSuccess
        // receives the same nine fields in the order setGameInfo sends them.
        vqsManager.getGameInfo(new PlayerCallBackInterface(){

            @Override
            public void onSuccess(String playerid,String nickname,String profession,String lvl,String gang,String diamonds,String viplvl,String gamename,String servicename) {
                /*
                游戏角色相关信息获取接口:
                    playerid            玩家ID
                    nickname            玩家名称
                    profession          玩家职业
                    lvl                 玩家等级
                    gang                公会名称
                    diamonds            游戏币余额
                    viplvl              游戏VIP等级
                    gamename            游戏服务器区名
                    servicename         游戏服务器名
                */

            }

            @Override
            public void onFailure(String errorID) {

            }
        });


    }


    private void initCallback() {
        loginListener =new LoginListener() {
            @Override
            public void LoginSuccess(String result,String userID,String username,String logintime,String sign) {
//                result登陆返回成功信息
//                userID用户id
//                username用户名
                vqsManager.setGameInfo("playerid","nickname","profession","lvl","gang","diamonds","viplvl","gamename",null);
            }
            @Override
            public void LoginFailure(String errorID) {
            }
        };

        payListener =new PayListener() {
            @Override
            public void PaySuccess(String result) {
                // MainActivity.this is needed because plain this would be the anonymous listener,
                // which is not a Context.
                Toast.makeText(MainActivity.this,"PaySuccess",Toast.LENGTH_SHORT).show();
            }
            // Failure is silent here; only success and cancel show a toast.
            @Override
            public void PayFailure(String errorID) {

            }

            @Override
            public void PayCancel(String errorID) {
                Toast.makeText(MainActivity.this,"PayCancel",Toast.LENGTH_SHORT).show();
            }
        };

        logOutListener =new LogOutListener() {
            @Override
            public void LogOut(String result) {
            }

        };
    }

    /*
   登陆接口
    */
    public void login(View v) {
        vqsManager.login();
    }

    public void pay(View v) {
        // Passes the amount "1000", a product name, the current time in milliseconds as a string
        // so that it differs between calls, and the pass-through parameter.
        vqsManager.Pay("1000","产品名称",System.currentTimeMillis()+"","customparameter");
    }

    public void cancel(View v) {
        vqsManager.LogOut();
    }


    @Override
    protected void onResume() {
        // The manager is notified first, and super.onResume is called last.
        vqsManager.onResume();
        // This runs on every resume, not just the first, so the request is repeated whenever the
        // activity comes back to the foreground.
        XXPermissions.with(this)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only some of the three permissions were granted, and
                        // the activity then closes itself.
                        if (!all) {
                            finish();
                        }
                    }
                });
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Like the other lifecycle overrides, this notifies the manager before calling super.
        vqsManager.onPause();
        super.onPause();
    }
    @Override
    protected void onStop() {
        vqsManager.onStop();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        vqsManager.onDestroy();
        super.onDestroy();
    }
}
