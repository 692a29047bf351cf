package tech.talbenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.modules.user.UserLoginStatus;
import tech.talbenor.modules.xlkz.utils.VoiceQueueUtils;
import tech.talbenor.stub.StandIns;
import tech.talbenor.stub.StartApp;
import tech.talbenor.talbenor4pad.MainiCoachPad;

/**
 * Runs the app under Robolectric against fresh stand-ins, on Wi-Fi. After each test the app's background
 * loops end as they would with its process, so that the next test starts like a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PHONE = "13800138001";
    /** The statuses the app passed to System.exit: only the test runner's own thread may end the JVM. */
    protected static final List<Integer> EXITS = new CopyOnWriteArrayList<>();
    /** FileDownloader's download service: one for the JVM, as its message flow is. */
    private static IBinder downloadService;
    protected StandIns standIns;
    protected Application app;

    @BeforeClass
    @SuppressWarnings("removal")
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                if (!"main".equals(Thread.currentThread().getName())) {
                    EXITS.add(status);
                    throw new SecurityException("System.exit(" + status + ") trapped by the test");
                }
            }
        });
    }

    @Before
    public void startOnWifi() throws Exception {
        EXITS.clear();
        standIns = StandIns.start();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SpeechSynthesizer.SPOKEN.clear();
    }

    @After
    public void endApp() throws Exception {
        UserLoginStatus.loginStatusFlag = false;
        VoiceQueueUtils.voiceQueueFlag = false;
        MainiCoachPad.mainPadPageFlag = false;
        ExecutorService pool = ThreadPoolUtil.getThreadPool();
        pool.shutdownNow();
        pool.awaitTermination(5, TimeUnit.SECONDS);
        ThreadPoolUtil.threadPool = null;
        standIns.stop();
    }

    /** Runs the main looper, its clock following the time that passes, until the condition holds; fails after the timeout. */
    protected static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app run for a while, the main looper's clock following the time that passes. */
    protected static void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Launches an activity as Android's launcher does and gives its window the focus. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /**
     * Lets FileDownloader reach its download service: under Robolectric a bound service is reached only once its
     * binder is registered.
     */
    protected void serveDownloads() {
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        if (downloadService == null) {
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                    .onBind(new Intent().setComponent(name));
        }
        shadowOf(app).setComponentNameAndServiceForBindService(name, downloadService);
    }

    /** Signs in through the backend as the login screen does and saves the login as the app keeps it. */
    protected void saveLogin() {
        String base = "http://127.0.0.1:" + standIns.httpPort + "/icoachpad/appauth/";
        HttpRequest.sendPost(base + "getVerificationCode", "sjh=" + PHONE);
        String reply = HttpRequest.sendPost(base + "subVcode",
                "dlzd=1&sjh=" + PHONE + "&vcode=" + standIns.backend.verificationCode(PHONE));
        SPUtil.putString(app, "loginCache", reply);
        SPUtil.putString(app, "sjh", PHONE);
    }

    /** The text of the latest toast, plain or with the app's own view. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : StartApp.toastText(toast);
    }

    /** Waits until the app has started the given activity. */
    protected void waitForStart(final Class<? extends Activity> activity, long timeoutMs) throws Exception {
        waitUntil(activity.getSimpleName() + " started", timeoutMs, () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    return true;
                }
            }
            return false;
        });
    }
}
