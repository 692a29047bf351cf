/*
 * Drives the pad's main screen end to end: each test binds the pad to a vehicle, opens
 * MainiCoachPad, then feeds it MQTT messages and backend replies through standIns while tapping
 * views and checking screen text, saved preferences, spoken lines, toasts and recorded backend
 * requests. freshProcess clears the static training and position fields before every test, because
 * those statics outlive any one test's activity. The helpers poll with waitUntil instead of
 * asserting at once, since the app answers on background connections. find searches every window,
 * so views in popups and dialogs can be clicked like the activity's own views.
 */
package tech.talbenor.talbenor4pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechSynthesizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tech.talbenor.AppTest;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.modules.main.MainInfo;
import tech.talbenor.modules.xlkz.MtpService;
import tech.talbenor.modules.xlkz.TrainingControlServer;
import tech.talbenor.stub.StartApp;

public class TrainingTest extends AppTest {

    /**
     * Set by open. Helpers that read views (text, glideRes, lastCell) must only run after open has
     * been called.
     */
    private MainiCoachPad pad;
    /**
     * The bound device code. MQTT topics are addressed by appending it, as in DWSJ_, VEH_DEDU_ and
     * TRAIN_MSG_, so publishing before open would go to a topic ending in null.
     */
    private String code;

    /** The training state a new process starts with. */
    @Before
    public void freshProcess() {
        // These statics belong to app classes and keep their values between tests in one JVM.
        // Without this reset, a test could start with training running, a start code, or a
        // position left over from the previous test.
        TrainingControlServer.trainStatus = "0";
        TrainingControlServer.SJFCM = null;
        TrainingControlServer.sjfcmcs = 0;
        TrainingControlServer.hffState = false;
        TrainingControlServer.hffjtcs = 0;
        MainInfo.yffInfo = null;
        MainInfo.dqRTk = null;
        MainInfo.dqzbX = null;
        MainInfo.dqzbY = null;
        MtpService.endOfProject();
    }

    /** A DWSJ line: position part (X, Y, heading, speed, RTK, satellites; X/Y again at 15/16) and the 38 signal fields. */
    private static String dwsj(String rtk, String startKey) {
        // Sets the RTK field and signal field 35 to startKey. The tests pass "1" there to act as
        // the car's start key being pressed, and "0" otherwise.
        return new Dwsj().rtk(rtk).signal(35, startKey).toString();
    }

    /** A VEH_DEDU message as the judging system sends it. */
    private void judge(String gcxxlb, Object... fields) {
        // fields is read as name/value pairs, two at a time: judge("4", "kfdm", "40301", "kfz",
        // "10") adds kfdm=40301 and kfz=10 beside gcxxlb=4 and a jlsj timestamp. An odd count
        // throws ArrayIndexOutOfBoundsException on the last name, and a non-String name fails the
        // cast.
        JSONObject vo = new JSONObject().fluentPut("gcxxlb", gcxxlb).fluentPut("jlsj", System.currentTimeMillis());
        for (int i = 0; i < fields.length; i += 2) {
            vo.put((String) fields[i], fields[i + 1]);
        }
        standIns.publish("VEH_DEDU_" + code, vo.toJSONString());
    }

