package com.rallato.whatsapp.bus;

import com.squareup.otto.Bus;

/**
 * The one Otto bus shared by rows, fragments and activities.
 */
public class BusProvider {
    /**
     * Otto's default Bus only accepts posts and registrations on the main thread.
     */
    private static Bus bus = new Bus();

    public static Bus getInstance() {
        return bus;
    }
}
