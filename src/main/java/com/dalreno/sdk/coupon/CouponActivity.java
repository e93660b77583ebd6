/*
 * Shows coupons from three static CouponManager lists: unreceived ones that can be claimed, unused
 * ones and used or expired ones. refresh rebuilds all three sections from those lists as inflated
 * rows. Claiming a coupon posts the member id and coupon id; if the decoded reply has error 0, the
 * item moves from the unreceived list to the unused list and the screen is redrawn. Two arrow
 * icons show or hide the unused and history sections.
 */
package com.dalreno.sdk.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.utils.Encrypt;
import com.dalreno.sdk.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends Activity {
    private TextView vqs_coupon_activity_back_tv;
    private LinearLayout vqs_not_receive_ll;
    private LinearLayout vqs_no_coupon_ll;
    private ImageView my_coupon_todown;
    private LinearLayout vqs_history_coupon_ll;
    private LinearLayout vqs_my_coupon_ll;
    private ImageView history_coupon_todown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewUtils.getIdByName(this,"layout","vqs_coupon_activity"));
        initView();
        initData();
        // refresh runs straight after getCouponList and draws whatever the CouponManager lists
        // hold at that moment.
        CouponManager.getCouponList();
        refresh();
    }

    private void initView() {
        vqs_coupon_activity_back_tv = ViewUtils.find(this,"id","vqs_coupon_activity_back_tv");
        vqs_not_receive_ll = ViewUtils.find(this,"id","vqs_not_receive_ll");
        vqs_no_coupon_ll = ViewUtils.find(this,"id","vqs_no_coupon_ll");
        my_coupon_todown = ViewUtils.find(this,"id","my_coupon_todown");
        vqs_history_coupon_ll = ViewUtils.find(this,"id","vqs_history_coupon_ll");
        vqs_my_coupon_ll = ViewUtils.find(this,"id","vqs_my_coupon_ll");
        history_coupon_todown = ViewUtils.find(this,"id","history_coupon_todown");
    }
    private void initData() {
        vqs_coupon_activity_back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        my_coupon_todown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle treats only VISIBLE as shown, so GONE or INVISIBLE both switch to
                // VISIBLE.
                vqs_my_coupon_ll.setVisibility(vqs_my_coupon_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        history_coupon_todown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vqs_history_coupon_ll.setVisibility(vqs_history_coupon_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void getCoupon(final CouponItem item){
        byte[] bytes = Encrypt.bytesWithABC(LoginManager.getInstance().getUserInfo().getMemberid() , item.getId());
        HttpUrl.Post("http://v3.gameportal.example/api/coupon/getcoupon", new HttpCallBackInterface() {
           @Override
           public void onSuccess(String result) {
               try {
                   JSONObject jsonObject = new JSONObject(Encrypt.decode(result));
                   // optInt gives 0 when "error" is absent, so a reply without that key takes the
                   // claim branch.
                   int i = jsonObject.optInt("error");
                   if(i==0){
                       // The item is removed before it is added, so it sits in one list only, and
                       // refresh then redraws both sections from the lists.
                       CouponManager.removeUnreceived(item);
                       CouponManager.getUnused().add(item);
                       refresh();
                   }
               } catch (JSONException | IllegalArgumentException e) {
                   e.printStackTrace();
                   onFailure("");
               }

           }

           @Override
           public void onFailure(String errorID) {
               Toast.makeText(CouponActivity.this,"领取优惠券失败!请咨询客服",Toast.LENGTH_SHORT).show();
           }
       },bytes);

    }

    private void refresh() {
        // All three containers are emptied first, since each loop below appends rows and a second
        // refresh would otherwise duplicate them.
        vqs_my_coupon_ll.removeAllViews();
        vqs_history_coupon_ll.removeAllViews();
        vqs_not_receive_ll.removeAllViews();
        // The empty placeholder depends only on the unreceived list; with zero unreceived coupons
        // it shows even if unused coupons exist, and INVISIBLE keeps its layout space.
        if(CouponManager.getUnreceived().size()>0){
            vqs_no_coupon_ll.setVisibility(View.INVISIBLE);
        }else{
            vqs_no_coupon_ll.setVisibility(View.VISIBLE);
        }
        for (CouponItem item : CouponManager.getUnreceived()) {
            addUnreceivedView(item);
        }
        // Used coupons go to the history section and unused ones to the my-coupon section, each in
        // list order.
        for (CouponItem item : CouponManager.getUsed()) {
            addUsedView(item);
        }
        for (CouponItem item : CouponManager.getUnused()) {
            addUnusedView(item);
        }
    }

    private void addUsedView(CouponItem item) {
        View view = View.inflate(this, ViewUtils.getIdByName(this,"layout","vqs_history_coupon_item"), null);
        TextView money =  ViewUtils.find(view,"id","money");
        TextView describe =  ViewUtils.find(view,"id","describe");
        TextView time =  ViewUtils.find(view,"id","time");
        TextView bnt_tv =  ViewUtils.find(view,"id","bnt_tv");
        // The concatenation makes the price a String before it reaches setText.
        money.setText(item.getPrice()+"");
        describe.setText(item.getDescribe());
        time.setText(item.getTime());
        // Type 1 is labelled used and type 2 expired; any other value leaves the label text that
        // the row layout defines.
        if (item.getCoupon_type() == 1){
            bnt_tv.setText("已使用");
        }else if(item.getCoupon_type() == 2){
            bnt_tv.setText("已过期");
        }
        vqs_history_coupon_ll.addView(view);
    }

    private void addUnusedView(CouponItem item) {
        View view = View.inflate(this, ViewUtils.getIdByName(this,"layout","vqs_my_coupon_item"), null);
        TextView money =  ViewUtils.find(view,"id","money");
        TextView describe =  ViewUtils.find(view,"id","describe");
        TextView time =  ViewUtils.find(view,"id","time");

        money.setText(item.getPrice()+"");
        describe.setText(item.getDescribe());
        time.setText(item.getTime());

        vqs_my_coupon_ll.addView(view);
    }

    private void addUnreceivedView(final CouponItem item) {
        View view = View.inflate(this, ViewUtils.getIdByName(this,"layout","vqs_get_coupon_item"), null);
        TextView money =  ViewUtils.find(view,"id","money");
        TextView describe =  ViewUtils.find(view,"id","describe");
        // Only unreceived rows get a claim button, and it is wired to the item the row was built
        // from.
        ImageView get_btn =  ViewUtils.find(view,"id","get_btn");
        money.setText(item.getPrice()+"");
        describe.setText(item.getDescribe());
        get_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCoupon(item);
            }
        });
        vqs_not_receive_ll.addView(view);
    }
}