    /**
     * Binds the pad to a vehicle as Settings does and opens the main screen; waits for the binding on screen, and
     * for the MQTT link of the given connection (DWSJ, KFXX, XTB, KCFW) when one is named.
     */
    private void open(String device, String link) throws Exception {
        code = device;
        // Login and binding are saved before launch, so the screen starts already bound to device.
        saveLogin();
        saveBinding(device);
        pad = launch(MainiCoachPad.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainiCoachPad.class)).get();
        waitUntil("binding shown", 10000, () -> device.contentEquals(text(R.id.mainczzdsbsbm)));
        if (link != null) {
            // (?s) lets . span the newlines of the multi-line log view. " ?" accepts the success
            // text with or without a space after the link tag. MQTT connections get up to 40 s.
            waitUntil(link + " connected", 40000, () -> text(R.id.zdxxView)
                    .matches("(?s).*" + link + "] ?MQTT服务连接成功.*"));
        }
    }

    /** Publishes DWSJ lines until the dashboard shows their RTK. */
    private void position(String rtk) throws Exception {
        // Publishes again on every poll, each time followed by 300 ms of app time, because one
        // line could arrive before the app has subscribed. The loop stops once mainrtk starts with
        // the RTK value.
        waitUntil("position shown", 10000, () -> {
            standIns.publish("DWSJ_" + code, dwsj(rtk, "0"));
            runFor(300);
            return text(R.id.mainrtk).startsWith(rtk);
        });
    }

    private String text(int id) {
        return String.valueOf(((TextView) pad.findViewById(id)).getText());
    }

    /** The shown view with this id in any window (the activity, popups, dialogs), newest window first. */
    private static View find(int id) {
        // WindowManagerGlobal keeps every attached root view in its private mViews list, in attach
        // order. Reading that list by reflection reaches dialog and popup windows, which the
        // activity's own findViewById cannot see.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Walking from the end prefers the newest window, so an id shown in a popup wins over the
        // same id beneath it. Views that exist but are not shown are skipped, and null means none
        // is shown anywhere.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private void click(int id) throws Exception {
        // Waits first because popups open asynchronously. It then gives the app 200 ms to handle
        // the click before the next step.
        waitUntil("view " + id + " shown", 10000, () -> find(id) != null);
        find(id).performClick();
        runFor(200);
    }

    private boolean toasted(String text) {
        for (Toast t : shadowOf(app).getShownToasts()) {
            // Toasts built with a custom view are matched on the text StartApp.toastText reads
            // from them. Plain text toasts are covered by ShadowToast.showedToast.
            if (t.getView() != null && StartApp.toastText(t).equals(text)) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }

    private void waitToast(String text) throws Exception {
        waitUntil("toast " + text, 15000, () -> toasted(text));
    }

    private void waitSpoken(String line) throws Exception {
        waitUntil("spoken " + line, 15000, () -> SpeechSynthesizer.SPOKEN.contains(line));
    }

    private void waitRequest(String endpoint) throws Exception {
        waitUntil(endpoint, 15000, () -> standIns.backend.lastRequest(endpoint) != null);
    }

    /** The drawable resource Glide was last asked to show in the image view. */
    private int glideRes(int id) {
        // Glide stores its request in the view's tag under glide_custom_view_target_tag. The
        // request's model field holds what was passed to load, which here is a drawable resource
        // id. A view Glide never loaded has no tag.
        Object request = pad.findViewById(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return (Integer) ReflectionHelpers.getField(request, "model");
    }

    private static int resOf(Drawable d) {
        // Robolectric records which resource id a Drawable was inflated from, so tests can compare
        // backgrounds with R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private void choosePlan(int index) throws Exception {
        // Opens the plan list, whose entries carry view ids 2000 + index: index 1 taps id 2001.
        click(R.id.xlfaBtn);
        click(2000 + index);
    }

    private void confirm() throws Exception {
        // Waits until the latest dialog is showing, then presses the button labelled 确定 found
        // anywhere in its decor view.
        waitUntil("confirm dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        button((ViewGroup) d.getWindow().getDecorView(), "确定").performClick();
        runFor(200);
    }

    private static Button button(ViewGroup g, String label) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // Depth-first search in child order. A Button whose text equals label is returned at
            // once, any other ViewGroup is searched recursively, the first hit wins, and null
            // means no match.
            Button b = c instanceof Button && label.contentEquals(((Button) c).getText()) ? (Button) c
                    : c instanceof ViewGroup ? button((ViewGroup) c, label) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Sets 572001's charge mode, opens the main screen, chooses its first plan, sends a fixed position and taps start. */
    private void tapStart(String sfsf, String link) throws Exception {
        // sfsf is set before open, so the value is already in place when the pad binds to 572001.
        standIns.backend.setVehicle("572001", "sfsf", sfsf);
        open("572001", link);
        choosePlan(0);
        // RTK "4" is accepted for a start, whereas startIsRefused... shows "1" is refused as not a
        // fixed solution.
        position("4");
        click(R.id.xlkzXyBtn);
    }

    /** Types a start code on the keypad popup. */
    private void typeStartCode(String digits) throws Exception {
        int[] keys = {R.id.sjfcm_btn_0, R.id.sjfcm_btn_1, R.id.sjfcm_btn_2, R.id.sjfcm_btn_3, R.id.sjfcm_btn_4,
                R.id.sjfcm_btn_5, R.id.sjfcm_btn_6, R.id.sjfcm_btn_7, R.id.sjfcm_btn_8, R.id.sjfcm_btn_9};
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its key index ('7' - '0' = 7). A non-digit
            // gives an index outside the array and throws.
            click(keys[c - '0']);
        }
    }

    private String lastCell(int tableId, int column) {
        TableLayout table = pad.findViewById(tableId);
        // The newest row is the last child. For an empty table, getChildAt(-1) returns null, so
        // the method gives "" instead of throwing.
        TableRow row = (TableRow) table.getChildAt(table.getChildCount() - 1);
        return row == null ? "" : String.valueOf(((TextView) row.getChildAt(column)).getText());
    }

    /** Waits for a QR code in the image view and reads its text. */
    private String qr(int id) throws Exception {
        // Waits for the drawable as well as the view, since the QR bitmap can be set after the
        // popup shows.
        waitUntil("QR code", 10000, () -> find(id) != null && ((ImageView) find(id)).getDrawable() != null);
        Bitmap b = ((BitmapDrawable) ((ImageView) find(id)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies the ARGB pixels row by row (stride = width) into the array that
        // RGBLuminanceSource turns into luminance.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells ZXing that the image holds only the rendered code, which suits a
        // bitmap the app drew itself.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private String base() {
        // The QR payloads checked in the tests start with this base, so they point at the local
        // HTTP server on httpPort.
        return "http://127.0.0.1:" + standIns.httpPort;
    }

    // ---- features ----

    @Test
    public void choosePlanSavesItAndSetsManualItemPanel() throws Exception {
        // No link is named, because this test only uses the plan list and saved preferences.
        open("572002", null);
        choosePlan(0);
        // Index 0 for 572002 is saved as FA3001, while the same index for 572001 gives FA2001
        // elsewhere, so the plan list depends on the bound vehicle.
        assertEquals("FA3001", SPUtil.getString(app, "dqxlfadh", ""));
        waitSpoken("「路线一」绑定成功");
        assertEquals(View.VISIBLE, pad.findViewById(R.id.layout_rgcfxm).getVisibility());
        // rgcfxmZt stores the manual panel's item codes as one comma-separated string.
        assertEquals("40300,40400,40500,40600,41300,41400", SPUtil.getString(app, "rgcfxmZt", ""));
        // Reopening the plan list shows the chosen plan's items in mainxlfaxq.
        click(R.id.xlfaBtn);
        assertEquals("上车准备,起步,直线行驶,加减挡位操作,变更车道,会车,超车,靠边停车", String.valueOf(((TextView) find(R.id.mainxlfaxq)).getText()));
        click(R.id.rgcf_btn);
        assertEquals("true", SPUtil.getString(app, "rgcfBtnZt", ""));
    }

    @Test
    public void voiceModeTilesSaveTheMode() throws Exception {
        open("572001", null);
        int[] tiles = {R.id.gjjxpptp, R.id.ppmstp, R.id.cjjxtp, R.id.gjjxtp};
        int[] chosen = {R.drawable.gjjxpp_choose, R.drawable.ppms_choose, R.drawable.cjjx_choose, R.drawable.gjjx_choose};
        String[] said = {"已选择评判+难点模式", "已选择评判模式", "已选择视频教学模式", "已选择难点教学模式"};
        // Runs from the last tile to the first, so each pass switches away from an earlier choice
        // instead of confirming a default. At the end the first tile is chosen, and the last tile
        // must be back on its not-chosen background.
        for (int i = 3; i >= 0; i--) {
            click(R.id.yymsBtn);
            click(tiles[i]);
            // The saved mode is the tile's index as a string, from "0" to "3".
            assertEquals(String.valueOf(i), SPUtil.getString(app, "teachingVoiceStatus", ""));
            assertEquals(chosen[i], resOf(find(tiles[i]).getBackground()));
            waitSpoken(said[i]);
        }
        assertEquals(R.drawable.gjjx_not_choose, resOf(find(R.id.gjjxtp).getBackground()));
    }

    @Test
    public void startAndStopTraining() throws Exception {
        open("572001", "XTB");
        // Index 1 of 572001's plans is FA2002.
        choosePlan(1);
        position("4");
        click(R.id.xlkzXyBtn);
        waitRequest("startDrill");
        Map<String, String> start = standIns.backend.lastRequest("startDrill");
        // startDrill carries the plan code, the X/Y position and RTK taken from the published DWSJ
        // line, and an empty sjfcm because no start code was typed.
        assertEquals(Arrays.asList("FA2002", "1080.0", "2067.5", "4", ""), Arrays.asList(start.get("xlfadh"),
                start.get("dqzbX"), start.get("dqzbY"), start.get("dqRTk"), start.get("sjfcm")));
        waitToast("开始训练请求发送成功");
        // Heartbeats fill in the distance, which ends in 米, and the elapsed time; the "00:00:0"
        // prefix means under ten seconds.
        waitUntil("heartbeat shown", 20000, () -> text(R.id.mainlc).endsWith(" 米") && text(R.id.mainxlcj).startsWith("00:00:0"));
        assertEquals("前进", text(R.id.mainfx));
        assertEquals(R.drawable.main_stop, glideRes(R.id.xlkzBtn));
        // The same button stops training, but only after the confirm dialog is accepted.
        click(R.id.xlkzXyBtn);
        confirm();
        waitToast("人工终止训练请求成功");
        assertEquals(code, standIns.backend.lastRequest("stopDrill").get("czzdsbsbm"));
        waitUntil("idle again", 10000, () -> glideRes(R.id.xlkzBtn) == R.drawable.main_start);
    }

    @Test
    public void startKeyOfTheCarStartsTraining() throws Exception {
        // zsjl "1" lets the car's start key start training. startIsRefused... shows the key does
        // nothing without it.
        standIns.backend.setVehicle("572001", "zsjl", "1");
        open("572001", "DWSJ");
        choosePlan(0);
        position("4");
        // Sends a start key value of "1" with no tap on the screen.
        standIns.publish("DWSJ_" + code, dwsj("4", "1"));
        waitRequest("startDrill");
        assertEquals("FA2001", standIns.backend.lastRequest("startDrill").get("xlfadh"));
        waitToast("开始训练请求发送成功");
    }

    @Test
    public void trainingProgressFillsTablesIconsScoreAndVoice() throws Exception {
        open("572001", "KCFW");
        // Cleared after open, so SPOKEN holds only what these judge messages cause.
        SpeechSynthesizer.SPOKEN.clear();
        // As the expected rows and lines show, gcxxlb 1 starts the exam, 0 starts an item, 4
        // deducts, 5 ends the item and 6 ends the exam.
        judge("1");
        judge("0", "xmdm", "20100", "hphm", "粤B1001学", "yynr", "倒车入库");
        waitUntil("item started", 5000, () -> lastCell(R.id.xlgcId, 2).equals("[倒车入库]-项目开始"));
        assertEquals(R.drawable.dcrk02, resOf(pad.findViewById(R.id.mainDcrk).getBackground()));
        assertEquals("倒车入库", text(R.id.mainksxm));
        pad.dialog_kfnr.show("请注意", 2000); // a dialog tip still up when the deduction tip comes
        // kfppzy is a JSON string whose score becomes the current score shown in maindqcj.
        judge("4", "xmdm", "20100", "kfdm", "20101", "kfzdm", "1", "kfz", "100", "kfppzy", "{\"score\":\"0\"}");
        waitUntil("deduction row", 5000, () -> ((TableLayout) pad.findViewById(R.id.kfnrId)).getChildCount() == 1);
        assertEquals(Arrays.asList("20101-1", "车身出线，扣100分", "-100"), Arrays.asList(lastCell(R.id.kfnrId, 1),
                lastCell(R.id.kfnrId, 2), lastCell(R.id.kfnrId, 3)));
        assertEquals("0", text(R.id.maindqcj));
        waitUntil("deduction popup", 5000, () -> pad.findViewById(R.id.sjjx_layout_toast_kfnr).isShown());
        // The popup repeats the deduction amount after the deduction text.
        assertEquals("车身出线，扣100分，扣100分", text(R.id.tip_text2));
        // dialog_kfnr keeps its Dialog in a private field. Reading it checks that the tip opened
        // with 2000 ms closes on its own timer.
        Dialog tip = ReflectionHelpers.getField(pad.dialog_kfnr, "dialog");
        waitUntil("dialog tip hidden in its time", 5000, () -> !tip.isShowing());
        judge("5", "xmdm", "20100", "xmnkf", 100);
        waitUntil("item ended", 5000, () -> lastCell(R.id.xlgcId, 2).equals("[倒车入库]-项目结束"));
        assertEquals(R.drawable.dcrk03, resOf(pad.findViewById(R.id.mainDcrk).getBackground()));
        judge("6", "sfhg", false);
        String end = "科目二考试结束，考试不合格，请把车开回起点，补考一次";
        // Long process text is cut to its first 20 characters followed by "...".
        waitUntil("exam ended", 5000, () -> lastCell(R.id.xlgcId, 2).equals(end.substring(0, 20) + "..."));
        waitSpoken(end);
        // Exact order and contents: the tip shown through dialog_kfnr and the exam result rows add
        // nothing to the spoken list.
        assertEquals(Arrays.asList("科目二开始考试", "开始倒车入库", "车身出线，扣100分", "该项目结束", end), SpeechSynthesizer.SPOKEN);
        assertEquals(4, ((TableLayout) pad.findViewById(R.id.xlgcId)).getChildCount());
        // TRAIN_MSG error codes end training: SLT-32001 is shown as a toast and SLT-32002 is
        // spoken.
        standIns.publish("TRAIN_MSG_" + code, "{\"errCode\":\"SLT-32001\"}");
        waitToast("当前训练学时已经用完，自动退出训练");
        standIns.publish("TRAIN_MSG_" + code, "{\"errCode\":\"SLT-32002\"}");
        waitSpoken("当前账户为空，自动退出训练");
    }

    @Test
    public void manualItemIsTriggeredAndASecondIsRefused() throws Exception {
        open("572002", null);
        choosePlan(0);
        // After the tap, atri_layout is gone, yet find still locates the item buttons as shown, so
        // they are in another window.
        click(R.id.show_atri);
        assertEquals(View.GONE, pad.findViewById(R.id.atri_layout).getVisibility());
        click(R.id.atri_btn_cc);
        waitRequest("manuallyTriggeredProject");
        // The request names the item by its code with an _RG suffix.
        assertEquals("41400_RG", standIns.backend.lastRequest("manuallyTriggeredProject").get("rgcfxm"));
        waitUntil("triggered", 5000, () -> "true".equals(SPUtil.getString(app, "atri_cc_zt", "")));
        runFor(300);
        assertEquals(R.drawable.atri_img_cc, resOf(((ImageView) pad.findViewById(R.id.atri_img_cc)).getDrawable()));
        // False means the indicator has been measured and laid out again after its image changed.
        assertFalse("indicator laid out", pad.atri_img_cc.isLayoutRequested());
        click(R.id.atri_btn_hc);
        waitSpoken("请求失败，当前项目[41400_RG]进行中，请稍后尝试");
        // The last request is still the first item's, so the refusal was made on the pad without
        // calling the backend.
        assertEquals("41400_RG", standIns.backend.lastRequest("manuallyTriggeredProject").get("rgcfxm"));
        assertEquals("", SPUtil.getString(app, "atri_hc_zt", ""));
    }

    @Test
    public void lightExamAndBoardingPrepPrompts() throws Exception {
        open("572002", "KFXX");
        View light = pad.findViewById(R.id.mndgks_layout);
        View boarding = pad.findViewById(R.id.sczbks_layout);
        // ctrlCmdContent DK... opens the matching prompt and GB... closes it, and both prompts can
        // be open at once.
        judge("8", "ctrlCmdContent", "DKMNDGTK");
        waitUntil("light prompt", 5000, light::isShown);
        click(R.id.start_mndgks);
        waitRequest("manuallyTriggeredMndg");
        // Both start buttons post to manuallyTriggeredMndg: the light exam sets mndgzt and
        // boarding sets sczbzt.
        assertEquals("1", standIns.backend.lastRequest("manuallyTriggeredMndg").get("mndgzt"));
        assertFalse(light.isShown());
        judge("8", "ctrlCmdContent", "DKSCZBTK");
        waitUntil("boarding prompt", 5000, boarding::isShown);
        click(R.id.start_sczbks);
        waitUntil("boarding request", 5000, () -> "1".equals(standIns.backend.lastRequest("manuallyTriggeredMndg").get("sczbzt")));
        assertFalse(boarding.isShown());
        judge("8", "ctrlCmdContent", "DKMNDGTK");
        judge("8", "ctrlCmdContent", "DKSCZBTK");
        waitUntil("both prompts", 5000, () -> light.isShown() && boarding.isShown());
        judge("8", "ctrlCmdContent", "GBMNDGTK");
        judge("8", "ctrlCmdContent", "GBSCZBTK");
        waitUntil("both closed", 5000, () -> !light.isShown() && !boarding.isShown());
    }

    @Test
    public void chargeMode3StartCode() throws Exception {
        tapStart("3", "XTB");
        // 1234 is not registered for 572001, so the start is refused. The typed code was still
        // sent as sjfcm.
        typeStartCode("1234");
        waitToast("发车码无效");
        waitSpoken("发车码无效");
        assertEquals("1234", standIns.backend.lastRequest("startDrill").get("sjfcm"));
        // Registering 5678 lets the next attempt through.
        standIns.backend.registerStartCode("572001", "5678");
        click(R.id.xlkzXyBtn);
        typeStartCode("5678");
        waitToast("开始训练请求发送成功");
        assertEquals("5678", standIns.backend.lastRequest("startDrill").get("sjfcm"));
        waitUntil("training", 20000, () -> glideRes(R.id.xlkzBtn) == R.drawable.main_stop);
        click(R.id.xlkzXyBtn);
        confirm();
        waitUntil("idle again", 10000, () -> glideRes(R.id.xlkzBtn) == R.drawable.main_start);
        // Quitting signs out, so the greeting text shows again.
        click(R.id.main_quit);
        confirm();
        waitSpoken("谢谢使用，再见");
        assertEquals("欢迎使用", text(R.id.yhdlText));
        // After signing out, tapping start still opens the keypad, so mode 3 still asks for a
        // start code.
        click(R.id.xlkzXyBtn);
        waitUntil("keypad again", 5000, () -> find(R.id.sjfcm_btn_0) != null);
    }

    @Test
    public void chargeMode2PayAfter() throws Exception {
        tapStart("2", "DWSJ");
        // Mode 2 shows payment order SP1 as a QR code and sends no startDrill until the order is
        // paid.
        assertEquals(base() + "/pay/qr/SP1", qr(R.id.hffzd_ewm));
        assertEquals("￥60.00", String.valueOf(((TextView) find(R.id.hffzd_ljyfje)).getText()));
        assertNull(standIns.backend.lastRequest("startDrill"));
        // Marks 572001's bill paid. The pad notices on its own and switches the popup to the paid
        // view.
        standIns.backend.markPaid("572001");
        waitUntil("paid seen", 15000, () -> find(R.id.hffzd_zgc_ewm) != null);
        waitSpoken("微信支付成功");
        click(R.id.hffzd_btn_ywczf);
        // The paid button closes the QR popup, after which a new tap starts training.
        assertNull(find(R.id.hffzd_ewm));
        click(R.id.xlkzXyBtn);
        waitRequest("startDrill");
        waitToast("开始训练请求发送成功");
    }

    @Test
    public void chargeMode2OnSitePaymentEndsBillPolling() throws Exception {
        tapStart("2", "DWSJ");
        assertEquals(base() + "/pay/qr/SP1", qr(R.id.hffzd_ewm));
        // On-site payment starts training at once. The later paid mark must go unannounced through
        // 7000 ms of app time, which shows the pad stopped checking the bill.
        click(R.id.hffzd_btn_xczf);
        waitRequest("startDrill");
        standIns.backend.markPaid("572001");
        runFor(7000);
        assertFalse(SpeechSynthesizer.SPOKEN.contains("微信支付成功"));
    }

    @Test
    public void chargeMode4Packages() throws Exception {
        standIns.backend.setVehicle("572001", "sfsf", "4");
        open("572001", "DWSJ");
        click(R.id.yfftcBtn);
        // Id 200 is the first package entry in the list.
        click(200);
        click(R.id.payment);
        assertEquals(base() + "/pay/qr/SP1", qr(R.id.hffzd_ewm));
        assertEquals("十次训练", String.valueOf(((TextView) find(R.id.hffzd_tcmc)).getText()));
        assertEquals("TC2001", standIns.backend.lastRequest("subWxGoodOrder").get("tcid"));
        NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Marking the active network disconnected makes the next status check report that there is
        // no network. Reconnecting lets it see SP1 paid.
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        waitSpoken("获取预付费扫码支付状态失败，当前无网络服务");
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
        standIns.backend.markPaid("SP1");
        waitSpoken("套餐购买成功");
        waitUntil("popup closed", 5000, () -> find(R.id.hffzd_ewm) == null);
        // After the purchase, a start first checks the account, opens a second order SP2, and only
        // sends startDrill once SP2 is paid.
        choosePlan(0);
        position("4");
        find(R.id.xlkzXyBtn).performClick();
        waitRequest("getAccountInformation");
        assertEquals(base() + "/pay/qr/SP2", qr(R.id.hffzd_ewm));
        assertNull(standIns.backend.lastRequest("startDrill"));
        standIns.backend.markPaid("SP2");
        waitRequest("startDrill");
    }

    @Test
    public void chargeMode5ScanToStart() throws Exception {
        tapStart("5", "DWSJ");
        // Mode 5 shows a scan QR for the vehicle. A scan by user id starts training with that id
        // as yhwxdh and closes the QR.
        assertEquals(base() + "/scan/572001", qr(R.id.scan_code_ewm));
        assertNull(standIns.backend.lastRequest("startDrill"));
        standIns.backend.markScanned("572001", "oStudent1");
        waitRequest("startDrill");
        assertEquals("oStudent1", standIns.backend.lastRequest("startDrill").get("yhwxdh"));
        waitUntil("QR closed", 5000, () -> find(R.id.scan_code_ewm) == null);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void startIsRefusedWithoutPlanOrFixedRtkAndTheKeyNeedsZsjl() throws Exception {
        open("572001", "DWSJ");
        position("4");
        // With no plan chosen, the toast carries an SLT code that the spoken line leaves out.
        click(R.id.xlkzXyBtn);
        waitToast("[SLT-61028]发车失败,请选择训练方案");
        waitSpoken("发车失败,请选择训练方案");
        click(R.id.xlfaBtn);
        // Tapping rgcf_btn in the plan list leaves a plan chosen, since the final request carries
        // FA2001 or FA2002.
        click(R.id.rgcf_btn);
        // RTK "1" is refused as not a fixed solution.
        position("1");
        click(R.id.xlkzXyBtn);
        waitToast("[SLT-61028]发车失败，当前RTK不是固定解");
        waitSpoken("发车失败，当前RTK不是固定解");
        position("4");
        // Without zsjl, a start key press sends nothing within 1500 ms, while the tap that follows
        // does start training.
        standIns.publish("DWSJ_" + code, dwsj("4", "1"));
        runFor(1500);
        assertNull(standIns.backend.lastRequest("startDrill"));
        click(R.id.xlkzXyBtn);
        waitRequest("startDrill");
        assertTrue(Arrays.asList("FA2001", "FA2002").contains(standIns.backend.lastRequest("startDrill").get("xlfadh")));
    }

    @Test
    public void judgingVoiceFollowsVoiceModeAndTermination() throws Exception {
        open("572001", "KFXX");
        click(R.id.yymsBtn);
        // gjjxtp saves mode "3".
        click(R.id.gjjxtp);
        waitSpoken("已选择难点教学模式");
        SpeechSynthesizer.SPOKEN.clear();
        judge("1");
        judge("4", "kfdm", "40301", "kfz", "10", "kfppzy", "{\"score\":\"90\"}");
        waitUntil("deduction row", 5000, () -> ((TableLayout) pad.findViewById(R.id.kfnrId)).getChildCount() == 1);
        assertEquals("方向控制不稳，扣10分", lastCell(R.id.kfnrId, 2));
        // jslb "1" ends the exam as terminated.
        judge("6", "jslb", "1");
        waitSpoken("考试已被终止");
        // In mode 3 the deduction reaches the table but is not spoken.
        assertEquals(Arrays.asList("科目二开始考试", "考试已被终止"), SpeechSynthesizer.SPOKEN);
        List<ShadowMediaPlayer> warnings = new CopyOnWriteArrayList<>();
        // Gives every new MediaPlayer a 1000 ms source with no preparation delay, so warning
        // sounds can play through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> warnings.add(shadow));
        // In mode 2, each deduction plays a warning sound. END means the player was released after
        // playing.
        SPUtil.putString(app, "teachingVoiceStatus", "2");
        judge("4", "kfdm", "40301", "kfz", "10", "kfppzy", "{\"score\":\"80\"}");
        judge("4", "kfdm", "40301", "kfz", "10", "kfppzy", "{\"score\":\"70\"}");
        waitUntil("warning sounds played and released", 5000, () -> warnings.size() == 2
                && warnings.stream().allMatch(w -> w.getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void manualItemsNeedPlanAndWaitForTheRunningItem() throws Exception {
        open("572002", "KFXX");
        click(R.id.show_atri);
        // The manual panel refuses to open until a plan is chosen.
        waitToast("人工触发项目失败,请选择训练方案！");
        choosePlan(0);
        click(R.id.show_atri);
        // While item 40100 runs, its name is kept in dqxmmc, and a manual request is refused
        // without a backend call.
        judge("0", "xmdm", "40100");
        waitUntil("item running", 5000, () -> "上车准备".equals(SPUtil.getString(app, "dqxmmc", "")));
        click(R.id.atri_btn_zxxs);
        waitSpoken("请求失败，当前项目[上车准备]进行中，请稍后尝试");
        assertNull(standIns.backend.lastRequest("manuallyTriggeredProject"));
        judge("5", "xmdm", "40100");
        waitUntil("item ended", 5000, () -> SPUtil.getString(app, "dqxmmc", "x").isEmpty());
        // Once dqxmmc is empty, the request goes through and atri_zxxs_zt is set.
        click(R.id.atri_btn_zxxs);
        waitUntil("triggered", 5000, () -> "true".equals(SPUtil.getString(app, "atri_zxxs_zt", "")));
        // Ending item 40300 clears atri_zxxs_zt, and the next manual item, hc, is then sent as
        // 41300_RG.
        judge("5", "xmdm", "40300");
        waitUntil("manual item released", 5000, () -> SPUtil.getString(app, "atri_zxxs_zt", "x").isEmpty());
        click(R.id.atri_btn_hc);
        waitUntil("next item sent", 5000, () -> "41300_RG".equals(standIns.backend.lastRequest("manuallyTriggeredProject").get("rgcfxm")));
    }

    @Test
    public void packageAccountCountsRunsOrHoursByChargeUnit() throws Exception {
        // jfms "2" makes the account count the second credit value. Five of the first kind still
        // lead to the payment QR, while two of the second let the start through.
        standIns.backend.setVehicle("572001", "jfms", "2");
        standIns.backend.addCredit("TB_KM2_A", 5, 0);
        tapStart("4", "DWSJ");
        assertEquals(base() + "/pay/qr/SP1", qr(R.id.hffzd_ewm));
        assertEquals("TB_KM2_A", standIns.backend.lastRequest("getAccountInformation").get("xlcdddh"));
        assertNull(standIns.backend.lastRequest("startDrill"));
        standIns.backend.addCredit("TB_KM2_A", 0, 2);
        click(R.id.xlkzXyBtn);
        waitRequest("startDrill");
    }
}
