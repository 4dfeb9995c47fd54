/*
 * A mutable holder that carries one integer position through its getter and setter.
 */
package com.rallato.whatsapp.bus;

public class BusNotifyStorageShowPlayer {
    int position;
    boolean isPlay;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
