package com.rallato.whatsapp.bus;

/**
 * Bus event carrying a list position and whether it should play (true) or stop (false).
 */
public class BusNotifyListPlayAudio {
    int position;
    /**
     * This defaults to false, so an event posted without setPlay means stop.
     */
    boolean isPlay;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }
}
