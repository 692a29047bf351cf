/*
 * Turns the brake controller's status inside a vehicle data line into spoken, printed and toast
 * notices. doBrake takes the part after the last "$", picks the comma field at Conts.CLXH_YLW3,
 * splits it on "#" and reads the braking state from its second entry. A notice is given only when
 * that state differs from lastBrakingState. displayInformation then plays a bundled MP3 on a pool
 * thread, lowering the shared judging volume until playback ends. The pad's printConsole must be
 * set before construction, because the constructor copies it once.
 */
package tech.talbenor.modules.xlkz.utils;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringMap;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.MP3Player;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.modules.console.PrintConsole;

/**
 * 刹车器业务处理
 */

public class BrakeService {
    /**
     * 是否开关语音
     */
    public static boolean ALARM_INFORMATION_FLAG=true;
    /**
     * Replaced on every announcement, so only the latest player is reachable from this field; each
     * player releases itself when its playback completes.
     */
    MediaPlayer mediaPlayer;
    private MP3Player mp3Player;
    /**
     * Holds at most one entry, each removed 10 seconds after it was created; while a "KEY_SCYC"
     * entry is present, the signal-fault warnings in doBrake stay silent.
     */
    public ExpiringMap<String,String> expiringMap = ExpiringMap.builder()
            .maxSize(1)
            .expiration(10, TimeUnit.SECONDS)
            .variableExpiration()
            .expirationPolicy(ExpirationPolicy.CREATED)
            .build();
    private boolean brakeServerFlag = true;
    /**
     * Starts at "0", so a first message whose state is "0" counts as unchanged and gives no
     * notice.
     */
    private String lastBrakingState = "0";
    private MainiCoachPad mainiCoachPad;
    private BaiDuTTsPlayer baiDuTTsPlayer;
    private PrintConsole PrintConsole;



    /**
     * Copies the TTS player and console from the pad at construction; if the pad later replaces
     * them, this instance keeps the old ones.
     */
    public BrakeService(MainiCoachPad mainiCoachPad) {
        this.mainiCoachPad = mainiCoachPad;
        this.baiDuTTsPlayer = mainiCoachPad.baiDuTTsPlayer;
        this.PrintConsole = mainiCoachPad.printConsole;
    }

    /**
     * 刹车处理
     */
    public void doBrake(String data){
        if (!brakeServerFlag){
            return;
        }
        if (!MyUtils.isNotBlank(data)) {
            return;
        }

        // The split point is the last "$", so for "A,B$x,y" rearPart is "$x,y" and field indexes
        // count from the "$" chunk; a line with no "$" makes substring throw.
        int index = data.lastIndexOf("$");
        String frontPart = data.substring(0, index);
        String rearPart = data.substring(index);
        String[] rearFields = rearPart.split(",");
        String reserved4 = rearFields[Conts.CLXH_YLW4];
        String brakeInfo = rearFields[Conts.CLXH_YLW3];
        String extraControl = ""; // 额外数据控制字
        // Blank brake info, or fewer than six "#" entries, ends processing before lastBrakingState
        // is touched.
        if (!MyUtils.isNotBlank(brakeInfo)) {
            return;
        }
        String[] brakeFields = brakeInfo.split("#");
        if (brakeFields.length < 6) {
            return;
        }
        // For "a#b#c#d#e#f" the state is "b"; an identical repeat returns early, so each state is
        // announced once per change.
        String brakingState = brakeFields[1];
        if (!MyUtils.isNotBlank(brakingState) || lastBrakingState.equals(brakingState)) {
            return;
        }
        String reserved = brakeFields[0];// 预留
        String turnSignalState = brakeFields[2];// 转向灯状态
        String seatBeltState = brakeFields[3];// 安全带状态
        String speedState = brakeFields[4];// 车速状态；0：通讯中断或者数据异常，1：正常
        String ultrasonicState = brakeFields[5];// 超声波探头状态：0：通讯中断或者数据异常，1：正常
        if (brakeFields.length == 7) {
            extraControl = brakeFields[6];//额外数据控制字
        }
        // A state matching no case gives no notice but is still recorded as lastBrakingState
        // below.
        switch (brakingState) {
            case Conts.SCZT_WSC: //刹车已解除
                // Release is not announced when the previous state was the signal-fault state, so
                // recovering from that fault is silent.
                if (!Conts.SCZT_XHYC.equals(lastBrakingState)) {
                    displayInformation("SCYJC.mp3","刹车已解除");
                }
                break;
            case Conts.SCZT_KJSCBS: //上电自动刹车
                displayInformation("SDZDSC.mp3","上电自动刹车");

                break;
            case Conts.SCZT_YCZL_APP: //远程控制刹车
                displayInformation("YCKZSC.mp3","远程控制刹车");

                break;
            case Conts.SCZT_CS: //超速刹车
                displayInformation("CSSC.mp3","超速刹车");

                break;
            case Conts.SCZT_ZAW: //障碍物刹车
                displayInformation("ZAWSC.mp3","障碍物刹车");
                break;
            case Conts.SCZT_XH: //熄火刹车
                displayInformation("XHSC.mp3","熄火刹车");
                break;
            case Conts.SCZT_XHYC:
                // Both checks can fire in one message; each call runs on its own pool task, so the
                // two clips may overlap.
                if (ALARM_INFORMATION_FLAG&&MyUtils.isBlank(expiringMap.get("KEY_SCYC"))){
                    if ("0".equals(speedState)){
                        displayInformation("SDXHYC.mp3","注意，速度信号异常");
                    }
                    if ("0".equals(ultrasonicState)){
                        displayInformation("CSBTTYC.mp3","注意，超声波探头异常");
                    }
                }
                break;
            case Conts.SCZT_YCZL_DZWL: //电子围栏刹车
                displayInformation("DZWLSC.mp3","电子围栏刹车");

                break;
        }
        // Recorded even when a notice was suppressed, so a suppressed fault state is not retried
        // until the state changes.
        lastBrakingState = brakingState;
    }
    public void displayInformation(final String fileName, final String voiceText){
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips all output once the pad is destroyed, because its assets and UI thread
                    // are no longer usable.
                    if (!MyUtils.isDestroy(mainiCoachPad)) {
                        // Lowers the shared judging volume before playback; the completion
                        // listener or the catch block raises it again.
                        VoiceQueueUtils.SMALL_VOLUME = true;
                        AssetManager am = mainiCoachPad.getAssets();
                        AssetFileDescriptor afd = am.openFd(fileName);
                        // Two announcements can run at once (state 6), so each plays its own player.
                        final MediaPlayer player = new MediaPlayer();
                        mediaPlayer = player;
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // prepare is synchronous, which blocks only this pool thread, not the UI.
                        player.prepare();
                        player.start();

                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                MyUtils.print("P3语音播放结束，评判音量调到正常");
                                VoiceQueueUtils.SMALL_VOLUME = false;
                                // 播放结束，释放播放器
                                mediaPlayer.release();
                            }
                        });

                        try {
                            // setDataSource lets the caller close the descriptor once it returns,
                            // so closing here does not stop playback.
                            afd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        PrintConsole.printConsole(voiceText);
                        // Toast must be shown from the UI thread, while this code runs on a pool
                        // thread.
                        mainiCoachPad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mainiCoachPad, voiceText, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }catch (Exception e){
                    // Any failure to open, prepare or play restores the judging volume, so a
                    // missing asset does not leave it lowered.
                    VoiceQueueUtils.SMALL_VOLUME = false;
                    e.printStackTrace();
                }
            }
        });
    }
}
