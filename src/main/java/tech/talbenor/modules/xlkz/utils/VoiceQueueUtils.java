/*
 * Queues exam voice prompts and plays them one at a time, either as Baidu TTS speech (type "1") or
 * as an MP3 file under the saved voice-library path (type "2"). Callers add entries through
 * addTrainProVoice, which resolves a voice code against the voice-library cache and falls back to
 * TTS of the given text. The constructor starts two pool threads that share the synchronized list,
 * ttsPlaying, playStartTime and mp3Player: one dequeues and plays the head entry whenever nothing
 * is playing, the other trims the backlog and cuts a long-running voice short. Both loops run
 * until the static voiceQueueFlag is set false.
 */
package tech.talbenor.modules.xlkz.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.ttsutil.SpeechListener;
import tech.talbenor.farmework.utils.MP3Player;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.modules.console.PrintConsole;
import tech.talbenor.modules.xlkz.domain.IrcDrillVoiceLibaryScheam;

public class VoiceQueueUtils {

	private Context context;
	private MP3Player mp3Player;
	/**
	 * Static, so setting it false ends the loops of every instance; each constructor sets it back
	 * to true.
	 */
	public static boolean voiceQueueFlag;
	/**
	 * While true, the play loop holds the current MP3 at volume 0.1 on each poll, otherwise at
	 * 1.0; TTS volume is not touched.
	 */
	public static boolean SMALL_VOLUME;
	private BaiDuTTsPlayer baiDuTTsPlayer;
	/**
	 * Appended to by addTrainProVoice and removed from at the head by both monitor threads.
	 */
	private List<IrcDrillVoiceLibaryScheam> list = Collections.synchronizedList(new ArrayList<IrcDrillVoiceLibaryScheam>());
	private PrintConsole printConsole;
	/**
	 * Largest backlog kept; extra oldest entries are dropped by monitorSkipPlay.
	 */
	private int shortPlayCount = 5;
	/**
	 * Seconds a voice may play once the backlog exceeds normalPlayCount.
	 */
	private int shortPlayTime = 3;
    private int normalPlayCount = 1;
    private String yykSavePath;
    /**
     * Set when playback starts and reset to 0 only by the TTS callbacks.
     */
    private long playStartTime = 0;
    private boolean ttsPlaying = false;

	public VoiceQueueUtils(Context context, PrintConsole printConsole){
		this.context = context;
		this.printConsole = printConsole;
        this.yykSavePath = SPUtil.getString(context, "yykSavePath", "");
		this.voiceQueueFlag = true;
		this.SMALL_VOLUME = false;
		// Configuration must be read before the monitors start, because they use the count and
		// time limits.
		this.initVoiceQueue();
		this.monitorPlay();
		this.monitorSkipPlay();
		MyUtils.print("语音播放模块:考试过程语音队列工具初始化成功");
		MyUtils.print("语音库本地地址："+yykSavePath);
	}

	private void initVoiceQueue(){
		JSONObject initJson = SysCache.getInitAppJson();
		// Each limit is replaced only when its key has a value, so missing keys keep the defaults
		// 5, 3 and 1.
		if(MyUtils.isNotBlank(initJson)){
            // 短时语音播放次数
            Integer shortCount = initJson.getInteger("PadShortPlayCount");
            // 短时语音经过时间
            Integer shortTime = initJson.getInteger("PadShortPlayTime");
            // 普通语音播放次数
            Integer noraml = initJson.getInteger("PadNormalPlayCount");
            if(MyUtils.isNotBlank(shortCount)){
                shortPlayCount = shortCount;
            }
            if(MyUtils.isNotBlank(shortTime)){
                shortPlayTime = shortTime;
            }
            if(MyUtils.isNotBlank(noraml)){
                normalPlayCount = noraml;
            }
            MyUtils.print("语音播放模块:初始化语音插件成功----->[shortPlayCount:" + shortPlayCount + "][shortPlayTime:"+shortPlayTime+"][normalPlayCount:"+normalPlayCount+"]");
		}
		baiDuTTsPlayer = BaiDuTTsPlayer.getI();
		// The shared TTS instance is initialised here before any entry can be played.
		baiDuTTsPlayer.init(context);
	}

