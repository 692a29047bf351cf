/*
 * Drives MainiCoachPad under Robolectric with native graphics, using AppTest helpers for a saved
 * login and binding, standIns.backend for HTTP replies and standIns.publish for broker messages.
 * trapCrashes resets static flags that survive between tests and routes uncaught errors into
 * passedOn; closeMainScreen destroys the activity through the controller field and restores the
 * handler and properties. start and startBound launch and wait for initApp, the welcome toast and,
 * for startBound, the DWSJ subscription; send tags each published line with a fresh X so a wait
 * can prove it was handled. recordSounds maps asset offsets to file names so played can name the
 * sounds, and must run before the screen makes any player.
 */
package tech.talbenor.talbenor4pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tech.talbenor.AppTest;
import tech.talbenor.farmework.logutils.CrashSaver;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.modules.console.PrintConsole;
import tech.talbenor.modules.customview.CustomeToast;
import tech.talbenor.modules.main.MainInfo;
import tech.talbenor.modules.user.UserLoginStatus;
import tech.talbenor.modules.xlkz.utils.BrakeService;
import tech.talbenor.stub.StartApp;

/**
 * The main screen: a test for each of its features first, then rules, branches and error paths.
 * The car terminal's DWSJ lines are published by the test through the stand-ins' broker.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {

    /**
     * CODE is the car terminal code used for the binding; every per-car topic name ends in it.
     */
    private static final String CODE = "572001";
    private static final String DWSJ = "DWSJ_" + CODE;

    private ActivityController<MainiCoachPad> controller;
    private MainiCoachPad pad;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Uncaught errors that reach the handler installed in trapCrashes; a copy-on-write list
     * because they arrive on worker threads.
     */
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    /**
     * Maps the data source of each mp3 asset to its file name, filled by recordSounds and read by
     * played.
     */
    private final Map<DataSource, String> assets = new HashMap<>();
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Counter for send, so each sent line gets a distinct X coordinate.
     */
    private int sent = 0;

    @Before
    public void trapCrashes() {
        // These statics keep their values between tests in the same process, so each test starts
        // from the same flags, console limit and empty caches.
        MainiCoachPad.YCSC_FLAG = false;
        BrakeService.ALARM_INFORMATION_FLAG = true;
        PrintConsole.MAX_LINE = 500;
        SysCache.userCacheJson = SysCache.bindDeviceJson = SysCache.initAppJson = null;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved first so closeMainScreen can put it back; crash relies on
        // errors landing in passedOn.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        // Clears the static crashSaver so a crash saver from an earlier test is not reused.
        CrashSaver.crashSaver = null;
    }

    @After
    public void closeMainScreen() {
        if (controller != null) {
            try {
                // A failure while destroying is printed, not thrown, so the handler and properties
                // below are still restored.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Drops the data sources and descriptor transform that recordSounds registers, so the next
        // test's players are not matched against them.
        DataSource.reset();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // Without this the next crash test would try to mail instead of writing the log folder.
        System.clearProperty("mail.smtp.host");
    }

    // ---- helpers ----

    /** Launches the main screen as the launcher does and waits for its initApp call. */
    private MainiCoachPad start() throws Exception {
        controller = launch(MainiCoachPad.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainiCoachPad.class));
        pad = controller.get();
        // initApp is the request whose reply sets up the binding and listeners; the welcome toast
        // marks that start-up has finished.
        waitUntil("initApp", 5000, () -> standIns.backend.lastRequest("initApp") != null);
        waitUntil("welcome toast", 5000, () -> toasts().contains("登录成功,欢迎使用小酷云驾考"));
        return pad;
    }

    /** Saved login and binding to car 572001, started, with the DWSJ topic subscribed. */
    private MainiCoachPad startBound() throws Exception {
        saveLogin();
        saveBinding(CODE);
        start();
        // The other per-car topics subscribe later, so only DWSJ is awaited here.
        waitUntil("DWSJ subscribed", 10000, () -> standIns.subscribedTopics().contains(DWSJ));
        // A short pause after the subscription is seen, before the test starts publishing lines.
        runFor(300);
        return pad;
    }

    private void publish(Dwsj line) {
        standIns.publish(DWSJ, line.toString());
    }

    /** Publishes the line at a new X and waits until the dashboard shows it (so the line was handled). */
    private void send(Dwsj line) throws Exception {
        // The first call publishes X 1101, the second 1102; because X changes each time, seeing it
        // in mainzbx proves this line, not an earlier one, was handled.
        String x = String.valueOf(1100 + ++sent);
        publish(line.at(x, "2050"));
        waitUntil("line " + x + " shown", 5000, () -> text(R.id.mainzbx).equals(x));
    }

    private String text(int id) {
        return ((TextView) pad.findViewById(id)).getText().toString();
    }

    private String console() {
        return text(R.id.zdxxView);
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Toasts are read from the application's shadow so every toast shown so far is returned,
        // in order, as its text.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(StartApp.toastText(toast));
        }
        return texts;
    }

    private int res(String type, String name) {
        // Looks a resource up by name; Android returns 0 when none is found, and the drawable
        // lookup in shows then fails.
        return pad.getResources().getIdentifier(name, type, pad.getPackageName());
    }

    /** Whether a view's background is the given drawable resource. */
    private boolean shows(View view, String drawable) {
        Drawable bg = view.getBackground();
        // Drawables loaded from the same resource share one ConstantState, so comparing them by
        // identity tells whether the background came from that resource.
        return bg != null && bg.getConstantState() == pad.getDrawable(res("drawable", drawable)).getConstantState();
    }

    /** The icons whose background is not "name" + suffix(field). */
    private List<String> iconsNotShowing(java.util.function.IntFunction<String> suffix) {
        List<String> wrong = new ArrayList<>();
        // ICONS holds space-separated "name:field" pairs; for "name:4" with suffix "03" the view
        // id main + name must show drawable name03.
        for (String icon : ICONS.split(" ")) {
            String name = icon.split(":")[0];
            String want = name + suffix.apply(Integer.parseInt(icon.split(":")[1]));
            if (!shows(pad.findViewById(res("id", "main" + name)), want)) {
                wrong.add(want);
            }
        }
        return wrong;
    }

    /** The text view (or button) under root that shows the text, or null. */
    private static TextView find(View root, String text) {
        // contentEquals compares the view's CharSequence with the wanted text; buttons are
        // TextViews, so they match too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Depth-first search that returns the first match and null when no view under root shows
        // the text.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog showingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; one that was dismissed yields null.
        return d != null && d.isShowing() ? d : null;
    }

    /** A login window "HH:mm-HH:mm" that does not hold the present time. */
    private static String windowWithoutNow() {
        // Before noon the window is 13:00-14:00 and from noon on it is 01:00-02:00, so at 09:30 or
        // at 15:10 the present time falls outside it.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "13:00-14:00" : "01:00-02:00";
    }

    /** Interrupts the thread that sleeps in UserLoginStatus.run, as if its wait had passed. */
    private static boolean wakeSessionCheck() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            // Only a thread whose top frame is sleep is a candidate; the inner loop then looks for
            // a UserLoginStatus frame anywhere in its stack.
            boolean sleeping = stack.length > 0 && "sleep".equals(stack[0].getMethodName());
            for (StackTraceElement frame : stack) {
                if (sleeping && frame.getClassName().equals(UserLoginStatus.class.getName())) {
                    t.getKey().interrupt();
                    return true;
                }
            }
        }
        // False while the thread is not yet asleep, so the waitUntil that calls this keeps
        // retrying.
        return false;
    }

    /**
     * Lets MediaPlayer play the asset mp3s (each registered as one second long) and keeps every player made.
     * A player's source is an asset's descriptor, so an asset is known by its offset in the resource package.
     */
    private void recordSounds() throws Exception {
        for (String asset : app.getAssets().list("")) {
            if (asset.endsWith(".mp3")) {
                // An asset descriptor's start offset identifies the asset inside the package, so
                // "asset@" + offset names one mp3.
                assets.put(DataSource.toDataSource("asset@" + app.getAssets().openFd(asset).getStartOffset()), asset);
            }
        }
        // Makes a player set from a file descriptor report the same "asset@" + offset source, so
        // assets.get finds the file name.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Each source reports one second of playback, so played sounds complete and their players
        // can be released.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The assets played so far, sorted. */
    private List<String> played() {
        List<String> names = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // A player counts as played once started, whether it is still playing, has completed
            // or has been released.
            if (EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED, ShadowMediaPlayer.State.END).contains(player.getState())) {
                names.add(assets.get(player.getDataSource()));
            }
        }
        // Sorting makes the list independent of the order in which sounds were played.
        names.sort(null);
        return names;
    }

    // ---- features ----

    @Test
    public void startWithSavedLoginShowsUserBindingCarouselAndListens() throws Exception {
        saveLogin();
        saveBinding(CODE);
        start();
        // Start-up must speak both the welcome and the signal-ok phrases, checked through
        // SpeechSynthesizer.SPOKEN.
        waitUntil("speech", 5000, () -> SpeechSynthesizer.SPOKEN.containsAll(Arrays.asList("欢迎使用小酷云驾考", "无线信号正常")));
        waitUntil("binding shown", 5000, () -> text(R.id.mainhphm).equals("粤B1001学"));
        assertEquals(PHONE, text(R.id.mainsjh));
        assertEquals(CODE, text(R.id.mainczzdsbsbm));
        assertEquals("一号场地", text(R.id.mainjxjc));
        assertEquals("科目二", text(R.id.mainkskm));
        // The banner's first child is its ViewPager; its first page's Glide tag records the
        // request model, which must be the backend's carousel1.png.
        ViewGroup pager = (ViewGroup) ((ViewGroup) pad.findViewById(R.id.banner)).getChildAt(0);
        waitUntil("carousel picture", 5000, () -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) pager).getAdapter().getCount());
        String request = String.valueOf(pager.getChildAt(0).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertTrue(request, request.contains("model=http://127.0.0.1:" + standIns.httpPort + "/files/carousel1.png"));
        List<String> topics = Arrays.asList(DWSJ, "HeartbeatMessage_" + CODE, "VEH_DEDU_" + CODE,
                "TRAIN_MSG_" + CODE, "TEACHING_MSG_" + CODE, "MQ_SERVICE_CONTROL");
        // The per-car topics and MQ_SERVICE_CONTROL subscribe some time after start, hence the
        // long wait.
        waitUntil("topics subscribed", 30000, () -> standIns.subscribedTopics().containsAll(topics));
        runFor(300);
        // The message's sbbms lists two codes including CODE, so this terminal must show and speak
        // its xxnr text.
        standIns.publish("MQ_SERVICE_CONTROL", "{\"fslx\":\"0\",\"sbbms\":\"572009," + CODE + "\",\"zllx\":\"1\",\"xxnr\":\"请到一号场地集合\"}");
        waitUntil("control message", 5000, () -> toasts().contains("请到一号场地集合")
                && SpeechSynthesizer.SPOKEN.contains("请到一号场地集合"));
    }

    @Test
    public void emptyInitAppReplyShowsInitFailure() throws Exception {
        saveLogin();
        saveBinding(CODE);
        int closed;
        // The port is taken and the socket closed again, so nothing listens there and the initApp
        // request cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("talbenor.server", "127.0.0.1:" + closed);
        controller = launch(MainiCoachPad.class, new Intent(app, MainiCoachPad.class));
        pad = controller.get();
        waitUntil("init failure", 5000, () -> toasts().contains("[SLT-61020]小酷云驾考app初始化失败，请重启应用"));
        // Extra time so any late start-up work would have shown up before the checks below.
        runFor(1000);
        // After init fails, MQTT must not be started from the cache, the plate stays "--" and
        // nothing welcomes the user.
        assertFalse(console().contains("[缓存中启动mqtt]"));
        assertEquals("--", text(R.id.mainhphm));
        assertFalse(SpeechSynthesizer.SPOKEN.contains("欢迎使用小酷云驾考"));
    }

    @Test
    public void runningClockTicksAndLoginWindowCheckStarts() throws Exception {
        saveLogin();
        saveBinding(CODE);
        start();
        TextView clock = pad.findViewById(R.id.main_yxsj);
        // The running time is shown as four two-digit parts; a last part of 02 to 09 means at
        // least two seconds have passed.
        waitUntil("clock past 2 s", 5000, () -> clock.getText().toString().trim().matches("00:00:00:0[2-9]"));
        waitUntil("timer started", 5000, () -> console().contains("定时器启动成功！"));
        // A binding without its own window saves the whole-day window 00:00-23:59.
        assertEquals("00:00-23:59", SPUtil.getString(app, "yxsjd", ""));
        // Ten and a half seconds lets the login window timer run at least once, and it must
        // neither warn nor exit.
        runFor(10500);
        assertFalse(SpeechSynthesizer.SPOKEN.contains("请在规定的时间内登录APP"));
        assertTrue(EXITS.isEmpty());
        assertFalse(pad.isFinishing());
    }

    @Test
    public void sessionTheServerNoLongerKnowsOpensLogin() throws Exception {
        saveLogin();
        start();
        // The token is forgotten only after start, so the next periodic verifyUserStatus check is
        // the one that finds it unknown.
        standIns.backend.forgetToken(SysCache.getUserCacheJson().getString("appToken"));
        waitUntil("session check", 10000, () -> standIns.backend.lastRequest("verifyUserStatus") != null);
        // The check thread sleeps after its request; interrupting it makes it act on the reply at
        // once.
        waitUntil("session check waits", 5000, MainScreenTest::wakeSessionCheck);
        waitForStart(LoginActivity.class, 5000);
        // The default "x" makes a removed key fail here, so loginCache must be stored as an empty
        // string.
        assertEquals("", SPUtil.getString(app, "loginCache", "x"));
        assertTrue(pad.isFinishing());
    }

    @Test
    public void dwsjLinesUpdateTheDashboard() throws Exception {
        startBound();
        // signal(7, "3") fills a signal field with 3, shown as the gear "3档"; the icons lambda
        // gives even fields "1" and odd fields "0".
        publish(new Dwsj().at("1080.5", "2067.25").heading("93.5").speed("12.5").rtk("4").sats("21", "19")
                .signal(7, "3").icons(f -> f % 2 == 0 ? "1" : "0"));
        waitUntil("first line shown", 5000, () -> text(R.id.mainzbx).equals("1080.5"));
        assertEquals("2067.25", text(R.id.mainzby));
        assertEquals("93.5", text(R.id.mainhxj));
        assertEquals("12.5 km/h", text(R.id.mainsd));
        // ew_sd shows the speed with two decimals, while mainsd keeps the text as sent plus "
        // km/h".
        assertEquals("12.50", text(R.id.ew_sd));
        assertEquals("3档", text(R.id.maindw));
        assertEquals("4-固定解", text(R.id.mainrtk));
        assertEquals("前：21  后：19", text(R.id.mainwxs));
        assertEquals("GPS+BDS", text(R.id.mainwxsj));
        // A field value "1" shows the icon drawable ending in 03 and "0" the one ending in 02.
        assertEquals(Arrays.asList(), iconsNotShowing(f -> f % 2 == 0 ? "03" : "02"));
        // Switching the icon values between the two lines swaps the green and red borders of
        // layout_sc and layout_lhq.
        assertTrue(shows(pad.layout_sc, "textview_border_green") && shows(pad.layout_lhq, "textview_border_red"));

        publish(new Dwsj().at("1081.0", "2068.0").heading("180.0").speed("0").rtk("5").sats("9", "8")
                .signal(7, "-1").icons(f -> f % 2 == 0 ? "0" : "1"));
        waitUntil("second line shown", 5000, () -> text(R.id.mainzbx).equals("1081.0"));
        assertEquals("180.0", text(R.id.mainhxj));
        assertEquals("0.00", text(R.id.ew_sd));
        // A field value of -1 is shown as "--档".
        assertEquals("--档", text(R.id.maindw));
        assertEquals("5-浮点解", text(R.id.mainrtk));
        assertEquals("前：9  后：8", text(R.id.mainwxs));
        assertEquals(Arrays.asList(), iconsNotShowing(f -> f % 2 == 0 ? "02" : "03"));
        assertTrue(shows(pad.layout_sc, "textview_border_red") && shows(pad.layout_lhq, "textview_border_green"));
        // The handled line also updates the shared MainInfo fields with its RTK kind and X.
        assertEquals("5", MainInfo.dqRTk);
        assertEquals("1081.0", MainInfo.dqzbX);
    }

    @Test
    public void mapShowsTheCarsPartOfTheDownloadedMap() throws Exception {
        File map = new File(app.getFilesDir(), "TB_KM2_A/ground.png");
        map.getParentFile().mkdirs();
        // The ground picture comes from the stubs folder under the basedir property, or the
        // working directory when it is unset.
        Files.copy(new File(System.getProperty("basedir", "."), "stubs/files/ground.png").toPath(), map.toPath());
        // savePath tells the screen where to read the map; here it points at a single picture
        // file.
        SPUtil.putString(app, "savePath", map.getPath());
        Bitmap ground = BitmapFactory.decodeFile(map.getPath());
        startBound();
        ImageView ew = pad.findViewById(R.id.ew_map);
        // begin (1000, 2000), end_x 1200 on an 800 px map: 4 px a unit. (1080, 2067.5) is pixel (320, 270),
        // so the 352x288 view shows the map from (144, 126).
        publish(new Dwsj().at("1080.0", "2067.5"));
        waitUntil("map shown", 5000, () -> ew.getDrawable() instanceof BitmapDrawable);
        Bitmap first = ((BitmapDrawable) ew.getDrawable()).getBitmap();
        assertEquals(352, first.getWidth());
        assertEquals(288, first.getHeight());
        // A pixel of known colour is checked on the map first, so the comparison below cannot pass
        // on two equal blanks.
        assertEquals(Color.WHITE, ground.getPixel(460, 260)); // the right square's left side
        // View pixel (316, 134) is map pixel (460, 260) shifted by the view's origin (144, 126).
        assertColor(ground.getPixel(460, 260), first.getPixel(460 - 144, 260 - 126));
        assertColor(ground.getPixel(144 + 70, 126 + 10), first.getPixel(70, 10));
        // (1030, 2075) is pixel (120, 300): the view starts at the map's left edge, from (0, 156).
        publish(new Dwsj().at("1030.0", "2075.0"));
        waitUntil("map moved", 5000, () -> ((BitmapDrawable) ew.getDrawable()).getBitmap() != first);
        Bitmap second = ((BitmapDrawable) ew.getDrawable()).getBitmap();
        assertColor(ground.getPixel(70, 156 + 10), second.getPixel(70, 10)); // the road on the left
        // The same view pixel must now differ, so the view really moved to the second position.
        assertNotEquals(first.getPixel(70, 10), second.getPixel(70, 10));
        // The car sits at x 120 of that view, not at its centre: its red dot is there and the centre shows the map.
        assertEquals(Color.RED, second.getPixel(120, 144));
        // The view centre (176, 144) shows map pixel (176, 300), since the view's left edge is at
        // map x 0.
        assertColor(ground.getPixel(176, 156 + 144), second.getPixel(176, 144));
    }

    @Test
    public void tiledMapReachesItsLastColumn() throws Exception {
        File tiles = new File(app.getFilesDir(), "TB_KM2_A/tiles");
        tiles.mkdirs();
        Bitmap ground = BitmapFactory.decodeFile(new File(System.getProperty("basedir", "."), "stubs/files/ground.png").getPath());
        // Each tile is named after its top-left corner, "x,y.png", and covers 400 by 600 pixels of
        // the 800 by 600 map.
        for (int x = 0; x < 800; x += 400) { // tiles "0,0" and "400,0", 400x600 each
            try (OutputStream out = Files.newOutputStream(new File(tiles, x + ",0.png").toPath())) {
                Bitmap.createBitmap(ground, x, 0, 400, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Pointing savePath at the folder makes the screen read tiles instead of one picture.
        SPUtil.putString(app, "savePath", tiles.getPath());
        startBound();
        ImageView ew = pad.findViewById(R.id.ew_map);
        // (1150, 2075) is pixel (600, 300) in the last column: the view shows the map from (424, 156), tile "400,0".
        publish(new Dwsj().at("1150.0", "2075.0"));
        waitUntil("map shown", 5000, () -> ew.getDrawable() instanceof BitmapDrawable);
        // View pixel (300, 100) is map pixel (424 + 300, 156 + 100) = (724, 256); the view spans
        // map x 424 to 776, so it lies wholly in tile "400,0".
        assertColor(ground.getPixel(724, 256), ((BitmapDrawable) ew.getDrawable()).getBitmap().getPixel(300, 100)); // the right road
    }

    @Test
    public void brakeStateChangesShowToastAndPlayAssetSound() throws Exception {
        // ycsc "1" in the vehicle's binding turns brake announcements on.
        standIns.backend.setVehicle(CODE, "ycsc", "1");
        // Sounds are recorded before start so every player the screen creates is tracked.
        recordSounds();
        startBound();
        publish(new Dwsj().brake("1", "1", "1"));
        waitUntil("brake on", 5000, () -> toasts().contains("上电自动刹车"));
        waitUntil("brake sound", 5000, () -> played().contains("SDZDSC.mp3"));
        publish(new Dwsj().brake("0", "1", "1"));
        waitUntil("brake off", 5000, () -> toasts().contains("刹车已解除"));
        waitUntil("release sound", 5000, () -> played().contains("SCYJC.mp3"));
        // Only players of asset sounds are checked, and each must end released.
        waitUntil("players released", 5000, () -> players.stream().filter(p -> assets.containsKey(p.getDataSource()))
                .allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
        assertTrue(console().contains("上电自动刹车") && console().contains("刹车已解除"));
    }

    @Test
    public void tabsSwitchListsAndShowTheConsole() throws Exception {
        saveLogin();
        start();
        pad.findViewById(R.id.xlgcFgBtn).performClick();
        runFor(100);
        // The two list tabs show their own table and hide the other; the same holds for the
        // console and clxh tabs below.
        assertEquals(View.VISIBLE, pad.findViewById(R.id.xlgc_table_layout).getVisibility());
        assertEquals(View.GONE, pad.findViewById(R.id.kfnr_table_layout).getVisibility());
        pad.findViewById(R.id.kfnrFgBtn).performClick();
        runFor(100);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.kfnr_table_layout).getVisibility());
        assertEquals(View.GONE, pad.findViewById(R.id.xlgc_table_layout).getVisibility());
        pad.findViewById(R.id.zdxxFgBtn).performClick();
        runFor(100);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.zdxxView).getVisibility());
        assertEquals(View.GONE, pad.findViewById(R.id.clxhView).getVisibility());
        // The console must already hold the start-up lines written before its tab was opened.
        waitUntil("console lines", 5000, () -> console().contains("无线信号正常") && console().contains("当前终端未绑定车辆"));
        pad.findViewById(R.id.clxhFgBtn).performClick();
        runFor(100);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.clxhView).getVisibility());
        assertEquals(View.GONE, pad.findViewById(R.id.zdxxView).getVisibility());
    }

    @Test
    public void testVersionCheckSameVersionSaysUpToDate() throws Exception {
        saveLogin();
        start();
        pad.findViewById(R.id.check_update).performClick();
        waitUntil("up to date", 5000, () -> toasts().contains("已是最新版本，无需更新"));
        // An equal version answers with a toast only; no dialog may be left showing.
        assertNull(showingDialog());
    }

    @Test
    public void anotherTestVersionOpensItsDownloadInTheBrowser() throws Exception {
        // checkTestVersion will report a different test version, so the screen offers it in a
        // dialog.
        standIns.backend.setData("checkTestVersion", "testVersionNum", "1.0.1-test");
        saveLogin();
        saveBinding(CODE);
        start();
        pad.findViewById(R.id.check_update).performClick();
        waitUntil("confirm dialog", 5000, () -> showingDialog() != null);
        find(showingDialog().getWindow().getDecorView(), "确定").performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + standIns.httpPort + "/files/app.apk", browser.getDataString());
        // The default "x" makes a removed key fail, so bindDecive must be stored as an empty
        // string.
        assertEquals("", SPUtil.getString(app, "bindDecive", "x"));
        // After opening the browser the app exits once, with status 0.
        assertEquals(Arrays.asList(0), EXITS);
    }

    @Test
    public void settingsOpenWith8888AndRefuseOtherCodes() throws Exception {
        saveLogin();
        start();
        pad.findViewById(R.id.main_set_btn).performClick();
        assertTrue(pad.set_pwd_popup.isShowing());
        // 1234 is not the code, so the popup closes with a spoken and shown error while the screen
        // stays open.
        for (Button key : Arrays.asList(pad.btn_1, pad.btn_2, pad.btn_3, pad.btn_4)) {
            key.performClick();
        }
        waitUntil("wrong code", 5000, () -> toasts().contains("密码输入错误") && SpeechSynthesizer.SPOKEN.contains("密码输入错误"));
        assertFalse(pad.set_pwd_popup.isShowing());
        assertFalse(pad.isFinishing());

        pad.findViewById(R.id.main_set_btn).performClick();
        // Reopening the popup starts from an empty first field, so digits from the wrong attempt
        // are gone.
        assertEquals("", pad.firstEdit.getText().toString());
        for (int i = 0; i < 4; i++) {
            pad.btn_8.performClick();
        }
        waitForStart(SetingActivity.class, 5000);
        assertTrue(pad.isFinishing());
        // The right code finishes the main screen, opens SetingActivity and stores isSelect "1".
        assertEquals("1", SPUtil.getString(app, "isSelect", ""));
    }

    @Test
    public void backKeyGoesToTheHomeScreen() throws Exception {
        saveLogin();
        start();
        // Back is handled by sending the launcher's home intent; the main screen itself must not
        // finish.
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(pad.isFinishing());
    }

    @Test
    public void crashWithoutMailServerIsWrittenToTheLogFolder() throws Exception {
        saveLogin();
        saveBinding(CODE);
        start();
        crash("boom in a worker");
        File dir = new File(MyUtils.getRootDir(pad), "talbeNorLog");
        // crash joins its thread, so the log file must already exist when the crash reaches the
        // handler from trapCrashes.
        assertTrue("log written before the crash is passed on", dir.list() != null && dir.list().length == 1);
        String log = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        // The log must name the bound terminal code and the logged-in phone number.
        assertTrue(log, log.contains("车载终端识别码[" + CODE + "]") && log.contains("终端登录手机号[" + PHONE + "]"));
        assertTrue(log, log.contains("IllegalStateException: boom in a worker"));
        // The error must reach the handler installed in trapCrashes exactly once.
        assertEquals(1, passedOn.size());
    }

    /** The same colour give or take the map's dithering. */
    private static void assertColor(int expected, int actual) {
        // Each of the four 8-bit channels (blue, green, red, alpha) may differ by at most 2:
        // 0xFFFFFFFF and 0xFFFEFDFF pass, while a gap of 3 fails with both colours shown in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 2) {
                assertEquals(Integer.toHexString(expected), Integer.toHexString(actual));
            }
        }
    }

    private static void crash(String message) throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        worker.start();
        // The uncaught-exception handler runs on the dying thread, so join waits until it has
        // finished.
        worker.join();
    }

    // ---- rules, branches and error paths ----

    @Test
    public void startWithoutBindingShowsLocalCarouselAndOpensNoListeners() throws Exception {
        saveLogin();
        start();
        waitUntil("unbound", 5000, () -> console().contains("当前终端未绑定车辆"));
        ViewGroup pager = (ViewGroup) ((ViewGroup) pad.findViewById(R.id.banner)).getChildAt(0);
        waitUntil("carousel picture", 5000, () -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        String request = String.valueOf(pager.getChildAt(0).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        // Without a binding the carousel falls back to the local drawable, so the Glide model is
        // its resource id.
        assertTrue(request, request.contains("model=" + R.drawable.drivecarousel01));
        // No MQTT client, no login window timer and no topic subscription may exist while the
        // terminal is unbound.
        assertNull(pad.trainMqtt);
        assertNull(pad.loginWindowTimer);
        assertEquals("--", text(R.id.mainhphm));
        assertTrue(standIns.subscribedTopics().isEmpty());
    }

    @Test
    public void outsideTheLoginWindowTheAppWarnsThenCloses() throws Exception {
        standIns.backend.setVehicle(CODE, "yxsjd", windowWithoutNow());
        saveLogin();
        saveBinding(CODE);
        start();
        assertEquals(windowWithoutNow(), SPUtil.getString(app, "yxsjd", ""));
        // The warning is spoken first and the alert must then be showing, while the app has not
        // yet exited.
        waitUntil("warning", 15000, () -> SpeechSynthesizer.SPOKEN.contains("请在规定的时间内登录APP"));
        waitUntil("alert", 2000, () -> showingDialog() != null
                && find(showingDialog().getWindow().getDecorView(), "请在规定的时间内登录APP！！！") != null);
        assertTrue(EXITS.isEmpty());
        // The exit with status 0 follows within a few more seconds and finishes the main screen.
        waitUntil("exit", 6000, () -> EXITS.contains(0));
        assertTrue(pad.isFinishing());
    }

    @Test
    public void loginWindowAcrossMidnightKeepsTheAppInsideIt() throws Exception {
        // Before noon 13:00-12:00 runs from 13:00 across midnight to 12:00 and holds, say, 09:00;
        // from noon on 12:00-01:00 holds any hour from 12 to 23.
        String window = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "13:00-12:00" : "12:00-01:00";
        standIns.backend.setVehicle(CODE, "yxsjd", window);
        saveLogin();
        saveBinding(CODE);
        start();
        waitUntil("timer started", 5000, () -> console().contains("定时器启动成功！"));
        runFor(10500);
        assertFalse(SpeechSynthesizer.SPOKEN.contains("请在规定的时间内登录APP"));
        assertTrue(EXITS.isEmpty());
    }

    @Test
    public void closingTheMainScreenWhileItsTopicsOpenOpensNoMore() throws Exception {
        startBound();
        // The activity is destroyed right after DWSJ subscribes, before the later per-car topics.
        controller.pause().stop().destroy();
        runFor(6000);
        // Six seconds later VEH_DEDU must still not be subscribed, so the destroyed screen opened
        // no further topics.
        assertFalse(standIns.subscribedTopics().contains("VEH_DEDU_" + CODE));
    }

    @Test
    public void sessionTheServerStillKnowsKeepsTheMainScreen() throws Exception {
        saveLogin();
        start();
        String cache = SPUtil.getString(app, "loginCache", "");
        waitUntil("session check", 10000, () -> standIns.backend.lastRequest("verifyUserStatus") != null);
        // The session check must send the appToken from the user cache.
        assertEquals(SysCache.getUserCacheJson().getString("appToken"), standIns.backend.lastRequest("verifyUserStatus").get("appToken"));
        waitUntil("session check waits", 5000, MainScreenTest::wakeSessionCheck);
        runFor(1000);
        assertTrue(UserLoginStatus.loginStatusFlag);
        assertEquals(cache, SPUtil.getString(app, "loginCache", ""));
        assertFalse(pad.isFinishing());
        Intent next;
        // Drains every started activity; none may be the login screen.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void dashboardShowsUnknownSignalsBlankValuesAndRtkKinds() throws Exception {
        startBound();
        publish(new Dwsj().at("", "").heading("").speed("").rtk("1").signal(7, "").icons(f -> "-1"));
        // A value of -1 shows the icon drawable ending in 01.
        waitUntil("unknown signals", 5000, () -> iconsNotShowing(f -> "01").isEmpty());
        waitUntil("blank values", 5000, () -> text(R.id.mainrtk).equals("1-单点定位"));
        for (int id : new int[] {R.id.mainzbx, R.id.mainzby, R.id.mainhxj, R.id.mainsd, R.id.ew_sd, R.id.maindw}) {
            // Blank values show "--" in every position, heading, speed and gear view.
            assertEquals("--", text(id));
        }
        assertTrue(shows(pad.layout_sc, "textview_border2") && shows(pad.layout_lhq, "textview_border2"));
        // A blank X is still stored in MainInfo as an empty string.
        assertEquals("", MainInfo.dqzbX);
        publish(new Dwsj().at("1090.0", "2060.0").rtk(""));
        waitUntil("rtk blank", 5000, () -> text(R.id.mainrtk).equals("--"));
        // A blank RTK shows "--" but leaves the stored RTK kind at the last one received.
        assertEquals("1", MainInfo.dqRTk);
    }

    @Test
    public void lineWithShortPositioningPartUpdatesSignalsButNotPosition() throws Exception {
        startBound();
        send(new Dwsj().icons(f -> "0"));
        String x = text(R.id.mainzbx);
        // withPositioningFields(14) cuts the positioning part to 14 fields: the signal icons must
        // still change, but X must not.
        standIns.publish(DWSJ, new Dwsj().at("1199.0", "2099.0").icons(f -> "1").withPositioningFields(14));
        waitUntil("signals of the short line", 5000, () -> iconsNotShowing(f -> "03").isEmpty());
        runFor(300);
        assertEquals(x, text(R.id.mainzbx));
        assertEquals(x, MainInfo.dqzbX);
        String[] shortSignals = new Dwsj().at("1198.0", "2098.0").toString().split(",");
        // Cutting the last 10 fields shortens the signal part; the position must still be shown.
        standIns.publish(DWSJ, String.join(",", Arrays.copyOf(shortSignals, shortSignals.length - 10)));
        waitUntil("line with a short signal part", 5000, () -> text(R.id.mainzbx).equals("1198.0"));
        publish(new Dwsj().at("1197.0", "2097.0").speed("abc"));
        // A speed that is not a number is shown as sent, and the final send proves later lines are
        // still handled.
        waitUntil("line with a speed that is no number", 5000, () -> text(R.id.mainsd).equals("abc km/h"));
        send(new Dwsj());
    }

    @Test
    public void withoutSavedMapTheMapViewStaysEmpty() throws Exception {
        startBound();
        send(new Dwsj());
        send(new Dwsj());
        runFor(300);
        // Without a savePath no map is drawn, however many lines arrive.
        assertNull(((ImageView) pad.findViewById(R.id.ew_map)).getDrawable());
    }

    @Test
    public void brakeAlarmsNeedYcsc1InTheCurrentBinding() throws Exception {
        MainiCoachPad.YCSC_FLAG = true; // as an earlier binding with ycsc 1 in this process left it
        startBound();
        // Start-up resets the stale flag because this binding has no ycsc 1, so brake states 1 and
        // 3 announce nothing.
        assertFalse(MainiCoachPad.YCSC_FLAG);
        send(new Dwsj().brake("1", "1", "1"));
        send(new Dwsj().brake("3", "1", "1"));
        runFor(1000);
        assertFalse(toasts().contains("上电自动刹车") || toasts().contains("超速刹车"));
    }

    @Test
    public void brakeAnnouncesOnlyChangesAndSensorFaultsFollowTheAlarmSwitch() throws Exception {
        standIns.backend.setVehicle(CODE, "ycsc", "1");
        recordSounds();
        startBound();
        send(new Dwsj().brake("0", "1", "1"));
        send(new Dwsj().brake("1", "1", "1"));
        send(new Dwsj().brake("1", "1", "1"));
        send(new Dwsj().brake("6", "0", "0"));
        send(new Dwsj().brake("0", "1", "1"));
        send(new Dwsj().brake("7", "1", "1"));
        // The repeated state 1 adds no announcement; the wait needs at least five toasts counting
        // the start-up one.
        waitUntil("alarms", 5000, () -> toasts().size() >= 5);
        // With the alarm switch off, the later 6,0,0 line must add no sensor-fault announcement,
        // while state 2 still announces a remote brake.
        BrakeService.ALARM_INFORMATION_FLAG = false;
        send(new Dwsj().brake("6", "0", "0"));
        send(new Dwsj().brake("2", "1", "1"));
        waitUntil("remote brake", 5000, () -> toasts().contains("远程控制刹车"));
        runFor(500);
        // Everything after the first toast must be exactly these five announcements, each once,
        // and each played its own sound.
        List<String> alarms = toasts().subList(1, toasts().size());
        alarms.sort(null);
        assertEquals(Arrays.asList("上电自动刹车", "注意，超声波探头异常", "注意，速度信号异常", "电子围栏刹车", "远程控制刹车"), alarms);
        assertEquals(Arrays.asList("CSBTTYC.mp3", "DZWLSC.mp3", "SDXHYC.mp3", "SDZDSC.mp3", "YCKZSC.mp3"), played());
    }

    @Test
    public void testVersionCheckErrorsAndCancel() throws Exception {
        saveLogin();
        saveBinding(CODE);
        start();
        // Each case changes the checkTestVersion reply, then clicks again: a blank version gives
        // [SLT-61040] and success false gives [SLT-61041].
        standIns.backend.setData("checkTestVersion", "testVersionNum", "");
        pad.findViewById(R.id.check_update).performClick();
        waitUntil("blank version", 5000, () -> toasts().contains("[SLT-61040]版本号检测异常，请联系运维人员"));
        standIns.backend.setData("checkTestVersion", "success", false);
        pad.findViewById(R.id.check_update).performClick();
        waitUntil("server refuses", 5000, () -> toasts().contains("[SLT-61041]版本号检测异常，服务器维护中，请稍后尝试"));
        standIns.backend.setData("checkTestVersion", "success", true);
        standIns.backend.setData("checkTestVersion", "testVersionNum", "1.0.1-test");
        pad.findViewById(R.id.check_update).performClick();
        waitUntil("confirm dialog", 5000, () -> showingDialog() != null);
        // Cancel closes the dialog with no browser, no exit and the binding kept.
        find(showingDialog().getWindow().getDecorView(), "取消").performClick();
        assertNull(showingDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(EXITS.isEmpty());
        assertTrue(MyUtils.isNotBlank(SPUtil.getString(app, "bindDecive", "")));
    }

    @Test
    public void settingsKeypadDeleteTakesBackTheLastDigit() throws Exception {
        saveLogin();
        start();
        pad.findViewById(R.id.main_set_btn).performClick();
        pad.btn_8.performClick();
        pad.btn_1.performClick();
        // 8 fills the first field and 1 the second; delete clears the second again, so three more
        // 8s complete 8888.
        pad.btn_del.performClick();
        assertEquals("", pad.secondEdit.getText().toString());
        for (int i = 0; i < 3; i++) {
            pad.btn_8.performClick();
        }
        waitForStart(SetingActivity.class, 5000);
    }

    @Test
    public void customToastsKeepKnownColoursAndFallBackToDefaults() throws Exception {
        saveLogin();
        start();
        pad.toast.makeText("警告", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
        // An unknown colour falls back to DEFAULT_COLOR and the invalid duration 7 to
        // LENGTH_SHORT.
        pad.toast.makeText("其它颜色", 7, 0xFF123456);
        pad.toast.makeText("默认", Toast.LENGTH_LONG);
        runFor(200);
        List<Toast> shown = shadowOf(app).getShownToasts();
        Toast warn = shown.get(shown.size() - 3), other = shown.get(shown.size() - 2), plain = shown.get(shown.size() - 1);
        assertEquals(CustomeToast.WARN_COLOR, colour(warn));
        assertEquals(Toast.LENGTH_LONG, warn.getDuration());
        assertEquals(CustomeToast.DEFAULT_COLOR, colour(other));
        assertEquals(Toast.LENGTH_SHORT, other.getDuration());
        assertEquals(CustomeToast.DEFAULT_COLOR, colour(plain));
        assertEquals("其它颜色", StartApp.toastText(other));
        // The toast is made on a thread with no Looper and must still be shown once the main
        // looper runs.
        Thread worker = new Thread(() -> pad.toast.makeText("后台", Toast.LENGTH_SHORT)); // a thread with no Looper
        worker.start();
        worker.join();
        runFor(200);
        assertTrue(toasts().contains("后台"));
    }

    private static int colour(Toast toast) {
        // The colour is read from the GradientDrawable behind the toast's tip_text view.
        return ((GradientDrawable) toast.getView().findViewById(R.id.tip_text).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void consoleStampsEachLineAndClearsPastItsLimit() throws Exception {
        saveLogin();
        start();
        waitUntil("start-up lines", 5000, () -> console().contains("当前终端未绑定车辆"));
        pad.findViewById(R.id.zdxxFgBtn).performClick();
        runFor(1500);
        pad.printConsole.printConsole("第一行");
        runFor(100);
        // Each line is stamped as [yyyy-MM-dd HH:mm:ss], followed by two spaces and the text, and
        // ends in a newline.
        assertTrue(console(), console().matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d]  第一行\n"));
        assertTrue(((TextView) pad.findViewById(R.id.zdxxView)).getLineCount() > 3);
        // With a limit of 2, printing one more line must drop the earlier lines.
        PrintConsole.MAX_LINE = 2;
        pad.printConsole.printConsole("第二行");
        runFor(100);
        assertFalse(console(), console().contains("无线信号正常") || console().contains("第一行"));
    }

    @Test
    public void crashIsMailedToEachDeveloperWhenAMailServerIsSet() throws Exception {
        // The mail server listens on a free loopback port; the properties below point the app's
        // mail settings at it.
        try (ServerSocket smtp = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            List<String> mailed = acceptMail(smtp);
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(smtp.getLocalPort()));
            System.setProperty("mail.from", "pad@talbenor.test");
            saveLogin();
            start();
            crash("boom by mail");
            // Each crash is mailed to five recipients, in this order, and no log folder is
            // written.
            waitUntil("mails", 10000, () -> mailed.size() == 5);
            assertEquals(Arrays.asList("dev1@mail.example", "dev2@mail.example", "dev3@mail.example",
                    "dev4@mail.example", "dev5@mail.example"), mailed);
            runFor(500);
            assertFalse(new File(MyUtils.getRootDir(pad), "talbeNorLog").exists());
        } finally {
            System.clearProperty("mail.smtp.port");
            System.clearProperty("mail.from");
        }
    }

    /** A mail server on the socket that accepts every message; gives the recipient of each one delivered. */
    private static List<String> acceptMail(ServerSocket server) {
        List<String> delivered = new CopyOnWriteArrayList<>();
        Thread smtp = new Thread(() -> {
            while (true) {
                try (Socket c = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    OutputStream out = c.getOutputStream();
                    // 220 is the greeting the client waits for before sending commands.
                    out.write("220 stand-in\r\n".getBytes(StandardCharsets.UTF_8));
                    String to = null;
                    for (String line; (line = in.readLine()) != null; ) {
                        String reply = "250 ok";
                        // Commands are matched in upper case; the recipient is the text between <
                        // and >, so only the last RCPT before DATA is kept.
                        if (line.toUpperCase().startsWith("RCPT")) {
                            to = line.substring(line.indexOf('<') + 1, line.indexOf('>'));
                        } else if (line.toUpperCase().startsWith("DATA")) {
                            out.write("354 go on\r\n".getBytes(StandardCharsets.UTF_8));
                            // Reads the message body up to the lone "." line, then records one
                            // delivery and answers 250.
                            for (String body; (body = in.readLine()) != null && !body.equals("."); ) {
                                continue;
                            }
                            delivered.add(to);
                        } else if (line.toUpperCase().startsWith("QUIT")) {
                            reply = "221 bye";
                        }
                        out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                } catch (java.io.IOException e) {
                    // Closing the test's socket makes accept throw, which ends this loop.
                    return;
                }
            }
        });
        // A daemon thread, so a server still waiting in accept never keeps the test run alive.
        smtp.setDaemon(true);
        smtp.start();
        return delivered;
    }
}
