/*
 * Plays teaching voice prompts while lowering the shared judging volume until each prompt ends.
 * addTrainProVoice picks by type: "2" plays a local file under yykSavePath and falls back to TTS
 * of the text when the file is absent, "1" speaks the text through TTS, and any other type plays
 * nothing. Each path sets VoiceQueueUtils.SMALL_VOLUME true first and sets it back false through
 * initJudgmentVoiceVolume on completion, on TTS error, or at once when nothing plays. stopVoice
 * ends whichever TTS or MP3 playback this instance started.
 */
package tech.talbenor.modules.xlkz.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.baidu.tts.client.SpeechError;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.ttsutil.SpeechListener;
import tech.talbenor.farmework.utils.MP3Player;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;

/**
 * 教学语音队列工具类
 */
public class TeachingVoiceUtils {
    /**
     * Set when a TTS voice starts and cleared when it finishes or fails, so stopVoice stops only
     * the TTS this class started.
     */
    private boolean ttsPlaying = false; //TTS引擎是否正在播报：true、正在播报，false、没有正在播报
    private MP3Player mp3Player; //播放本地音频工具类
    private BaiDuTTsPlayer baiDuTTsPlayer; //语音工具类
    private Context context;
    /**
     * Read once in the constructor and joined directly to fileName, so it must carry its own
     * trailing separator; later preference changes are not seen.
     */
    private String yykSavePath;

    public TeachingVoiceUtils(Context context) {
        // A new instance starts with nothing playing, so the shared flag is cleared first.
        VoiceQueueUtils.SMALL_VOLUME = false;
        this.context = context;
        yykSavePath = SPUtil.getString(context, "yykSavePath", "");
        initVoiceQueue();
        MyUtils.print("考试过程语音队列工具初始化成功");
    }

    /**
     *  初始化语音队列工具
     */
    private void initVoiceQueue() {
        // getI returns a shared TTS player, and init binds it to this context.
        baiDuTTsPlayer = BaiDuTTsPlayer.getI();
        baiDuTTsPlayer.init(context);
    }

    /**
     * 向语音队列增加语音
     * @param fileName 离线文件名
     * @param text 离线文件失效使用TTS语音名
     * @param type 语音类型：1、TTS播报，2、离线文件播报
     */
    public void addTrainProVoice(String fileName,String text,String type){
        try {
            // Set before the type check, so every branch below must clear it again when its sound
            // ends or when nothing plays.
            VoiceQueueUtils.SMALL_VOLUME = true;
            if ("2".equals(type)) {
                //离线语音播报
                if (MyUtils.fileIsExists(yykSavePath + fileName)) {
                    // The previous MP3 player is destroyed before a new one is made, so prompts
                    // from this instance never overlap; the newest replaces any still playing.
                    if (MyUtils.isNotBlank(mp3Player)) {
                        mp3Player.destroy();
                        mp3Player = null;
                    }
                    mp3Player = new MP3Player();
                    String filePath = yykSavePath+fileName;
                    mp3Player.init(filePath);
                    mp3Player.play();
                    mp3Player.getMp().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            MyUtils.print("教学MP3语音播放结束，评判音量调到正常");
                            initJudgmentVoiceVolume();
                        }
                    });
                }else {
                    MyUtils.print("当前语音文件不存在");
                    //离线语音播放失败使用TTS语音替换
                    if (MyUtils.isNotBlank(text)) {
                        // The fallback stops any running TTS before speaking, whereas the type "1"
                        // path speaks without stopping first.
                        baiDuTTsPlayer.stop();
                        ttsPlaying = true;
                        baiDuTTsPlayer.speak(text + "。。");
                        baiDuTTsPlayer.onSpeechListener(new SpeechListener() {
                            @Override
                            public void onStart(Context mContext, String utteranceId) {

                            }

                            @Override
                            public void onProgress(Context mContext, String utteranceId, int progress) {

                            }

                            @Override
                            public void onFinish(Context mContext, String utteranceId) {
                                // Completion and error both clear ttsPlaying and restore the
                                // volume, so a failed utterance does not leave the judging volume
                                // lowered.
                                ttsPlaying = false;
                                initJudgmentVoiceVolume();
                                MyUtils.print("教学TTS语音播放结束，评判音量调到正常");
                            }

                            @Override
                            public void onError(Context mContext, String utteranceId, SpeechError error) {
                                ttsPlaying = false;
                                initJudgmentVoiceVolume();
                            }

                            @Override
                            public void onInitFinish() {

                            }
                        });
                    } else {
                        // Nothing plays here, so the volume is restored at once.
                        MyUtils.print("语音内容为空");
                        initJudgmentVoiceVolume();
                    }
                }
            }else if ("1".equals(type)) {
                //TTS语音播报
                if (MyUtils.isNotBlank(text)) {
                    // Marked before speak so that a stopVoice arriving mid-utterance knows to stop
                    // the TTS.
                    ttsPlaying = true;
                    baiDuTTsPlayer.speak(text + "。。");
                    baiDuTTsPlayer.onSpeechListener(new SpeechListener() {
                        @Override
                        public void onStart(Context mContext, String utteranceId) {

                        }

                        @Override
                        public void onProgress(Context mContext, String utteranceId, int progress) {

                        }

                        @Override
                        public void onFinish(Context mContext, String utteranceId) {
                            ttsPlaying = false;
                            initJudgmentVoiceVolume();
                            MyUtils.print("教学TTS语音播放结束，评判音量调到正常");
                        }

                        @Override
                        public void onError(Context mContext, String utteranceId, SpeechError error) {
                            ttsPlaying = false;
                            initJudgmentVoiceVolume();
                        }

                        @Override
                        public void onInitFinish() {

                        }
                    });
                } else {
                    MyUtils.print("语音内容为空");
                    initJudgmentVoiceVolume();
                }
            } else {
                // 未知语音类型不播放，评判音量恢复正常
                initJudgmentVoiceVolume();
            }
        } catch (Exception e) {
            // An exception is only printed, and SMALL_VOLUME keeps whatever value it had at that
            // point.
            e.printStackTrace();
        }
    }

    /**
     * 停止播放语音
     */
    public void stopVoice(){
        if (ttsPlaying){
            baiDuTTsPlayer.stop(); //调用TTS停止的方法
            ttsPlaying = false;
        }
        // The MP3 player is stopped but kept; the next type "2" call destroys it before creating a
        // new one.
        if (MyUtils.isNotBlank(mp3Player)){
            mp3Player.stop();
        }
    }
    /**
     * 当前资源语音播放完毕，评判语音音量恢复正常
     */
    public void initJudgmentVoiceVolume() {
        // SMALL_VOLUME is one static flag also written by BrakeService, so whichever class writes
        // last decides the judging volume.
        VoiceQueueUtils.SMALL_VOLUME = false;
    }
}
