package tech.talbenor;

import static org.junit.Assert.assertTrue;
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

import com.alibaba.fastjson.JSONObject;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntFunction;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.modules.user.UserLoginStatus;
import tech.talbenor.modules.vehutil.BoundVehicle;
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

    /**
     * Matches isPhone's pattern, 1, then 3 to 9, then nine digits.
     */
    protected static final String PHONE = "13800138001";
    /** The statuses the app passed to System.exit: only the test runner's own thread may end the JVM. */
    protected static final List<Integer> EXITS = new CopyOnWriteArrayList<>();
    /** Signal icons: drawable base name and field of the signal part; the view is "main" + name. */
    protected static final String ICONS = "aqd:4 xh:5 lb:6 ygd:8 jgd:9 wd:10 skd:11 ysq:12 zzxd:13 yzxd:14 zdtb:15 "
            + "ssd:16 dh:17 ss:18 cm:19 lhq:20 qy:21 ctld:22 cwld:23 fzd:24 zy:25 zhsj:26 nhsj:27 zdryjc:30";
    /** FileDownloader's download service: one for the JVM, as its message flow is. */
    private static IBinder downloadService;
    protected StandIns standIns;
    protected Application app;

    /** One DWSJ line: the positioning part P, then the signal part S from the last '$'. */
    protected static final class Dwsj {
        /**
         * 20 positioning fields and 38 signal fields, each "0" unless set.
         */
        final String[] p = new String[20];
        final String[] s = new String[38];

        public Dwsj() {
            Arrays.fill(p, "0");
            Arrays.fill(s, "0");
            p[0] = "DWSJ";
            p[2] = "GPS+BDS";
            s[0] = "$CLXH";
            s[7] = "1";
            s[36] = "0#0#0#0#1#1";
            // Defaults: position 1080.0/2067.5, heading 90.0, speed 12.5, rtk "4", satellites 21
            // and 19.
            at("1080.0", "2067.5").heading("90.0").speed("12.5").rtk("4").sats("21", "19");
        }

        /** X and Y, in the positioning fields [3]/[4] and the map's whole-line fields [15]/[16]. */
        public Dwsj at(String x, String y) {
            p[3] = p[15] = x;
            p[4] = p[16] = y;
            return this;
        }

        public Dwsj heading(String v) {
            p[6] = v;
            return this;
        }

        public Dwsj speed(String v) {
            p[9] = v;
            return this;
        }

        public Dwsj rtk(String v) {
            p[11] = v;
            return this;
        }

        public Dwsj sats(String front, String rear) {
            p[13] = front;
            p[14] = rear;
            return this;
        }

        public Dwsj signal(int field, String v) {
            s[field] = v;
            return this;
        }

        /** Every signal icon's field set to the value the function gives for it. */
        public Dwsj icons(IntFunction<String> value) {
            for (String icon : ICONS.split(" ")) {
                // Each ICONS entry is name:field, so "aqd:4" sets s[4].
                int field = Integer.parseInt(icon.split(":")[1]);
                s[field] = value.apply(field);
            }
            return this;
        }

        /** The brake box field [36]: reserved#state#turn#belt#speed ok#ultrasonic ok. */
        public Dwsj brake(String state, String speedOk, String ultrasonicOk) {
            s[36] = "0#" + state + "#0#0#" + speedOk + "#" + ultrasonicOk;
            return this;
        }

        @Override
        public String toString() {
            // Fields are joined with commas. A value containing ',' or '$' would shift the fields
            // or move where the signal part is taken to begin.
            return String.join(",", p) + "," + String.join(",", s);
        }

        /** The line with only the first n positioning fields. */
        public String withPositioningFields(int n) {
            // An n below 20 drops trailing positioning fields. An n above 20 pads with the text
            // "null", as Arrays.copyOf fills with null.
            return String.join(",", Arrays.copyOf(p, n)) + "," + String.join(",", s);
        }
    }

    @BeforeClass
    @SuppressWarnings("removal")
    public static void trapExit() {
        // checkPermission allows everything, so only exits are ever refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // An exit from any other thread is recorded and refused with SecurityException,
                // which unwinds that thread instead of ending the JVM.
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
        // A connected Wi-Fi network, so getNetworkState gives 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // SPOKEN is static and would otherwise keep speech from earlier tests.
        SpeechSynthesizer.SPOKEN.clear();
    }

    @After
    public void endApp() throws Exception {
        // Static flags are reset, since a new process would start with them false.
        UserLoginStatus.loginStatusFlag = false;
        VoiceQueueUtils.voiceQueueFlag = false;
        MainiCoachPad.mainPadPageFlag = false;
        ExecutorService pool = ThreadPoolUtil.getThreadPool();
        // shutdownNow interrupts the app's loops, and awaitTermination waits up to 5 seconds. A
        // loop that ignores interrupts may still be running after that.
        pool.shutdownNow();
        pool.awaitTermination(5, TimeUnit.SECONDS);
        ThreadPoolUtil.threadPool = null;
        standIns.stop();
    }

    /** Runs the main looper, its clock following the time that passes, until the condition holds; fails after the timeout. */
    protected static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. The looper advances 50 ms per round, so delayed posts,
        // such as the 1-second listening retry, fire as real time passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked right after idling, so a condition the first step meets returns without
            // sleeping.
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
        // setup runs create, start, resume and makes the window visible.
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
        // One binder for the JVM, built on first use and reused.
        if (downloadService == null) {
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                    .onBind(new Intent().setComponent(name));
        }
        // Registered on every call, because each test gets a new Application.
        shadowOf(app).setComponentNameAndServiceForBindService(name, downloadService);
    }

    /** Signs in through the backend as the login screen does and saves the login as the app keeps it. */
    protected void saveLogin() {
        String base = "http://127.0.0.1:" + standIns.httpPort + "/icoachpad/appauth/";
        // The code is requested first so the backend holds one for PHONE.
        HttpRequest.sendPost(base + "getVerificationCode", "sjh=" + PHONE);
        String reply = HttpRequest.sendPost(base + "subVcode",
                "dlzd=1&sjh=" + PHONE + "&vcode=" + standIns.backend.verificationCode(PHONE));
        // The raw reply is stored, and saveBinding reads appToken from it.
        SPUtil.putString(app, "loginCache", reply);
        SPUtil.putString(app, "sjh", PHONE);
    }

    /** Binds the pad to a car as Settings does (the app's own BoundVehicle, which saves the binding). */
    protected void saveBinding(String code) {
        String token = JSONObject.parseObject(SPUtil.getString(app, "loginCache", "")).getString("appToken");
        // The assertion runs only if binding calls back.
        new BoundVehicle(app, code, token).binding(reply -> assertTrue(reply.getBooleanValue("success")));
    }

    /** The text of the latest toast, plain or with the app's own view. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown.
        return toast == null ? null : StartApp.toastText(toast);
    }

    /** Waits until the app has started the given activity and gives the intent that started it. */
    protected Intent waitForStart(final Class<? extends Activity> activity, long timeoutMs) throws Exception {
        Intent[] found = new Intent[1];
        waitUntil(activity.getSimpleName() + " started", timeoutMs, () -> {
            Intent next;
            // Each started intent is taken off the queue, and other activities are discarded. A
            // start consumed here is not seen by a later call.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
