package com.belveza.yeeplane.activity.fpv.gosky.eventbus;

import com.squareup.otto.Bus;

/**
 * Holds the app's one event bus (main-thread only).
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getBus() {
        return BUS;
    }
}
