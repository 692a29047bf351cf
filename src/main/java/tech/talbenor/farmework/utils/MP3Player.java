/*
 * Holds at most one MediaPlayer for a local file. init releases any previous player, then loads
 * and prepares the new one synchronously. If that fails it logs the error and leaves no player,
 * and then play, setVolume and stop do nothing.
 */
package tech.talbenor.farmework.utils;

import android.media.MediaPlayer;

/**
 * 播放一个本地MP3文件
 */
public class MP3Player {

    private MediaPlayer mp;

    public void init(String absPath) {
        // Releasing first means a second init never keeps the previous native player alive.
        destroy();
        try {
            mp = new MediaPlayer();
            mp.setDataSource(absPath);
            mp.prepare();
        } catch (Exception e) {
            MyUtils.print("MP3文件加载失败" + absPath + ":" + e);
            destroy();
        }
    }

    public void play() {
        if (mp != null) {
            mp.start();
        }
    }

    public MediaPlayer getMp() {
        return mp;
    }

    public boolean isPlaying() {
        try {
            return mp != null && mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mp != null) {
            mp.setVolume(leftVolume, rightVolume);
        }
    }

    public void stop() {
        if (isPlaying()) {
            mp.stop();
        }
    }

    public void destroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }
}
