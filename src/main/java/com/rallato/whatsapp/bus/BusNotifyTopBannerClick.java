/*
 * A mutable holder that carries one integer menu code through its getter and setter.
 */
package com.rallato.whatsapp.bus;

public class BusNotifyTopBannerClick {
    int menuCode;

    public int getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(int menuCode) {
        this.menuCode = menuCode;
    }
}
