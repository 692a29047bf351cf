/*
 * Wraps the Baidu speech synthesizer as a singleton that is created on first use and acts as the
 * synthesizer's own listener. speak does nothing until init has run, and it tags each text with
 * the next number from a counter as its utterance id. onSpeechListener attaches one listener to
 * the most recently queued utterance, and the synthesizer callbacks forward events only for that
 * id. A short utterance can finish before its listener is attached, so the last finished id is
 * kept and a late listener still receives onFinish.
 */
package tech.talbenor.farmework.ttsutil;

import android.content.Context;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;

import tech.talbenor.farmework.utils.SPUtil;

/**
 * 百度TTS语音播放：单例，speak 按顺序排队播放，onSpeechListener 接收刚加入队列那条语音的事件
 */
public class BaiDuTTsPlayer implements SpeechSynthesizerListener {

    private static BaiDuTTsPlayer instance;

    private Context context;
    private SpeechSynthesizer synthesizer;
    private int utteranceCount = 0;
    private String lastUtteranceId;
    private String lastFinishedId;
    private String listenerUtteranceId;
    private SpeechListener listener;

    public static synchronized BaiDuTTsPlayer getI() {
        if (instance == null) {
            instance = new BaiDuTTsPlayer();
        }
        return instance;
    }

    /**
     * 初始化TTS引擎（只初始化一次），每次调用时应用缓存中的语速和音量
     */
    public synchronized void init(Context context) {
        if (synthesizer == null) {
            this.context = context.getApplicationContext();
            synthesizer = SpeechSynthesizer.getInstance();
            synthesizer.setContext(this.context);
            synthesizer.setSpeechSynthesizerListener(this);
            synthesizer.initTts();
        }
        // Speed and volume are read again from preferences on every init call, so calling init
        // later applies changed settings; when the keys are unset, the defaults 6 and 9 apply.
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, SPUtil.getString(context, "ttsys", "6"));
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, SPUtil.getString(context, "ttsyl", "9"));
    }

    public synchronized void speak(String text) {
        if (synthesizer == null) {
            return;
        }
        // Ids run "1", "2", "3" and so on as strings, so the first speak after startup uses "1".
        lastUtteranceId = String.valueOf(++utteranceCount);
        synthesizer.speak(text, lastUtteranceId);
    }

    public synchronized void stop() {
        if (synthesizer != null) {
            synthesizer.stop();
        }
    }

    /**
     * 监听刚加入队列的语音，若该语音已播放完毕则立即回调 onFinish
     */
    public void onSpeechListener(SpeechListener speechListener) {
        boolean finished;
        String utteranceId;
        synchronized (this) {
            listener = speechListener;
            listenerUtteranceId = lastUtteranceId;
            utteranceId = lastUtteranceId;
            // This is true only if onSpeechFinish already reported this same id. For example,
            // speak queues id 3, onSpeechFinish("3") arrives, and attaching a listener afterwards
            // calls onFinish at once. Before any speak the id is null, so nothing fires.
            finished = utteranceId != null && utteranceId.equals(lastFinishedId);
        }
        // The callback runs after the synchronized block, so the listener's code runs without this
        // player's lock held.
        if (finished) {
            speechListener.onFinish(context, utteranceId);
        }
    }

    /**
     * Only the utterance named in the last onSpeechListener call gets events; callbacks for any
     * other id get null here and are dropped.
     */
    private synchronized SpeechListener listenerOf(String utteranceId) {
        return utteranceId.equals(listenerUtteranceId) ? listener : null;
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        SpeechListener l = listenerOf(utteranceId);
        if (l != null) {
            l.onStart(context, utteranceId);
        }
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        SpeechListener l = listenerOf(utteranceId);
        if (l != null) {
            l.onProgress(context, utteranceId, progress);
        }
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        SpeechListener l;
        synchronized (this) {
            // The id is recorded before the lookup, so a listener attached after this point still
            // learns that its utterance has already finished.
            lastFinishedId = utteranceId;
            l = listenerOf(utteranceId);
        }
        if (l != null) {
            l.onFinish(context, utteranceId);
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        SpeechListener l = listenerOf(utteranceId);
        if (l != null) {
            l.onError(context, utteranceId, error);
        }
    }
}
