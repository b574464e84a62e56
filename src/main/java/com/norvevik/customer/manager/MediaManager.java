/*
 * Plays audio through one shared static MediaPlayer, created on the first playSound call and reset
 * before each later one, so a new sound stops the current one. pause acts only while something is
 * playing.
 */
package com.norvevik.customer.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放,同一时间只播放一个语音文件
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    /**
     * 播放语音,正在播放的语音会先停下
     *
     * @param filePath             本地路径或网址
     * @param onCompletionListener 播放完成的监听
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resetting on error returns the player to idle so the next playSound can set
                    // a new source; returning false lets the completion listener be called as
                    // well.
                    mMediaPlayer.reset();
                    return false;
                }
            });
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            // prepare() is synchronous, so for a network address this call blocks the calling
            // thread until the source is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }
}
