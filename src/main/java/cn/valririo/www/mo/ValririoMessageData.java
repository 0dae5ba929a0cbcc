package cn.valririo.www.mo;

import java.util.ArrayList;
import java.util.List;

/** Unread messages of the current cashier session. */
public class ValririoMessageData {
    private final List<SdkSystemNotification> notifications = new ArrayList<>();

    public void clear() {
        notifications.clear();
    }
}
