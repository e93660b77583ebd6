/*
 * Builds a confirmation dialog from a layout and view ids looked up by name, then waits for one of
 * two taps. The constructor does all building, so show() only displays the ready dialog. An
 * underlined link opens the agreement page in a web screen, while the confirm button reads the
 * logged-in user's limit type to decide between ending the process and closing the dialog.
 */
package com.dalreno.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.utils.DialogUtils;
import com.dalreno.sdk.utils.OtherUtils;
import com.dalreno.sdk.utils.ViewUtils;

public class CertificationTimeView {
    private View notice_view;

    private TextView vqs_certification_ok_tv;
    private TextView xieye;
    private Activity activity;
    private Dialog certificationdialog;

    public CertificationTimeView(Activity activity) {
        this.activity = activity;
        initView();

    }


    public void show() {
        certificationdialog.show();
    }

    private void initView() {
        notice_view = View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_certification_time_layout"), null);
        vqs_certification_ok_tv = ViewUtils.find(notice_view, "id", "vqs_certification_time_ok_tv");
        xieye = ViewUtils.find(notice_view, "id", "xieye");
        // setFlags replaces the text paint's existing flags rather than adding underline to them.
        xieye.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        xieye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherUtils.startWeb(activity, "http://v3.gamesdk.example/api/notice/real_protocol", "实名认证及防沉迷协议");
            }
        });
        certificationdialog = DialogUtils.build(activity, notice_view, false);
        vqs_certification_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a logged-in user whose info carries a limit object, since the chain is
                // not null-checked.
                int type = LoginManager.getInstance().getUserInfo().getLimit().getLimit_type();
                // Limit types 2 and 3 do not allow further play: terminate the app
                if (type == 2 || type == 3) {
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                // Any type other than 2 or 3 just closes the dialog and lets play continue.
                certificationdialog.dismiss();
            }
        });
    }


}
