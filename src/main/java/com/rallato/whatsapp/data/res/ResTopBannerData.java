/*
 * Carries the top banner entries as a list on top of ResData.
 */
package com.rallato.whatsapp.data.res;

import com.rallato.whatsapp.data.TopBannerData;

import java.util.ArrayList;

public class ResTopBannerData extends ResData {
    /**
     * Starts empty, so getList returns a list rather than null unless setList was given null.
     */
    ArrayList<TopBannerData> list = new ArrayList<>();

    public ArrayList<TopBannerData> getList() {
        return list;
    }

    public void setList(ArrayList<TopBannerData> list) {
        this.list = list;
    }
}
