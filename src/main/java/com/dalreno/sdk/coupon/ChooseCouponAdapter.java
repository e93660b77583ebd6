/*
 * List adapter that shows each coupon as a row with the amount saved and the spending threshold,
 * plus a selected or unselected icon depending on whether the row equals the chosen coupon. Choose
 * replaces the chosen coupon. The adapter never calls notifyDataSetChanged itself, so the caller
 * has to refresh the list before the icons change.
 */
package com.dalreno.sdk.coupon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreno.sdk.utils.OtherUtils;
import com.dalreno.sdk.utils.ViewUtils;

import java.util.List;

public class ChooseCouponAdapter extends BaseAdapter {
    private Activity activity;
    List<CouponItem> items;
    /**
     * May be null, meaning nothing is chosen; every row then shows the unselected icon.
     */
    private CouponItem chooseItem;

    public ChooseCouponAdapter(Activity activity, List<CouponItem> items, CouponItem chooseItem){
        this.activity = activity;
        this.items = items;
        this.chooseItem = chooseItem;
    }

    public void Choose(CouponItem couponItem){
        this.chooseItem = couponItem;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, and a reused view already holds its ViewHolder in its tag.
        if(convertView==null){
            convertView = View.inflate(activity, ViewUtils.getIdByName(activity,"layout","vqs_choose_coupon_dialog_item"),null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Child views are looked up again on every bind, whether the row is new or reused.
        holder.coupon_describe = ViewUtils.find(convertView,"id","coupon_describe");
        holder.coupon_choose_iv = ViewUtils.find(convertView,"id","coupon_choose_iv");
        holder.updata(items.get(position));
        return convertView;
    }

    class ViewHolder{
        TextView coupon_describe;
        ImageView coupon_choose_iv;

        public void updata(final CouponItem couponItem){
            // Selection is decided by equals against the chosen item.
            if(!OtherUtils.isEmpty(chooseItem)){
                if(chooseItem.equals(couponItem)){
                    coupon_choose_iv.setImageDrawable(activity.getResources().getDrawable(ViewUtils.getIdByName(activity,"drawable","vqs_new_pay_select")));
                }else{
                    coupon_choose_iv.setImageDrawable(activity.getResources().getDrawable(ViewUtils.getIdByName(activity,"drawable","vqs_new_pay_unselect")));
                }
            }else{
                coupon_choose_iv.setImageDrawable(activity.getResources().getDrawable(ViewUtils.getIdByName(activity,"drawable","vqs_new_pay_unselect")));
            }
            // For price 5 and maxPrice 50 the row reads 省5元:满50优惠.
            coupon_describe.setText("省"+couponItem.getPrice()+"元:满"+couponItem.getMaxPrice()+"优惠");
        }
    }


}
