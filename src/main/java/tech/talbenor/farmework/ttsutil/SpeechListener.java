/*
 * Declares the callbacks a BaiDuTTsPlayer listener receives; every event method except
 * onInitFinish gets the application context and the utterance id it concerns.
 */
package tech.talbenor.farmework.ttsutil;

import android.content.Context;

import com.baidu.tts.client.SpeechError;

/**
 * 单条TTS语音的播放事件
 */
public interface SpeechListener {

    void onInitFinish();

    void onStart(Context context, String utteranceId);

    void onProgress(Context context, String utteranceId, int progress);

    void onFinish(Context context, String utteranceId);

    void onError(Context context, String utteranceId, SpeechError error);
}
