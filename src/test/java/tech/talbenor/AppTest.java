package tech.talbenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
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
    protected StandIns standIns;
    protected Application app;

    @Before
    public void startOnWifi() throws Exception {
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

    /** Idles the main looper until the condition holds, failing after the timeout. */
    protected static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app run for a while, idling the main looper. */
    protected static void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Launches an activity as Android's launcher does and gives its window the focus. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /** Signs in through the backend as the login screen does and saves the login as the app keeps it. */
    protected void saveLogin() {
        String base = "http://203.0.113.10:8090/icoachpad/appauth/";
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
