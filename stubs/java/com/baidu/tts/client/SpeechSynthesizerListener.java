package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK (not available from any registry): events of one utterance.
 */
public interface SpeechSynthesizerListener {

    /**
     * The real listener also has synthesize events; this stub has only these four.
     */
    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