	public void addTrainProVoice(String yykFlag, String yywb){
        try{
            //先按语音代码播放，找不到语音再按主语音文件播放，找不到再文本转语音
            boolean flag = true;
            IrcDrillVoiceLibaryScheam ircDrillVoiceLibaryScheam = null;
            // Lookup order: the full code first, then, for a code with more than two underscore
            // parts, its first two parts, e.g. "A_B_C" falls back to "A_B".
            if(MyUtils.isNotBlank(SysCache.getVoiceLibrary())){
                ircDrillVoiceLibaryScheam = SysCache.getVoiceLibrary().get(yykFlag);
                MyUtils.print("语音播放模块:第一次获取--》yykMap缓存KEY["+yykFlag+"]--->"+ JSONObject.toJSONString(ircDrillVoiceLibaryScheam));
                if(MyUtils.isBlank(ircDrillVoiceLibaryScheam) && MyUtils.isNotBlank(yykFlag)){
                    String[] ro = yykFlag.split("_");
                    if(ro.length > 2){
                        // 以前2段组成的主代码查找
                        String key = ro[0] + "_" + ro[1];
                        ircDrillVoiceLibaryScheam = SysCache.getVoiceLibrary().get(key);
                        MyUtils.print("语音播放模块:第二次获取--》yykMap缓存KEY["+key+"]--->"+ JSONObject.toJSONString(ircDrillVoiceLibaryScheam));
                    }
                }
            }
            if(!MyUtils.isBlank(ircDrillVoiceLibaryScheam)){
                String yylx = ircDrillVoiceLibaryScheam.getYylx();
                String yysj = ircDrillVoiceLibaryScheam.getYysj();
                if("1".equals(yylx)){ //文本转语音
                    // A TTS library entry with blank text leaves flag true, so the caller's text
                    // is spoken instead.
                    flag = MyUtils.isBlank(yysj);
                }else{ //mp3语音
                    //判断语音是否存在
                    boolean fileIsExists = MyUtils.fileIsExists(yykSavePath + yysj);
                    if(!fileIsExists){
                        MyUtils.print("语音播放模块:当前语音文件不存在,更改为语音代码方式--》" + yysj);
                        // 将语音代码xxx_xxx_xxx 拆分为 xxx_xxx 再判断文件是否存在
                        String[] vcodes = yysj.split("_");
                        if(vcodes.length > 2){
                            MyUtils.print("语音播放模块:当前语音数据分解后长度为3，去除子代码，按主语音代码显示--》" + yysj);
                            yysj = vcodes[0]+"_"+vcodes[1]+".mp3";
                            if(!MyUtils.fileIsExists(yykSavePath + yysj)){
                                MyUtils.print("语音播放模块:语音文件不存在，更改为百度TTS语音方式播放");
                                printConsole.printConsole("语音文件["+yysj+"]不存在，更改为百度TTS语音方式播放");
                            }else{
                                ircDrillVoiceLibaryScheam.setYysj(yysj);
                                flag = false;
                            }
                        }else{
                            //若主语音不存在，则文本转语音
                            if(!MyUtils.fileIsExists(yykSavePath + yysj)){
                                MyUtils.print("语音播放模块:语音文件不存在，更改为百度TTS语音方式播放");
                                printConsole.printConsole("语音文件["+yysj+"]不存在，更改为百度TTS语音方式播放");
                            }else{
                                ircDrillVoiceLibaryScheam.setYysj(yysj);
                                flag = false;
                            }
                        }
                    }else{
                        flag = false;
                    }
                }
            }
            // Reached when no library entry matched, its text was blank, or no MP3 file could be
            // found; the entry becomes a TTS of yywb.
            if(flag){
                ircDrillVoiceLibaryScheam = new IrcDrillVoiceLibaryScheam();
                ircDrillVoiceLibaryScheam.setYylx("1");
                ircDrillVoiceLibaryScheam.setYysj(yywb);
            }

            // Entries with nothing to play, such as a blank yywb on fallback, are never queued.
            if(MyUtils.isNotBlank(ircDrillVoiceLibaryScheam.getYysj())){
                list.add(ircDrillVoiceLibaryScheam);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	public void monitorPlay(){
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				while (voiceQueueFlag){
					try{
					    // While an MP3 or TTS voice is active nothing is dequeued; the volume is
					    // reapplied on every 50 ms poll instead.
					    if((!MyUtils.isBlank(mp3Player) && mp3Player.isPlaying()) || ttsPlaying){
					        if(SMALL_VOLUME){
                                if(MyUtils.isNotBlank(mp3Player)){
                                    mp3Player.setVolume(0.1F, 0.1F);
                                }
                            }else{
                                if(MyUtils.isNotBlank(mp3Player)){
                                    mp3Player.setVolume(1.0F, 1.0F);
                                }
                            }
                        }else{
                            if(MyUtils.isNotBlank(list) && list.size() > 0){
                                IrcDrillVoiceLibaryScheam vmodel = list.remove(0);
                                // Entries of type "0" are removed without playing, and types other
                                // than "1" or "2" reach playVoice but do nothing there.
                                if(!"0".equals(vmodel.getYylx())){
                                    //播放语音
                                    playVoice(vmodel);
                                }
                            }
                        }
					}catch (Exception e){
						e.printStackTrace();
					}finally {
						try {
							// Sleeping in finally keeps the 50 ms pacing even after an exception.
							Thread.sleep(50);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
     * 语音播放监听器(跳过过期语音)
	 */
	public void monitorSkipPlay(){
	    ThreadPoolUtil.execute(new Runnable() {
	        @Override
	        public void run() {
	            while (voiceQueueFlag){
	                try {
                        long now = System.currentTimeMillis();
	                    // 获取语音播放列表中的数量
                        long voiceCount = list.size();
                        // 判断当前语音播放数量是否大于短时语音播放最大次数,若大于最大次数,则计算需要跳过的语音数量,并且删掉
                        if(voiceCount > shortPlayCount){
                            long skip = voiceCount - shortPlayCount;
                            for (int index = 0; index < skip; index++) {
                                list.remove(0);
                            }
                        //若当前语音数量，非短时语音播放次数，则判断是否超过时间，则停止当前播放语音，切换下一个语音进行播放
                        }else{
                            // With the defaults, a backlog of 2 to 5 means a voice that has played
                            // for 3 seconds or more is stopped so the next one is dequeued.
                            if(voiceCount > normalPlayCount){
                                // 获取播放当前时长
                                long playTotal = (now - playStartTime) / 1000;
                                if(playTotal >= shortPlayTime){
                                    stopVoice();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        try {
                            // Polls every 100 ms, twice as slowly as the play loop.
                            Thread.sleep(100);
                        }catch (Exception e){
                            e.printStackTrace();;
                        }
                    }
                }
            }
        });
    }

    /**
     * 停止播放语音
     */
    public void stopVoice(){
        if(ttsPlaying){
            baiDuTTsPlayer.stop();
            // Clearing the flag here lets monitorPlay dequeue on its next poll without waiting for
            // a TTS callback.
            ttsPlaying = false;
        }
	    if(MyUtils.isNotBlank(mp3Player)){
	        // The player is kept rather than destroyed; playVoice destroys it before the next MP3.
	        mp3Player.stop();
        }
    }

    /**
     * 语音播放
     * @param ircDrillVoiceLibaryScheam
     */
    public void playVoice(IrcDrillVoiceLibaryScheam ircDrillVoiceLibaryScheam){
        String yylx = ircDrillVoiceLibaryScheam.getYylx();
        String yysj = ircDrillVoiceLibaryScheam.getYysj();
	    if("1".equals(yylx)){ //文本转语音
	        //记录语音播放开始时间
            playStartTime = System.currentTimeMillis();
            // Set before speaking so the play loop does not dequeue another entry while TTS
            // starts.
            ttsPlaying = true;
            baiDuTTsPlayer.speak(yysj);
            // A new listener is registered on each TTS play, after speak has been called.
            baiDuTTsPlayer.onSpeechListener(new SpeechListener() {
                @Override
                public void onInitFinish() {

                }

                @Override
                public void onStart(Context context, String text) {

                }

                @Override
                public void onProgress(Context context, String text, int progress) {

                }

                @Override
                public void onFinish(Context context, String text) {
                    // ttsPlaying is cleared here, in onError or in stopVoice, so monitorPlay
                    // dequeues the next voice.
                    ttsPlaying = false;
                    playStartTime = 0;
                }

                @Override
                public void onError(Context context, String text, SpeechError error) {
                    ttsPlaying = false;
                    playStartTime = 0;
                }
            });
        }else if("2".equals(yylx)){ //mp3语音
            //记录语音播放开始时间
            playStartTime = System.currentTimeMillis();
	        if(MyUtils.isNotBlank(mp3Player)){
	            // Only one MP3 player exists at a time; the previous one is released before the
	            // next file is opened.
	            mp3Player.destroy();
	            mp3Player = null;
            }
            mp3Player = new MP3Player();
            // The path is the saved library path joined directly to the file name, with no
            // separator added.
            mp3Player.init(yykSavePath + yysj);
            mp3Player.play();
        }
    }
}
