/*
 * Mutable group of VIP offers: a type, a name and a list of Vip month and price entries; vipName
 * and price each have a setter but no getter here.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

public class VipBean {
    private String vipType;
    private String vipName;
    private ArrayList<VipBean.Vip> vipData;

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public ArrayList<VipBean.Vip> getVipData() {
        return vipData;
    }

    public void setVipData(ArrayList<VipBean.Vip> vipData) {
        this.vipData = vipData;
    }

    /**
     * Inner, non-static class, so each Vip needs an enclosing VipBean and is created as bean.new
     * Vip(); it also holds a reference to that VipBean.
     */
    public class Vip {
        private String month;
        private String price;

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
