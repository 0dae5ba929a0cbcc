/*
 * Owns the till's background workers for the life of the service. onCreate starts the uploader,
 * then the hang server when configured, then sync polling. onDestroy stops them in the same order
 * before posting the stop event. A static instance lets other code reach the running service, for
 * example to call startSync.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.AccountSync;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.service.upload.DataUploader;
import cn.valririo.www.service.upload.HangServer;
import cn.valririo.www.service.upload.HangSocketServer;

/**
 * The background service of a logged-in till: real-time sync polling, the upload loop and, on the
 * host till (managerCommType 0), the hang-order server. Posts InitEvent 0 when they run and
 * InitEvent 6 when they are stopped.
 */
public class SystemService extends Service {
    /**
     * Volatile, so threads other than the one running onCreate and onDestroy see it set and
     * cleared. It is null whenever the service is not running.
     */
    private static volatile SystemService instance;

    private DataUploader dataUploader;
    private HangServer hangServer;

    public static SystemService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PosApplication.startForegroundNotification(this);

        dataUploader = new DataUploader();
        dataUploader.start();
        // Only the host till builds a hang server, so hangServer stays null on other tills and
        // onDestroy skips it.
        if (AppSettings.managerCommType == 0) {
            hangServer = new HangSocketServer(this);
            hangServer.start();
        }
        SyncManager.getInstance().startPolling();
        // Posted last, after every worker has been started, so subscribers that react to it find
        // them running.
        BusProvider.getInstance().post(new InitEvent(0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Downloads the account's data again in the background. */
    public void startSync() {
        // Runs on its own daemon thread, so the caller does not wait for the download and the
        // thread does not keep the process alive. Each call starts a new thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AccountSync.sync(RamStatic.valririoAccount, true, null);
            }
        }, "manual-sync");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void onDestroy() {
        if (dataUploader != null) {
            dataUploader.stop();
            dataUploader = null;
        }
        if (hangServer != null) {
            hangServer.stop();
            hangServer = null;
        }
        SyncManager.getInstance().destroy();
        stopForeground(true);
        // Cleared before the stop event is posted, so a subscriber that reacts to InitEvent 6 gets
        // null from getInstance.
        instance = null;
        super.onDestroy();
        BusProvider.getInstance().post(new InitEvent(6));
    }
}
