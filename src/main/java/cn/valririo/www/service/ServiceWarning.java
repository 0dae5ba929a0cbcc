package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A background service stopped with the others on logout (nothing in the app starts it). */
public class ServiceWarning extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
