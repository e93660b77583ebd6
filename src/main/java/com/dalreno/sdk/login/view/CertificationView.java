/*
 * Shows a prompt dialog whose single button opens CertificationActivity and then cancels the
 * prompt. The dialog is built once in the constructor, and show() displays it.
 */
package com.dalreno.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalreno.sdk.activity.CertificationActivity;
import com.dalreno.sdk.utils.DialogUtils;
import com.dalreno.sdk.utils.ViewUtils;

public class CertificationView {
    private View notice_view;

    private TextView vqs_certification_ok_tv;
    private Activity activity;
    private Dialog certificationdialog;

    public CertificationView(Activity activity) {
        this.activity = activity;
        initView();

    }


    public void show() {
        certificationdialog.show();
    }

    private void initView() {
        // Layout and view ids are resolved from name strings, so renaming those resources means
        // changing these strings too.
        notice_view = View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_certification_layout"), null);
        vqs_certification_ok_tv = ViewUtils.find(notice_view, "id", "vqs_certification_ok_tv");
        certificationdialog = DialogUtils.build(activity, notice_view, false);
        vqs_certification_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity,CertificationActivity.class));
                // cancel() also runs the dialog's cancel listener, if one is set, before
                // dismissing it.
                certificationdialog.cancel();

            }
        });
    }


}
