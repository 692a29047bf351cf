/*
 * Tests the pad's MQTT-driven voice, teaching and remote-control features. Teaching messages
 * choose between playing a library mp3, speaking text, or showing a video with a caption. Control
 * commands, published from a separate MqttClient, address pads, set the wallpaper, rebind,
 * download files and restart the app. The speech recognizer routes sentences it hears to plans,
 * settings or the backend. Every test opens MainiCoachPad through startBound, whose create
 * listener collects each MediaPlayer so playing can tell which file has started; restarts are
 * checked through EXITS and the services started.
 */
package tech.talbenor.talbenor4pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechSynthesizer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tech.talbenor.AppTest;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.modules.mqtt.MonitorControl;
import tech.talbenor.modules.mqtt.MqttUtils;

public class VoiceTest extends AppTest {

    /**
     * Filled by the create listener set in startBound and scanned by playing. Tests clear it
     * before a replay, so only new players count.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Signs in, binds the pad to the device as the app does and opens the main screen. */
    private MainiCoachPad startBound(String code) throws Exception {
        saveLogin();
        saveBinding(code);
        // Registered before launch, so players created while the screen starts are also caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainiCoachPad pad = launch(MainiCoachPad.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainiCoachPad.class)).get();
        // The plate text containing 粤B marks that the binding has loaded.
        waitUntil("plate shown", 10000, () -> text(pad, R.id.mainhphm).contains("粤B"));
        return pad;
    }

    private static String text(MainiCoachPad pad, int id) {
        return String.valueOf(((TextView) pad.findViewById(id)).getText());
    }

    /** Waits until the app has connected to the topic's broker and subscribed (MqttUtils subscribes as it connects). */
    private static void waitSubscribed(MainiCoachPad pad, String topic, long timeoutMs) throws Exception {
        // The bracketed topic matches the tag the log line carries.
        waitUntil(topic + " connected", timeoutMs, () -> text(pad, R.id.zdxxView).contains("[" + topic + "]MQTT服务连接成功"));
    }

