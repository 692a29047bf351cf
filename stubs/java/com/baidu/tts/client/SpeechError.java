package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK (not available from any registry): an error of the speech engine.
 */
public class SpeechError {

    /**
     * Lacks the numeric error code the real SDK's SpeechError also carries.
     */
    public final String description;

    public SpeechError(String description) {
        this.description = description;
    }
}
