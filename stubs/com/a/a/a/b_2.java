// Stand-in for com.a.a.a.b_2 (an obfuscated event bus): KH() is the default bus, e(event) posts the event, here on the app's Otto bus.
package com.a.a.a;

import cn.valririo.www.otto.BusProvider;

public class b_2 {

    private static final b_2 DEFAULT = new b_2();

    private b_2() {
    }

    public static b_2 KH() {
        return DEFAULT;
    }

    public void e(Object event) {
        BusProvider.getInstance().post(event);
    }
}
