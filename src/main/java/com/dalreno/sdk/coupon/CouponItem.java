/*
 * Coupon record built either from a JSON object or from explicit values, on top of the price id
 * and game id it inherits from PriceEntity. The JSON form reads each field with opt getters and
 * passes them to the explicit setData, which also resets the price id to "0". setPriceEntity can
 * then copy the price id and game id from another entry.
 */
package com.dalreno.sdk.coupon;

import org.json.JSONObject;

public class CouponItem extends PriceEntity {
    private String id;
    private String describe;
    private String time;
    /**
     * The amount saved; maxPrice is the spend required, and the adapter's row text shows both.
     */
    private long price;
    private long maxPrice;
    /**
     * Neither setData sets this, so it stays false until setCanUse is called.
     */
    private boolean canUse;

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    /**
     * Filled from the JSON key "coupon_type".
     */
    private int coupon_type;

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(long maxPrice) {
        this.maxPrice = maxPrice;
    }

    /**
     * Copies only the two inherited fields and leaves this coupon's own fields unchanged.
     */
    public void setPriceEntity(PriceEntity priceEntity){
        setPriceid(priceEntity.getPriceid());
        setGameid(priceEntity.getGameid());
    }

    public void setData(long price,String describe,String time,String gameid,long maxPrice,int coupon_type,String id){
        // Every setData call forces the price id to "0", overwriting any value that setPriceEntity
        // copied earlier.
        setPriceid("0");
        setPrice(price);
        setDescribe(describe);
        setTime(time);
        setGameid(gameid);
        setMaxPrice(maxPrice);
        setCoupon_type(coupon_type);
        setId(id);
    }

    public void setData(JSONObject jsonObject){
        // A missing key gives 0 for numbers and an empty string for text instead of throwing; for
        // example, with no "usecondition" key, maxPrice is 0.
        long price = jsonObject.optLong("money");
        String describe = jsonObject.optString("description");
        String time = jsonObject.optString("expire");
        String gameid = jsonObject.optString("game_id");
        long maxPrice = jsonObject.optLong("usecondition");
        int coupon_type = jsonObject.optInt("coupon_type");
        String id = jsonObject.optString("id");
        setData(price, describe, time, gameid, maxPrice,coupon_type,id);
    }

}
