/*
 * Plain holder for one VIP card sent by the server; every field, prices included, is stored as
 * text with no default, so an unset field is null.
 */
package com.dalreno.sdk.pay;

/**
 * VIP 卡：类型、名称、价格与原价（分）
 */
public class MemberEntity {
    private String vip_type;
    private String card_name;
    private String price;
    private String oldprice;

    public String getVip_type() {
        return vip_type;
    }

    public void setVip_type(String vip_type) {
        this.vip_type = vip_type;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }
}
