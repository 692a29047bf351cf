package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Baidu TTS SDK's speech engine (not available from any registry, and there is no
 * speaker here): utterances are "spoken" one after another on one thread by printing each on a
 * line of its own ("[TTS] text"), and the listener hears their start, progress and finish.
 * SPOKEN keeps the lines spoken so far, in order.
 */
public class SpeechSynthesizer {

    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_VOLUME = "vol";
    public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private ThreadPoolExecutor speaker;
    private SpeechSynthesizerListener listener;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /**
     * The context is ignored here, while the real engine needs it.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Takes no TtsMode, unlike the real SDK's initTts.
     */
    public synchronized int initTts() {
        if (speaker == null) {
            speaker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int speak(final String text, final String utteranceId) {
        if (speaker == null) {
            return -1;
        }
        final String line = "[TTS spd=" + params.get(PARAM_SPEED) + " vol=" + params.get(PARAM_VOLUME) + "] " + text;
        speaker.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSpeechStart(utteranceId);
                System.out.println(line);
                SPOKEN.add(text);
                listener.onSpeechProgressChanged(utteranceId, text.length());
                listener.onSpeechFinish(utteranceId);
            }
        });
        return 0;
    }

    /**
     * Drops the utterances that have not been spoken yet.
     */
    public synchronized int stop() {
        if (speaker != null) {
            speaker.getQueue().clear();
        }
        return 0;
    }
}
