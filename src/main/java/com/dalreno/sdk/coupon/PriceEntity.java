/*
 * Plain data holder pairing a price id with a game id; PriceUtils saves lists of these as JSON
 * objects with keys priceid and gameid.
 */
package com.dalreno.sdk.coupon;

public class PriceEntity {
    private String priceid;
    private String gameid;

    public String getPriceid() {
        return priceid;
    }

    public void setPriceid(String priceid) {
        this.priceid = priceid;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }
}
