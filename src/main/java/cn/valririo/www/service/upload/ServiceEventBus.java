package cn.valririo.www.service.upload;

import cn.valririo.www.otto.BusProvider;

/**
 * Events for the background services (customer display and the like). They travel on the app bus,
 * where the service side subscribes.
 */
public class ServiceEventBus {
    public static void post(Object event) {
        BusProvider.getInstance().post(event);
    }
}
