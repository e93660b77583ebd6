/*
 * Runs the membership-card purchase screen. On creation it posts the logged-in member id to the
 * VIP card endpoint, shows the account name and membership status, and fills a grid with the
 * returned cards. Tapping a card sets `mhtOrderAmt`, `mhtOrderName` and `pay_style`, and the two
 * channel options set `mode`. The pay button hands these shared fields to `PayFunc.goToPay` with
 * this activity as the result receiver. `onIpaynowTransResult` then maps the response code onto
 * the pay listener's success, cancel or failure callbacks.
 */
package com.dalreno.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.utils.Encrypt;
import com.dalreno.sdk.utils.OtherUtils;
import com.dalreno.sdk.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMemberActivity extends Activity implements View.OnClickListener, ReceivePayResult {

	private TextView vqs_vqsmember_activity_back_tv;// 返回
	private GridView pay_member_gridview;
	private GridAdapter adapter;
	private TextView vqs_member_userid_tv;
	private TextView vqs_user_member_tv;
	private TextView vqs_vqsmember_ali_tv;
	private ImageView vqs_vqsmember_ali_iv;
	private TextView vqs_vqsmember_wechat_tv;
	private ImageView vqs_vqsmember_wechat_iv;
	private TextView vqs_memberpay_topay_tv;
	
	
	
	/**
	 * Filled only by `getData`; list positions match grid positions, and both the adapter and
	 * `chooseCard` index into it.
	 */
	private List<MemberEntity> lists = new ArrayList<MemberEntity>();
	/**
	 * 12 marks the ali option and 13 the wechat option; `Pay` also sends it as a string to
	 * `goToPay` and uses it to pick the channel.
	 */
	private int mode=12;
	private String mhtOrderAmt;
	private String mhtOrderName="demo游戏";
	private String paygameorder="";
	private String customparameter="";
	/**
	 * Tracks the selected grid position: "31" for the first card and "32" for the second, and any
	 * later position keeps the previous value.
	 */
	private String pay_style="31";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getIdByName(this, "layout", "vqs_memberpay_activity"));
		initView();
		getData();
		
	}

	private void getData() {

		// The request body is the member id passed through `Encrypt.bytesWithABC`, and the
		// response is passed through `Encrypt.decode` before JSON parsing.
		byte[] params = Encrypt.bytesWithABC(LoginManager.getInstance().getUserInfo().getMemberid());
		HttpUrl.Post("http://api.vendor.example/api/vip/card", new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(Encrypt.decode(result));
					String error = jo.getString("error");
					// Only error "0" is handled; any other error code leaves the screen unchanged
					// with no message.
					if (!OtherUtils.isEmpty(error) && error.equals("0")) {
						JSONObject data = jo.getJSONObject("data");
						JSONObject member_info = data.optJSONObject("member_info");
						vqs_member_userid_tv.setText("账号:" + LoginManager.getInstance().getUserInfo().getUsername());
						long timeMillis = System.currentTimeMillis();
						// An empty `vip_type` leaves the status text as laid out; "0" means no
						// membership, and any other value is checked against the expiry.
						if (!OtherUtils.isEmpty(member_info.optString("vip_type"))) {
							if ("0".equals(member_info.optString("vip_type"))) {
								vqs_user_member_tv.setText("暂未开通");

							} else {
								// `expire` is in seconds, and appending "000" turns it into
								// milliseconds as text, e.g. 1000 becomes "1000000". A missing
								// `expire` reads as 0, giving "0000", which counts as expired.
								if (Long.parseLong(member_info.optInt("expire") + "000") - timeMillis > 0) {
									vqs_user_member_tv.setText("有效期至：" + OtherUtils.stampToDate(member_info.optInt("expire") + "000"));
								} else {
									vqs_user_member_tv.setText("已过期");
								}
							}
						}

						JSONArray vip_card = data.optJSONArray("vip_card");
						for (int i = 0; i < vip_card.length(); i++) {
							JSONObject jsonobject = vip_card.optJSONObject(i);
							MemberEntity entity = new MemberEntity();
							entity.setVip_type(jsonobject.optString("vip_type"));
							entity.setCard_name(jsonobject.optString("card_name"));
							entity.setPrice(jsonobject.optString("price"));
							entity.setOldprice(jsonobject.optString("oldprice"));
							// Cards are appended in server order, and `getData` runs once per
							// `onCreate`.
							lists.add(entity);
						}
						// Pre-selects the first card, which agrees with `pay_style` starting at
						// "31".
						if (lists.size() != 0) {
							mhtOrderAmt = lists.get(0).getPrice();
							mhtOrderName = lists.get(0).getCard_name();
							adapter.notifyDataSetChanged();
						}

					}

				} catch (JSONException | IllegalArgumentException e) {
					// Parse errors and bad arguments end in the same toast as a failed request.
					e.printStackTrace();
					onFailure("");
				}

			}

			@Override
			public void onFailure(String errorID) {
				Toast.makeText(PayMemberActivity.this, "获取会员卡失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}, params);

	}

	private void initView() {
		vqs_vqsmember_activity_back_tv = ViewUtils.find(this, "id", "vqs_vqsmember_activity_back_tv");
		pay_member_gridview = ViewUtils.find(this, "id","pay_member_gridview");
		vqs_member_userid_tv = ViewUtils.find(this, "id", "vqs_member_userid_tv");
		vqs_user_member_tv = ViewUtils.find(this,"id", "vqs_user_member_tv");
		vqs_vqsmember_ali_tv = ViewUtils.find(this,"id", "vqs_vqsmember_ali_tv");
		vqs_vqsmember_ali_iv = ViewUtils.find(this, "id","vqs_vqsmember_ali_iv");
		vqs_vqsmember_wechat_tv = ViewUtils.find(this,"id", "vqs_vqsmember_wechat_tv");
		vqs_vqsmember_wechat_iv = ViewUtils.find(this, "id","vqs_vqsmember_wechat_iv");
		vqs_memberpay_topay_tv = ViewUtils.find(this, "id","vqs_memberpay_topay_tv");

		vqs_vqsmember_activity_back_tv.setOnClickListener(this);
		vqs_vqsmember_ali_tv.setOnClickListener(this);
		vqs_vqsmember_wechat_tv.setOnClickListener(this);
		vqs_memberpay_topay_tv.setOnClickListener(this);
		
	
		adapter = new GridAdapter();
		pay_member_gridview.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		if (OtherUtils.isclicked(v, vqs_vqsmember_activity_back_tv)) {
			// The pay listener is told of cancellation before the screen closes, as with the
			// system back key.
			VqsManager.getInstance().getPayListener().PayCancel("cancel");
			finish();
		} else if (OtherUtils.isclicked(v, vqs_memberpay_topay_tv)) {
			Pay();
		} else if (OtherUtils.isclicked(v, vqs_vqsmember_ali_tv)) {
			mode = 12;
			setKinds();
		} else if (OtherUtils.isclicked(v, vqs_vqsmember_wechat_tv)) {
			mode = 13;
			setKinds();
		}

	}

	
	@Override
	protected void onResume() {


		// Calls `PayFunc.QueryPayState` with this activity on every resume, before
		// `super.onResume`.
		PayFunc.QueryPayState(this);
		super.onResume();
	}
	
	
	private void Pay() {
		// "11" is only kept if `mode` is neither 12 nor 13, which `onClick` never sets.
		String channel="11";
		switch (mode) {
		case 12:
			channel=VqsManager.PAY_STYLE_ZFB;
			break;
		case 13:
			channel=VqsManager.PAY_STYLE_WX;
			break;

		default:
			break;
		}
		PayFunc.goToPay(this, this, mhtOrderName,
				mhtOrderAmt, "0", mode+"", paygameorder,
				 pay_style, customparameter,channel);
		
	}

	/**
	 * Swaps the select and unselect drawables between the two channel icons to match the current
	 * `mode`; it is called right after `mode` changes.
	 */
	private void setKinds() {
		switch (mode) {
		case 12:
			vqs_vqsmember_ali_iv.setImageDrawable(getResources().getDrawable(
					ViewUtils.getIdByName(this, "drawable", "vqs_new_pay_select")));
			vqs_vqsmember_wechat_iv.setImageDrawable(getResources().getDrawable(
					ViewUtils.getIdByName(this, "drawable", "vqs_new_pay_unselect")));
			break;
		case 13:
			vqs_vqsmember_wechat_iv.setImageDrawable(getResources().getDrawable(
					ViewUtils.getIdByName(this, "drawable", "vqs_new_pay_select")));
			vqs_vqsmember_ali_iv.setImageDrawable(getResources().getDrawable(
					ViewUtils.getIdByName(this, "drawable", "vqs_new_pay_unselect")));
			break;
		default:
			break;
		}

	}
	
	public void onBackPressed() {
		VqsManager.getInstance().getPayListener().PayCancel("cancel");
		super.onBackPressed();
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return lists.size();
		}

		@Override
		public Object getItem(int position) {

			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			// A new row is inflated on each call; `convertView` is not reused.
			View v = View.inflate(PayMemberActivity.this,
					ViewUtils.getIdByName(PayMemberActivity.this, "layout", "vqs_paymember_grid_item"), null);
			TextView vqs_paymember_item_card_name = ViewUtils.find(v,"id", "vqs_paymember_item_card_name");
			TextView vqs_paymember_item_price = ViewUtils.find(v,"id", "vqs_paymember_item_price");
			TextView vqs_paymember_item_oldprice = ViewUtils.find(v,"id", "vqs_paymember_item_oldprice");
			
			// Prices arrive as whole hundredths, e.g. "1990" becomes 19.9. `Long.valueOf` throws
			// on non-numeric text.
			String pricestr = BigDecimal.valueOf(Long.valueOf(lists.get(position).getPrice())).divide(new BigDecimal(100)).toString();
			// `setScale(2)` always shows two decimals, e.g. "1990" becomes "19.90"; dividing by
			// 100 never yields more than two, so no rounding mode is needed.
			String oldpricestr = BigDecimal.valueOf(Long.valueOf(lists.get(position).getOldprice())).divide(new BigDecimal(100)).setScale(2).toString();
			
			vqs_paymember_item_card_name.setText(""+lists.get(position).getCard_name());
			vqs_paymember_item_price.setText("¥"+pricestr);
			vqs_paymember_item_oldprice.setText("价值¥"+oldpricestr);

			// Selection is matched by price, so cards with equal prices are highlighted together.
			if (mhtOrderAmt.equals(lists.get(position).getPrice())) {
				v.setBackground(getResources().getDrawable(ViewUtils.getIdByName(PayMemberActivity.this, "drawable", "vqs_vqspay_item_clicked_bg")));
			} else {
				v.setBackground(getResources().getDrawable(ViewUtils.getIdByName(PayMemberActivity.this, "drawable", "vqs_vqspay_item_unclick_bg")));
			}

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseCard(position);
					// Redraws all rows so that the highlight moves to the tapped card.
					adapter.notifyDataSetChanged();
				}
			});

			return v;
		}

	}
	
	/**
	 * Sets the order amount and name from the card at `position`; `position` must be within
	 * `lists`.
	 */
	private void chooseCard(int position) {
		switch (position) {
		case 0:
			pay_style="31";
			break;
		case 1:
			pay_style="32";
			break;
		default:
			break;
		}
		mhtOrderAmt = lists.get(position).getPrice();
		mhtOrderName = lists.get(position).getCard_name();
	}
	
	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		// 支付接口完成后回传交易参数
		 String respCode = responseParams.respCode; // 应答码 00代表成功
		 String errorCode = responseParams.errorCode; // 支付通道错误代码
		 String errorMsg = responseParams.respMsg; // 错误说明

		 StringBuilder temp = new StringBuilder();
		 if (respCode.equals("00")) { // 成功
		 temp.append("交易状态:成功");
		 VqsManager.getInstance().getPayListener().PaySuccess("success");
		 // Only success closes the screen; cancel and failure leave it open so that the user can
		 // pay again.
		 finish();
		 }
		 if (respCode.equals("02")) { // 取消
		 temp.append("交易状态:取消");
		 VqsManager.getInstance().getPayListener().PayCancel("cancel");
		 }
		 if (respCode.equals("01")) { // 失败
		 temp.append("交易状态:失败");
		 temp.append("\n");
		 temp.append("错误码:" + errorCode);
		 temp.append("原因:" + errorMsg);
		 VqsManager.getInstance().getPayListener().PayFailure("failure");
		 }
		 if (respCode.equals("03")) { // 未知
		 temp.append("交易状态:未知");
		 temp.append("\n");
		 temp.append("错误码:" + errorCode);
		 temp.append("原因:" + errorMsg);
		 VqsManager.getInstance().getPayListener().PayFailure("failure");
		 }
		 Toast.makeText(this,temp.toString(), Toast.LENGTH_SHORT).show();

	}

	/**
	 * Empty override; pointer capture changes are ignored.
	 */
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
}