    /** A file the media player can play (a placeholder, registered with the shadow). */
    private static String playable(String path) throws Exception {
        // Creates an empty file so existence checks pass. It also registers a 1000 ms duration
        // with no preparation delay, so the shadow player can prepare and finish it.
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    private boolean playing(String path) {
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // Only STARTED counts, so a finished or released player for the same path does not.
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(path).equals(shadow.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    private static Bundle heard(String sentence) {
        Bundle results = new Bundle();
        ArrayList<String> texts = new ArrayList<>();
        texts.add(sentence);
        // Recognition results carry their candidates under RESULTS_RECOGNITION; here there is a
        // single candidate, the sentence heard.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
        return results;
    }

    private static final String TEACHING = "TEACHING_MSG_572001";

    private MainiCoachPad startTeaching(String voiceMode) throws Exception {
        // Saved before launch, so the mode applies from the first message.
        SPUtil.putString(app, "teachingVoiceStatus", voiceMode);
        MainiCoachPad pad = startBound("572001");
        waitSubscribed(pad, "TEACHING_MSG", 40000);
        return pad;
    }

    private static String lesson(String yynr, String jxjb) {
        // yyldms is fixed at "1" for text lessons, whereas the mp3 messages in these tests use
        // "2".
        return "{\"yynr\":\"" + yynr + "\",\"yyldms\":\"1\",\"jxjb\":\"" + jxjb + "\"}";
    }

    private static void waitSpoken(String text) throws Exception {
        // Spoken teaching text is recorded with 。。 appended, so the check appends it too.
        waitUntil("spoken: " + text, 10000, () -> SpeechSynthesizer.SPOKEN.contains(text + "。。"));
    }

    @Test
    public void teachingMp3PlaysFromVoiceLibraryElseItsTextIsSpoken() throws Exception {
        String yyk = app.getFilesDir().getPath() + "/TB_KM2_A/ttsvoice/";
        SPUtil.putString(app, "yykSavePath", yyk);
        // Only jx01.mp3 exists in the library.
        String mp3 = playable(yyk + "jx01.mp3");
        startTeaching("0");
        // jx02.mp3 is missing, so its yynr is spoken instead. jx01 plays, and its text is not
        // spoken.
        standIns.publish(TEACHING, "{\"wjmc\":\"jx02.mp3\",\"yynr\":\"语音库中没有这条\",\"yyldms\":\"2\",\"jxjb\":\"1\"}");
        standIns.publish(TEACHING, "{\"wjmc\":\"jx01.mp3\",\"yynr\":\"请减速慢行\",\"yyldms\":\"2\",\"jxjb\":\"1\"}");
        waitUntil("mp3 playing", 10000, () -> playing(mp3));
        waitSpoken("语音库中没有这条");
        assertFalse(SpeechSynthesizer.SPOKEN.contains("请减速慢行。。"));
    }

    @Test
    public void teachingTextIsSpokenAsTheVoiceModeAllows() throws Exception {
        startTeaching("0");
        standIns.publish(TEACHING, lesson("起步前请系好安全带", "2"));
        waitSpoken("起步前请系好安全带");
        // In mode 2, a level-2 lesson, a ppjg message and a yylb message all stay silent, while a
        // level-1 lesson is spoken.
        SPUtil.putString(app, "teachingVoiceStatus", "2");
        standIns.publish(TEACHING, lesson("高级内容一", "2"));
        standIns.publish(TEACHING, "{\"ppjg\":true,\"yynr\":\"匹配结果\",\"yyldms\":\"1\",\"jxjb\":\"1\"}");
        standIns.publish(TEACHING, "{\"yylb\":\"1\",\"yynr\":\"类别一\",\"yyldms\":\"1\",\"jxjb\":\"1\"}");
        standIns.publish(TEACHING, lesson("初级内容一", "1"));
        waitSpoken("初级内容一");
        // Mode 3 is the reverse: level 1 is silent and level 2 is spoken.
        SPUtil.putString(app, "teachingVoiceStatus", "3");
        standIns.publish(TEACHING, lesson("初级内容二", "1"));
        standIns.publish(TEACHING, lesson("高级内容二", "2"));
        waitSpoken("高级内容二");
        // Mode 1 mutes teaching text. 2000 ms gives the message time to arrive before checking
        // that nothing was spoken.
        SPUtil.putString(app, "teachingVoiceStatus", "1");
        standIns.publish(TEACHING, lesson("关闭时的内容", "1"));
        runFor(2000);
        for (String muted : new String[] {"高级内容一", "匹配结果", "类别一", "初级内容二", "关闭时的内容"}) {
            assertFalse(muted, SpeechSynthesizer.SPOKEN.contains(muted + "。。"));
        }
    }

    @Test
    public void teachingVideoPlaysWithCaptionAndReplays() throws Exception {
        MainiCoachPad pad = startTeaching("0");
        // Videos are looked up under tvideo in the app's root dir.
        String video = playable(MyUtils.getRootDir(pad) + "/tvideo/dcrk.mp4");
        standIns.publish(TEACHING, "{\"yynr\":\"倒车入库要点\",\"yyldms\":\"1\",\"jxjb\":\"1\",\"sfqyjxsp\":\"1\","
                + "\"jxspwjm\":\"dcrk.mp4\",\"jxwznr\":\"看准后视镜再打方向\"}");
        waitUntil("video playing", 10000, () -> playing(video));
        View replay = pad.findViewById(R.id.video_replay);
        waitUntil("caption shown", 5000, () -> pad.jxyynr_layout.getVisibility() == View.VISIBLE);
        assertEquals("看准后视镜再打方向", String.valueOf(pad.jxyynr_textView.getText()));
        assertEquals(View.VISIBLE, pad.findViewById(R.id.video1).getVisibility());
        assertEquals(View.GONE, replay.getVisibility());
        waitSpoken("倒车入库要点");

        // Moving the main looper past the 1000 ms duration lets the player complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitUntil("video ended", 5000, () -> replay.getVisibility() == View.VISIBLE && pad.jxyynr_layout.getVisibility() == View.GONE);
        // Cleared so that playing only sees the player created by the replay.
        players.clear();
        replay.performClick();
        waitUntil("video replayed", 5000, () -> playing(video));
        assertEquals(View.GONE, replay.getVisibility());

        String unreadable = playable(MyUtils.getRootDir(pad) + "/tvideo/bad.mp4");
        // Setting this source throws IOException. The pad then treats the video as ended at once:
        // the caption text is set but hidden, and replay shows.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("unreadable"));
        standIns.publish(TEACHING, "{\"yynr\":\"坏视频\",\"yyldms\":\"1\",\"jxjb\":\"1\",\"sfqyjxsp\":\"1\","
                + "\"jxspwjm\":\"bad.mp4\",\"jxwznr\":\"无法播放\"}");
        waitUntil("unplayable video ended at once", 5000, () -> "无法播放".contentEquals(pad.jxyynr_textView.getText())
                && pad.jxyynr_layout.getVisibility() == View.GONE && replay.getVisibility() == View.VISIBLE);
        players.clear();
        // A failed video does not block the next one.
        standIns.publish(TEACHING, "{\"yynr\":\"再来\",\"yyldms\":\"1\",\"jxjb\":\"1\",\"sfqyjxsp\":\"1\",\"jxspwjm\":\"dcrk.mp4\"}");
        waitUntil("next video plays", 5000, () -> playing(video));
    }

    private MainiCoachPad startControlled() throws Exception {
        MainiCoachPad pad = startBound("572001");
        // KZFW is the connection that control commands arrive on.
        waitSubscribed(pad, "KZFW", 40000);
        return pad;
    }

    /**
     * Publishes a control command once (QoS 0): the app acknowledges a message only when its handler returns, and
     * the broker stand-in resends a QoS 1 message unacknowledged for a few seconds, which would run a command
     * again after the test (its restart and cache clearing included).
     */
    private void command(String fslx, String sbbms, String zllx, String xxnr) throws Exception {
        // A fresh client id on every call keeps it from taking over another session, which would
        // drop that client, as the reconnect test relies on.
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + standIns.mqttPort, "server-" + System.nanoTime(), new MemoryPersistence());
        server.connect();
        // fslx "1" reaches every pad with sbbms null, while fslx "2" reaches only the
        // comma-separated codes listed in sbbms. zllx picks the command.
        server.publish("MQ_SERVICE_CONTROL", new JSONObject().fluentPut("fslx", fslx).fluentPut("sbbms", sbbms)
                .fluentPut("zllx", zllx).fluentPut("xxnr", xxnr).toJSONString().getBytes(StandardCharsets.UTF_8), 0, false);
        server.disconnect();
        server.close();
    }

    @Test
    public void messageCommandReachesOnlyAddressedPads() throws Exception {
        startControlled();
        // Sent in turn: one for another pad only, one listing this pad among others, and one
        // broadcast.
        command("2", "572002", "1", "别的车的消息");
        command("2", "572002,572001", "1", "本车请回场");
        command("1", null, "1", "全体车辆注意");
        waitUntil("message shown", 10000, () -> ShadowToast.showedToast("全体车辆注意"));
        waitUntil("message spoken", 5000, () -> SpeechSynthesizer.SPOKEN.contains("全体车辆注意"));
        assertTrue(SpeechSynthesizer.SPOKEN.contains("本车请回场"));
        assertFalse(SpeechSynthesizer.SPOKEN.contains("别的车的消息"));
    }

    @Test
    public void commandsStillArriveAfterTheControlConnectionIsLostAndRemade() throws Exception {
        MainiCoachPad pad = startControlled();
        // The app's client sits in private fields. get(null) reads MonitorControl's static
        // mqttUtils, then its client, to copy the client id.
        Field utils = MonitorControl.class.getDeclaredField("mqttUtils");
        Field client = MqttUtils.class.getDeclaredField("client");
        utils.setAccessible(true);
        client.setAccessible(true);
        // a client with the app's id takes its session over, so the broker drops the app's connection
        MqttClient taker = new MqttClient("tcp://127.0.0.1:" + standIns.mqttPort,
                ((MqttClient) client.get(utils.get(null))).getClientId(), new MemoryPersistence());
        taker.connect();
        waitUntil("connection lost", 5000, () -> text(pad, R.id.zdxxView).contains("[KZFW]服务监听连接断开"));
        // The taker leaves, and 8000 ms gives the app time to reconnect and subscribe again before
        // the next command.
        taker.disconnect();
        taker.close();
        runFor(8000);
        command("1", null, "1", "重连后请回场");
        waitUntil("message after reconnect", 10000, () -> SpeechSynthesizer.SPOKEN.contains("重连后请回场"));
    }

    @Test
    public void apkCommandDownloadsAndOpensInstaller() throws Exception {
        serveDownloads();
        MainiCoachPad pad = startControlled();
        command("2", "572001", "9", "http://127.0.0.1:" + standIns.httpPort + "/files/app.apk");
        // Opening the installer finishes the main screen, which is what this wait watches.
        waitUntil("installer opened", 20000, () -> pad.isFinishing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is shared through the app's FileProvider under the apk path, with read
        // permission granted to the receiving app.
        assertEquals("content://tech.talbenor.talbenor4pad.fileprovider/apk/app.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // An equal length to stubs/files/app.apk shows the whole file was saved under files/APK.
        assertEquals(new File("stubs/files/app.apk").length(), new File(app.getFilesDir(), "APK/app.apk").length());
    }

    /** Keeps the wallpaper set: Robolectric 4.18.1's own shadow names an SDK 36 class (WallpaperDescription) and fails to load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static so the test can read what the app set. It is reset at the start of its test
         * because statics outlive each test.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void wallpaperCommandSetsTheImageFromItsUrl() throws Exception {
        WallpaperShadow.wallpaper = null;
        startControlled();
        command("1", null, "7", "http://127.0.0.1:" + standIns.httpPort + "/files/wallpaper.png");
        waitUntil("wallpaper set", 20000, () -> WallpaperShadow.wallpaper != null);
        // Compared by size only, using a bitmap decoded from the same file the server sent.
        Bitmap expected = BitmapFactory.decodeFile("stubs/files/wallpaper.png");
        assertEquals(expected.getWidth(), WallpaperShadow.wallpaper.getWidth());
        assertEquals(expected.getHeight(), WallpaperShadow.wallpaper.getHeight());
    }

    @Test
    public void rebindCommandRefreshesTheBinding() throws Exception {
        startControlled();
        // The backend's plate is changed first, so a refreshed binding has to show the new plate.
        standIns.backend.setVehicle("572001", "hphm", "粤B1009学");
        command("2", "572001", "8", null);
        waitUntil("rebound", 10000, () -> SpeechSynthesizer.SPOKEN.contains("车载终端设备识别码[粤B1009学]绑定成功"));
        assertEquals("572001", standIns.backend.lastRequest("sendDeviceCode").get("sbsbm"));
        // bindDecive stores the binding as JSON that includes hphm.
        assertEquals("粤B1009学", JSONObject.parseObject(SPUtil.getString(app, "bindDecive", "")).getString("hphm"));
        String xlcs = SPUtil.getString(app, "xlcs", "");
        assertTrue(xlcs, xlcs.contains("二号场地") && xlcs.contains("一号场地"));
    }

    /** Waits until the app has started killSelfService and tried to end its process; returns the service's intent. */
    private Intent waitForRestart(long timeoutMs) throws Exception {
        List<Intent> started = new ArrayList<>();
        waitUntil("restart", timeoutMs, () -> {
            // Each poll drains every started service and keeps the killSelfService intents,
            // stopping once something has tried to exit. The first intent must name this package
            // and carry Delayed 10.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (killSelfService.class.getName().equals(next.getComponent().getClassName())) {
                    started.add(next);
                }
            }
            return !EXITS.isEmpty();
        });
        assertFalse(started.isEmpty());
        assertEquals(app.getPackageName(), started.get(0).getStringExtra("PackageName"));
        assertEquals(10, started.get(0).getLongExtra("Delayed", 0));
        return started.get(0);
    }

    @Test
    public void restartCommandRelaunchesTheAppThroughKillSelfService() throws Exception {
        startControlled();
        command("1", null, "2", null);
        waitUntil("restart announced", 10000, () -> ShadowToast.showedToast("10秒后系统将自动重启，请耐心等待"));
        Intent restart = waitForRestart(20000);
        // The process was asked to exit with status 0.
        assertEquals(Integer.valueOf(0), EXITS.get(0));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the service starts counts
        }
        // The service is run by hand with the captured intent.
        Robolectric.buildService(killSelfService.class, restart).create().startCommand(0, 1);
        // Nothing launches within 9 s, and the launch is there after 11 s, so the relaunch waits
        // for the 10 s Delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainiCoachPad.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void clearCacheCommandForgetsBindingAndFilesThenRestarts() throws Exception {
        startControlled();
        // A ground file under files must be deleted, and the stored binding cleared, before the
        // restart.
        File map = new File(app.getFilesDir(), "TB_KM2_A/ground.png");
        map.getParentFile().mkdirs();
        map.createNewFile();
        command("2", "572001", "3", null);
        waitForRestart(30000);
        assertEquals("", SPUtil.getString(app, "bindDecive", ""));
        assertFalse(map.exists());
    }

    /** Sends a command that downloads and then restarts, and waits until the app restarts. */
    private void downloadCommand(String zllx) throws Exception {
        serveDownloads();
        startControlled();
        command("2", "572001", zllx, null);
        // Waits long for the download and exit, then checks the restart with a short timeout
        // because EXITS is already filled.
        waitUntil("download done and app restarting", 40000, () -> !EXITS.isEmpty());
        waitForRestart(1000);
    }

    @Test
    public void mapCommandDownloadsTheMapThenRestarts() throws Exception {
        downloadCommand("4");
        File map = new File(app.getFilesDir(), "TB_KM2_A/ground.png");
        assertEquals(new File("stubs/files/ground.png").length(), map.length());
        assertEquals(map.getPath(), SPUtil.getString(app, "savePath", ""));
        // The key ending in the ground code TB_KM2_A records the downloaded map version "1".
        assertEquals("1", SPUtil.getString(app, "KCDTBBH_TB_KM2_A", ""));
    }

    @Test
    public void voiceLibraryCommandDownloadsAndUnpacksItThenRestarts() throws Exception {
        downloadCommand("5");
        String yyk = app.getFilesDir().getPath() + "/TB_KM2_A/ttsvoice/";
        assertEquals(yyk, SPUtil.getString(app, "yykSavePath", ""));
        assertTrue(new File(yyk + "ksks.mp3").isFile());
        // The voice library version is stored the same way, keyed by the ground code.
        assertEquals("1", SPUtil.getString(app, "YYKBBH_TB_KM2_A", ""));
    }

    /** Opens the main screen with the voice assistant switched on, as a device's stored setting would have it. */
    private MainiCoachPad startAssistant() throws Exception {
        // yyjhzt "1" switches the assistant on. xlcs lists two grounds in this order, and the
        // settings intent carries the index of the one named, 0 for 二号场地.
        SPUtil.putString(app, "yyjhzt", "1");
        SPUtil.putString(app, "xlcs", "[{\"xlcdddh\":\"TB_KM2_B\",\"jxjc\":\"二号场地\"},{\"xlcdddh\":\"TB_KM2_A\",\"jxjc\":\"一号场地\"}]");
        MainiCoachPad pad = startBound("572001");
        waitUntil("recognizer listening", 10000, () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        return pad;
    }

    private static ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** The assistant left the main screen for the settings page, which binds the code or switches to the ground given. */
    private Intent assertOpenedSettings(MainiCoachPad pad, int jxjc) {
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(SetingActivity.class.getName(), set.getComponent().getClassName());
        // The extra holds the ground index or the spoken device code; -1 means the extra is
        // absent.
        assertEquals(jxjc, set.getIntExtra("AIUI_VOICE_JXJC", -1));
        assertTrue(pad.isFinishing());
        return set;
    }

    @Test
    public void voiceAssistantListensAndRoutesSentences() throws Exception {
        String yyk = app.getFilesDir().getPath() + "/TB_KM2_A/ttsvoice/";
        SPUtil.putString(app, "yykSavePath", yyk);
        // Any of these replies may be chosen, so all are made playable and the check accepts any
        // of them.
        String[] replies = {Conts.XK_HX_HD_EN, Conts.XK_HX_HD_EN2, Conts.XK_HX_HD_WOZAI, Conts.XK_HX_HD_WOZAITING, Conts.XK_HX_HD_XIAOKUZAINE};
        for (String reply : replies) {
            playable(yyk + reply);
        }
        MainiCoachPad pad = startAssistant();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer().getLastRecognizerIntent().getAction());

        // Ready-for-speech shows the voice layout and plays one wake reply.
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertEquals(View.VISIBLE, pad.voice_layout.getVisibility());
        boolean replied = false;
        for (String reply : replies) {
            replied |= playing(yyk + reply);
        }
        assertTrue(replied);

        recognizer().triggerOnEndOfSpeech();
        // A plan name in the sentence chooses that plan, FA2002 here.
        recognizer().triggerOnResults(heard("切换到倒车入库专练"));
        assertEquals("切换到倒车入库专练", text(pad, R.id.voice_listen_text));
        waitUntil("plan chosen", 5000, () -> SpeechSynthesizer.SPOKEN.contains("「倒车入库专练」绑定成功"));
        assertEquals("FA2002", SPUtil.getString(app, "dqxlfadh", ""));

        // A sentence that matches no command goes to subAiuiCont, together with the device code.
        recognizer().triggerOnResults(heard("今天天气怎么样"));
        waitUntil("sentence sent to the server", 5000, () -> standIns.backend.lastRequest("subAiuiCont") != null);
        assertEquals("今天天气怎么样", standIns.backend.lastRequest("subAiuiCont").get("aiuicont"));
        assertEquals("572001", standIns.backend.lastRequest("subAiuiCont").get("czzdsbsbm"));

        // Naming a ground opens settings with its index. Settings then switches to it and returns
        // to the main screen.
        recognizer().triggerOnResults(heard("切换到二号场地"));
        serveDownloads();
        launch(SetingActivity.class, assertOpenedSettings(pad, 0));
        waitUntil("switch announced", 10000, () -> SpeechSynthesizer.SPOKEN.contains("已成功切换 「二号场地」"));
        assertEquals("TB_KM2_B", standIns.backend.lastRequest("switchTestRoom").get("xlcdddh"));
        waitUntil("switch toast", 5000, () -> "科目训练场地[二号场地]切换成功".equals(latestToast()));
        waitForStart(MainiCoachPad.class, 30000);
    }

    @Test
    public void spokenDeviceCodeOpensSettingsToBindIt() throws Exception {
        MainiCoachPad pad = startAssistant();
        // 编号123456 is not taken as a device code and the screen stays open, whereas 绑定572002 opens
        // settings with that code.
        recognizer().triggerOnResults(heard("编号123456"));
        waitUntil("not a device code: sent to the server", 5000, () -> standIns.backend.lastRequest("subAiuiCont") != null);
        assertEquals("编号123456", standIns.backend.lastRequest("subAiuiCont").get("aiuicont"));
        assertFalse(pad.isFinishing());

        recognizer().triggerOnResults(heard("绑定572002"));
        assertOpenedSettings(pad, 572002);
    }
}
