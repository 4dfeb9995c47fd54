/*
 * A mutable holder that carries one integer sub-category code through its getter and setter.
 */
package com.rallato.whatsapp.bus;

public class BusNotifyEffectSubCategoryClick {
    int subCategoryCode;

    public int getSubCategoryCode() {
        return subCategoryCode;
    }

    public void setSubCategoryCode(int subCategoryCode) {
        this.subCategoryCode = subCategoryCode;
    }
}
