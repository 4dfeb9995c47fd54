package com.rallato.whatsapp.data.res;

import com.rallato.whatsapp.data.ProductData;

import java.util.ArrayList;

/**
 * One page of products; end_yn is "Y" on the last page.
 */
public class ResProductData extends ResData {
    /**
     * Starts as an empty list rather than null.
     */
    ArrayList<ProductData> list = new ArrayList<>();
    String end_yn;

    public ArrayList<ProductData> getList() {
        return list;
    }

    public void setList(ArrayList<ProductData> list) {
        this.list = list;
    }

    public String getEnd_yn() {
        return end_yn;
    }

    public void setEnd_yn(String end_yn) {
        this.end_yn = end_yn;
    }
}
