/*
 * Robolectric tests that drive the Settings screen end to end. Each test starts from a fresh app
 * state, launches the main screen, waits for its start-up dialog to close and enters 8888 on the
 * password pad to reach SetingActivity. It then taps buttons and checks the outcome through the
 * requests recorded by standIns.backend, the lines in SpeechSynthesizer.SPOKEN, the latest toast,
 * shared preferences and downloaded files. Calibration tests feed position lines over MQTT on the
 * DWSJ_<code> topic, either through standIns.publish or a local client and broker.
 */
package tech.talbenor.talbenor4pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechSynthesizer;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import tech.talbenor.AppTest;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.modules.xlkz.utils.BrakeService;
import tech.talbenor.stub.StandIns;

public class SettingsTest extends AppTest {

    /**
     * Indexed by digit, so typeDeviceCode maps a character c to DIGITS[c - '0']; index 3 is the id
     * of the 3 key.
     */
    private static final int[] DIGITS = {R.id.set_bdbh_btn_0, R.id.set_bdbh_btn_1, R.id.set_bdbh_btn_2,
            R.id.set_bdbh_btn_3, R.id.set_bdbh_btn_4, R.id.set_bdbh_btn_5, R.id.set_bdbh_btn_6,
            R.id.set_bdbh_btn_7, R.id.set_bdbh_btn_8, R.id.set_bdbh_btn_9};

    /** A new app process: no caches in memory, a saved login, downloads served. */
    @Before
    public void newProcess() {
        // These static caches outlive a test, so they are nulled to keep one test's bind or login
        // from leaking into the next.
        SysCache.initAppJson = null;
        SysCache.userCacheJson = null;
        SysCache.bindDeviceJson = null;
        serveDownloads();
        saveLogin();
    }

    /**
     * Only the most recent toast is compared, so a later toast hides an earlier one and callers
     * poll with waitUntil. Calling equals on the expected text gives false rather than an
     * exception when no toast has appeared yet.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches the whole history of spoken lines, so a line counts however long ago it was spoken
     * and whatever followed it.
     */
    private static boolean spoken(String line) {
        return SpeechSynthesizer.SPOKEN.contains(line);
    }

    /** Starts the app with the given intent, waits for its start-up, then opens Settings with the password 8888. */
    private SetingActivity openSettings(Intent start) throws Exception {
        MainiCoachPad main = launch(MainiCoachPad.class, start).get();
        // The dialog taken right after launch is the start-up loading dialog; its closing is what
        // marks start-up as done.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("start-up done", 10000, () -> !loading.isShowing());
        // The settings button opens the password popup, and four taps on its 8 key enter 8888.
        main.findViewById(R.id.main_set_btn).performClick();
        View pad = main.set_pwd_popup.getContentView();
        for (int i = 0; i < 4; i++) {
            pad.findViewById(R.id.set_pwd_btn_8).performClick();
        }
        Intent open = waitForStart(SetingActivity.class, 5000);
        // Settings is built from the intent the main screen fired and driven through setup(), so
        // the returned activity is created and resumed.
        return Robolectric.buildActivity(SetingActivity.class, open).setup().get();
    }

