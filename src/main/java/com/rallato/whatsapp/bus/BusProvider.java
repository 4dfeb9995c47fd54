package com.rallato.whatsapp.bus;

import com.squareup.otto.Bus;

/**
 * The one Otto bus shared by rows, fragments and activities.
 */
public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
