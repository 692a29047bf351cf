/*
 * A started service that relaunches an app. onStartCommand reads the target package and a delay in
 * seconds from the intent. After that delay it starts the package's launch activity in a new task
 * and then stops itself.
 */
package tech.talbenor.talbenor4pad;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 重启应用：延时 Delayed 秒后启动 PackageName 应用，再结束自身
 */
public class killSelfService extends Service {

    private Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String packageName = intent.getStringExtra("PackageName");
        // The delay is in seconds and defaults to 0; a value of 3 posts the relaunch 3000 ms
        // later.
        long delayed = intent.getLongExtra("Delayed", 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launch);
                }
                stopSelf();
            }
        }, delayed * 1000);
        // With NOT_STICKY, a service whose process is killed is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
