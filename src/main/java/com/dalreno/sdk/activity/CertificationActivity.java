/*
 * Collects a name and an ID number, and only sends them if the agreement checkbox is ticked. They
 * go, with the current member id and game id, to a real-name authentication endpoint. On success,
 * it copies the returned limit fields into the shared LoginManager user record, calls
 * LoginFunc.startTime and closes. The back button reads that same limit record and can end the
 * whole process instead of just closing the screen.
 */
package com.dalreno.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalreno.sdk.ErrorUtils;
import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.login.LoginFunc;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.utils.DeviceUtils;
import com.dalreno.sdk.utils.Encrypt;
import com.dalreno.sdk.utils.OtherUtils;
import com.dalreno.sdk.utils.ViewUtils;

import org.json.JSONObject;

public class CertificationActivity extends Activity {
    private EditText userName;
    private EditText id;
    private CheckBox vqs_certification_checkbox;
    private TextView vqs_certification_456_tv;
    private TextView vqs_certification_cer_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewUtils.getLayout(this,"vqs_certification_activity"));
        userName = ViewUtils.find(this,"id","vqs_certification_activity_username_et");
        id = ViewUtils.find(this,"id","vqs_certification_activity_sfz_et");
        vqs_certification_checkbox = ViewUtils.find(this,"id","vqs_certification_checkbox");
        vqs_certification_456_tv = ViewUtils.find(this,"id","vqs_certification_456_tv");
        vqs_certification_cer_tv = ViewUtils.find(this,"id","vqs_certification_cer_tv");

        vqs_certification_456_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherUtils.startWeb(CertificationActivity.this,"http://v3.gameportal.example/api/notice/real_protocol","实名认证协议");
            }
        });

        vqs_certification_cer_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certification();
            }
        });
    }

    private void certification() {
        // The checkbox is checked before the fields are read, so an unticked box shows a toast and
        // sends nothing.
        if(!vqs_certification_checkbox.isChecked()){
            Toast.makeText(CertificationActivity.this,"请阅读协议并同意!",Toast.LENGTH_SHORT).show();
            return;
        }

        String name = userName.getText().toString();
        String sfz = id.getText().toString();
        // When OtherUtils.isEmpty reports either field, only a toast is shown and no request is
        // made.
        if (OtherUtils.isEmpty(name)||OtherUtils.isEmpty(sfz)){
            Toast.makeText(CertificationActivity.this,"信息不能为空",Toast.LENGTH_SHORT).show();
        }else {
            // The payload is built from four values in this order: name, ID number, the current
            // user's member id, and DeviceUtils.gameid.
            byte[] bytes = Encrypt.bytesWithABC(name, sfz, LoginManager.getInstance().getUserInfo().getMemberid(), DeviceUtils.gameid);
            HttpUrl.Post("https://v3.gameportal.example/api/account/real_auth_api", new HttpCallBackInterface() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(Encrypt.decode(result));
                        // optString turns a numeric error value into text, so both "0" and 0 in
                        // the decoded JSON take the success branch.
                        if(jsonObject.optString("error").equals("0")){
                            // A missing "data" object gives null here and a missing "limit" key
                            // makes getJSONObject throw; both end in the catch below and show the
                            // failure toast.
                            JSONObject jo = jsonObject.optJSONObject("data").getJSONObject("limit");
                            // These are the same limit fields onBackPressed reads, so after a
                            // successful call a back press sees the new status and identify
                            // values; absent keys are stored as 0 by optInt.
                            LoginManager.getInstance().getUserInfo().getLimit().setLimit_status(jo.optInt("limit_status"));
                            LoginManager.getInstance().getUserInfo().getLimit().setLimit_type(jo.optInt("limit_type"));
                            LoginManager.getInstance().getUserInfo().getLimit().setIdentify(jo.optInt("identify"));
                            LoginManager.getInstance().getUserInfo().getLimit().setDay_time_limit(jo.optInt("day_time_limit"));
                            Toast.makeText(CertificationActivity.this,"认证成功",Toast.LENGTH_SHORT).show();
                            // The timer is started only on the success path, before the screen is
                            // closed.
                            LoginFunc.startTime();
                            finish();
                        }else{
                            String msg = jsonObject.optString("msg");
                            // Any non-zero error code passes the server's msg text to ErrorUtils.
                            ErrorUtils.Error(CertificationActivity.this,msg);
                        }
                    } catch (Exception e) {
                        // Catches decode failures, malformed JSON and the missing-limit case
                        // alike.
                        Toast.makeText(CertificationActivity.this,"认证失败,请重试",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String errorID) {
                    Toast.makeText(CertificationActivity.this,"认证失败,请重试",Toast.LENGTH_SHORT).show();
                }
            },bytes);
        }
    }

    @Override
    public void onBackPressed() {
        int status = LoginManager.getInstance().getUserInfo().getLimit().getLimit_status();
        int identify = LoginManager.getInstance().getUserInfo().getLimit().getIdentify();
        // Only the pair status 1 and identify 1 ends the process; for example, status 1 with
        // identify 0 falls through to a normal back press.
        if (status==1&&identify==1){
            // 未认证时返回即退出程序
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Reached for every other combination, which simply finishes this screen.
        super.onBackPressed();
    }
}