    private SetingActivity openSettings() throws Exception {
        // A launcher intent, as the system sends on a cold start.
        return openSettings(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainiCoachPad.class));
    }

    private static void typeDeviceCode(SetingActivity set, String code) {
        set.findViewById(R.id.bdsbBtn).performClick();
        assertTrue(set.set_bdbh_popup.isShowing());
        View pad = set.set_bdbh_popup.getContentView();
        // 'x' taps delete, so "5720x099" types 5720, deletes the 0 and then types 099, leaving
        // 572099.
        for (char c : code.toCharArray()) {
            pad.findViewById(c == 'x' ? R.id.set_bdbh_btn_del : DIGITS[c - '0']).performClick();
        }
    }

    private static String text(SetingActivity set, int id) {
        return text(set.getWindow().getDecorView(), id);
    }

    /**
     * Cast to TextView so the same helper reads labels, buttons and EditTexts alike.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Button dialogButton(String label) {
        // The first child of the dialog's content view is its layout, and the last child of that
        // layout holds the buttons.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (label.contentEquals(b.getText())) {
                return b;
            }
        }
        // Fails the test rather than returning null, so a missing or renamed button shows up at
        // once.
        throw new AssertionError("no button " + label);
    }

    /** A DWSJ line: whole-payload fields [6] heading and [15]/[16] X/Y; 20 fields before the last '$', 38 from it. */
    private static String dwsj(double heading, double x, double y) {
        // String.valueOf gives "100.0" for 100, which matches the form the screen later displays
        // for the coordinates.
        return new Dwsj().heading(String.valueOf(heading)).at(String.valueOf(x), String.valueOf(y)).toString();
    }

    @Test
    public void bindVehicleSavesItDownloadsMapAndVoicesAndReturnsToMain() throws Exception {
        SetingActivity set = openSettings();
        typeDeviceCode(set, "572001");
        // Binding ends in a restart of the main screen; 30 seconds leaves room for the map and
        // voice downloads.
        Intent main = waitForStart(MainiCoachPad.class, 30000);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
        // The typed code must reach the backend as the sbsbm field.
        assertEquals("572001", standIns.backend.lastRequest("sendDeviceCode").get("sbsbm"));
        assertTrue(spoken("已成功绑定车辆 「粤B1001学」"));
        assertEquals("572001", text(set, R.id.set_zdsbm));
        assertEquals("标准语音库", text(set, R.id.set_bdyyk));
        assertEquals("粤B1001学", JSONObject.parseObject(SPUtil.getString(app, "bindDecive", "")).getString("hphm"));
        // The saved list also holds the second ground, which the switch test offers in its
        // spinner.
        assertTrue(SPUtil.getString(app, "xlcs", "").contains("TB_KM2_B"));
        File ground = new File(app.getFilesDir(), "TB_KM2_A");
        assertTrue(new File(ground, "ground.png").length() > 0);
        assertTrue(new File(ground, "ttsvoice/ksks.mp3").length() > 0);
        assertEquals(new File(ground, "ground.png").getPath(), SPUtil.getString(app, "savePath", ""));
        assertEquals(ground.getPath() + "/ttsvoice/", SPUtil.getString(app, "yykSavePath", ""));
    }

    @Test
    public void switchGroundRebindsAndAnnouncesTheNewGround() throws Exception {
        SetingActivity set = openSettings();
        typeDeviceCode(set, "572001");
        // Settings is reopened from the restart intent, so it reads the newly saved bind.
        set = openSettings(waitForStart(MainiCoachPad.class, 30000));
        Spinner grounds = set.findViewById(R.id.xlcdArr_spinner);
        assertEquals(2, grounds.getCount());
        assertEquals("一号场地", grounds.getSelectedItem());
        // Opening the screen must not send a switch; only a user's pick should.
        assertNull(standIns.backend.lastRequest("switchTestRoom"));
        assertEquals("二号场地", grounds.getItemAtPosition(0));
        // Picking the other ground at position 0 starts the switch.
        grounds.setSelection(0);
        waitUntil("switch announced", 10000, () -> spoken("已成功切换 「二号场地」"));
        Map<String, String> sent = standIns.backend.lastRequest("switchTestRoom");
        assertEquals("TB_KM2_B", sent.get("xlcdddh"));
        assertEquals("粤B1001学", sent.get("kchp"));
        waitUntil("switch toast", 5000, () -> toasted("科目训练场地[二号场地]切换成功"));
        assertEquals("TB_KM2_B", SysCache.bindDeviceJson.getString("xlcdddh"));
        // The switch also restarts the main screen; the new ground's voice folder exists once that
        // restart has happened.
        waitForStart(MainiCoachPad.class, 30000);
        assertTrue(new File(app.getFilesDir(), "TB_KM2_B/ttsvoice").isDirectory());
    }

    @Test
    public void pointCalibrationShowsHeadingAndIntersectAngle() throws Exception {
        SetingActivity set = openSettings();
        set.findViewById(R.id.set_cal_btn).performClick();
        assertTrue(set.set_cal_popup.isShowing());
        View cal = set.set_cal_popup.getContentView();
        ((EditText) cal.findViewById(R.id.set_cal_zdsbm)).setText("572001");
        cal.findViewById(R.id.set_cal_bdsb).performClick();
        // The line is republished on each poll because a message sent before the screen has
        // subscribed is not delivered.
        waitUntil("heading shown", 15000, () -> {
            standIns.publish("DWSJ_572001", dwsj(100, 100, 200));
            return "10.0".equals(text(cal, R.id.set_cal_hxj));
        });
        // Records the current fix as the rear point (100, 200).
        cal.findViewById(R.id.set_cal_htxzb).performClick();
        standIns.publish("DWSJ_572001", dwsj(100, 110, 210));
        // The front-point key is tapped repeatedly until point 2 shows the newer fix (110, 210),
        // since the new position may arrive after the first tap.
        waitUntil("front line", 5000, () -> {
            cal.findViewById(R.id.set_cal_qtxzb).performClick();
            return "110.0".equals(text(cal, R.id.set_cal_dian2x));
        });
        assertEquals("100.0", text(cal, R.id.set_cal_dian1x));
        assertEquals("200.0", text(cal, R.id.set_cal_dian1y));
        assertEquals("210.0", text(cal, R.id.set_cal_dian2y));
        // A further fix is sent so the screen recomputes and shows the angle between the two
        // points.
        standIns.publish("DWSJ_572001", dwsj(100, 110, 210));
        waitUntil("angle shown", 5000, () -> "相交角度：55.0度".equals(text(cal, R.id.set_cal_angle)));
        cal.findViewById(R.id.set_cal_close).performClick();
        assertFalse(set.set_cal_popup.isShowing());
        // Reopening the popup after close checks that the heading field stays blank, showing that
        // close ended the subscription.
        set.findViewById(R.id.set_cal_btn).performClick();
        standIns.publish("DWSJ_572001", dwsj(200, 100, 200));
        runFor(1500);
        assertEquals("no longer subscribed", "", text(cal, R.id.set_cal_hxj));
    }

    @Test
    public void calibrationKeepsTryingUntilTheBrokerAnswers() throws Exception {
        SetingActivity set = openSettings();
        int port;
        // Binding port 0 gets a free port; closing the socket leaves nothing listening there until
        // the broker starts.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Set before the popup opens, so the popup connects to the empty port.
        SysCache.initAppJson.put("dwsjHost", "tcp://127.0.0.1:" + port);
        set.findViewById(R.id.set_cal_btn).performClick();
        View cal = set.set_cal_popup.getContentView();
        ((EditText) cal.findViewById(R.id.set_cal_zdsbm)).setText("572001");
        cal.findViewById(R.id.set_cal_bdsb).performClick();
        // Five seconds with no broker, so the first connection attempts fail.
        runFor(5000);
        // The broker starts late on the same port; the heading can only appear if the screen keeps
        // retrying and then subscribes.
        Server late = StandIns.startBroker(port);
        MqttClient car = new MqttClient("tcp://127.0.0.1:" + port, "car", new MemoryPersistence());
        try {
            car.connect();
            waitUntil("heading shown", 20000, () -> {
                // QoS 0 and not retained, so the message is resent on each poll until the screen
                // is subscribed.
                car.publish("DWSJ_572001", dwsj(100, 100, 200).getBytes(StandardCharsets.UTF_8), 0, false);
                return "10.0".equals(text(cal, R.id.set_cal_hxj));
            });
        } finally {
            // Closing the popup, disconnecting and stopping the broker in finally keeps them from
            // reaching later tests even when the wait fails.
            cal.findViewById(R.id.set_cal_close).performClick();
            car.disconnect();
            late.stopServer();
        }
    }

    @Test
    public void logOutClearsTheLoginAndOpensLoginScreen() throws Exception {
        SetingActivity set = openSettings();
        // The token is read before logging out, because the backend request is checked against it
        // afterwards.
        String token = SysCache.userCacheJson.getString("appToken");
        assertEquals(PHONE, text(set, R.id.set_bdsjh));
        set.findViewById(R.id.set_exit_gly).performClick();
        // Logging out asks for confirmation in a dialog.
        dialogButton("确定").performClick();
        waitForStart(LoginActivity.class, 5000);
        assertEquals(token, standIns.backend.lastRequest("logOut").get("appToken"));
        assertEquals("", SPUtil.getString(app, "loginCache", ""));
    }

    @Test
    public void privacyButtonShowsTheAgreement() throws Exception {
        SetingActivity set = openSettings();
        set.findViewById(R.id.set_ysxy_btn).performClick();
        assertTrue(set.privacy_popup.isShowing());
        View privacy = set.privacy_popup.getContentView();
        assertTrue(text(privacy, R.id.pri_textview2).contains("手机号码"));
        // When opened from settings, the agreement's button row is hidden.
        assertEquals(View.GONE, privacy.findViewById(R.id.pri_btn_layout).getVisibility());
    }

    @Test
    public void alarmToggleShowsTheFlagAndFlipsIt() throws Exception {
        // The flag is static and survives between tests, so it is set first, which makes the first
        // tap the one that turns it off.
        BrakeService.ALARM_INFORMATION_FLAG = true;
        SetingActivity set = openSettings();
        set.findViewById(R.id.set_yjxx).performClick();
        waitUntil("off toast", 5000, () -> toasted("预警提示信息已关闭"));
        assertFalse(BrakeService.ALARM_INFORMATION_FLAG);
        set.findViewById(R.id.set_yjxx).performClick();
        waitUntil("on toast", 5000, () -> toasted("已开启预警提示信息"));
        assertTrue(BrakeService.ALARM_INFORMATION_FLAG);
    }

    @Test
    public void backReturnsToTheMainScreen() throws Exception {
        SetingActivity set = openSettings();
        set.findViewById(R.id.set_back_btn).performClick();
        waitForStart(MainiCoachPad.class, 2000);
    }

    @Test
    public void backIsHeldWhileTheBindDownloads() throws Exception {
        SetingActivity set = openSettings();
        typeDeviceCode(set, "572001");
        // Waiting for the map message places the back tap inside the voice-library download.
        waitUntil("map downloaded", 15000, () -> spoken("电子地图下载完成，正在解压"));
        set.findViewById(R.id.set_back_btn).performClick();
        waitUntil("held", 5000, () -> spoken("正在下载语音库，请稍候"));
        waitUntil("held toast", 5000, () -> toasted("正在下载语音库，请稍候!"));
        // A restart with these flags is the end of the bind, so the back tap itself must not have
        // opened the main screen.
        assertEquals("the restart after the download, not the back key",
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, waitForStart(MainiCoachPad.class, 30000).getFlags());
    }

    /** Taps back until it leaves for the main screen, as it does once the bind's downloads have ended. */
    private void backLeavesOnceDownloadsEnd(SetingActivity set) throws Exception {
        waitUntil("back leaves", 30000, () -> {
            set.findViewById(R.id.set_back_btn).performClick();
            // getNextStartedActivity removes the intent it returns, so each poll sees only starts
            // since the last poll, and starts of other screens are dropped.
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && MainiCoachPad.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void bindWhoseDownloadsFailLetsBackLeaveAndGetsTheMapAgain() throws Exception {
        // The map and voice archives point at files that fail, so both downloads of this bind end
        // in failure.
        standIns.backend.setVehicle("572001", "kcdttpurl", "{base}/files/broken.zip");
        standIns.backend.setVehicle("572001", "fileName", "map.zip");
        standIns.backend.setVehicle("572001", "mryyk", new JSONObject().fluentPut("dmsm1", "标准语音库").fluentPut("dmsm2", "{base}/files/none.zip"));
        SetingActivity set = openSettings();
        // Binding twice checks that a failed bind does not stop the next one from fetching the map
        // again: after bind n, the map message must have been spoken exactly n times.
        for (int bind = 1; bind <= 2; bind++) {
            typeDeviceCode(set, "572001");
            // Copied into a local because the lambda needs an effectively final value.
            long maps = bind;
            waitUntil("map downloaded", 30000, () -> SpeechSynthesizer.SPOKEN.stream().filter("电子地图下载完成，正在解压"::equals).count() == maps);
            backLeavesOnceDownloadsEnd(set);
        }
    }

    @Test
    public void refusedBindAndLogoutShowTheServersMessageAndKeepState() throws Exception {
        SetingActivity set = openSettings();
        typeDeviceCode(set, "5720x099");
        waitUntil("refusal spoken", 10000, () -> spoken("设备识别码[572099]不存在"));
        waitUntil("refusal shown", 5000, () -> toasted("设备识别码[572099]不存在"));
        assertEquals("", SPUtil.getString(app, "bindDecive", ""));
        assertEquals("", text(set, R.id.set_zdsbm));
        // Making the backend forget the token makes it refuse the logout that follows.
        standIns.backend.forgetToken(SysCache.userCacheJson.getString("appToken"));
        set.findViewById(R.id.set_exit_gly).performClick();
        dialogButton("确定").performClick();
        waitUntil("logout refusal", 10000, () -> toasted("登录已失效，请重新登录"));
        // A refused logout keeps the saved login.
        assertTrue(SPUtil.getString(app, "loginCache", "").contains("appToken"));
        // Half a second of running lets any late navigation happen before checking that no screen
        // was started.
        runFor(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
