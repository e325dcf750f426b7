/*
 * Plays voice messages and plain URIs through one shared MediaPlayer, held by a process-wide
 * singleton built on the application context. play(EMMessage, ...) prefers the local file;
 * otherwise it streams from the OSS base URL plus the message's file URL. It prepares
 * asynchronously and reports start and completion through a single listener. A failure downloads
 * the file and calls play again with the new local path. stop() resets the player and notifies the
 * current listener, and playingId names the message being played until completion clears it.
 */
package com.app.im.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.app.im.bean.EMMessage;
import com.app.im.bean.EMVoiceMessageBody;
import com.tg.commonlibrary.preferences.AppPreferences;

import java.io.File;
import com.tg.component.utils.LogUtils;

public class VoicePlayerManager {
    private static final String TAG = VoicePlayerManager.class.getSimpleName();
    /**
     * Holds only the application context, so the singleton keeps no Activity alive.
     */
    private final Context baseContext;
    // 操作
    private AudioManager audioManager;
    // 播放
    private MediaPlayer mediaPlayer;
    private static VoicePlayerManager instance = null;

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public interface OnVoicePlayerListener {
        void onStart();

        void onComplete(MediaPlayer mp);
    }

    private OnVoicePlayerListener onVoicePlayerListener;
    private String playingId;

    public String getCurrentPlayingId() {
        return playingId;
    }

    /**
     * Only the first call's context is used; contexts passed to later calls are ignored.
     */
    public static VoicePlayerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VoicePlayerManager.class) {
                if (instance == null) {
                    instance = new VoicePlayerManager(context);
                }
            }
        }
        return instance;
    }

    private VoicePlayerManager(Context cxt) {
        baseContext = cxt.getApplicationContext();
        audioManager = (AudioManager) baseContext.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * 开始播放
     */
    public void play(final EMMessage message, OnVoicePlayerListener listener) {
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        // stop() runs before the listener and playingId are replaced, so the previous message's
        // listener receives onComplete first. Either branch ends in reset(), which brings the
        // player back to the idle state that setDataSource requires.
        if (mediaPlayer.isPlaying()) {
            stop();
        } else {
            mediaPlayer.reset();
        }
        playingId = message.getMsgId();
        onVoicePlayerListener = listener;
        final EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        try {
            setSpeaker();
            // 播放本地
            File file = new File(body.getLocalPath());
            // A missing or zero-length local file switches to the remote URL.
            if (file.exists() && file.length() > 0) {
                mediaPlayer.setDataSource(baseContext, Uri.parse(body.getLocalPath()));
            } else {
                String url = AppPreferences.getOssurl(baseContext) + body.getFileUrl();
                mediaPlayer.setDataSource(url);
            }
            // The source is prepared in the background, so a remote one does not block the calling
            // thread while buffering. Playback starts once it is prepared. An error falls back to
            // downloading the file, as a thrown one does, and then reaches the completion listener.
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                if (onVoicePlayerListener != null) {
                    onVoicePlayerListener.onStart();
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                downVoice(message, listener);
                return false;
            });
            mediaPlayer.prepareAsync();
            // 播放结束释放资源
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtils.i(TAG, "====voice 播放完成");
                    // stop() calls onComplete on the current listener before both fields are
                    // cleared.
                    stop();
                    playingId = null;
                    onVoicePlayerListener = null;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "====voice exception   " + e.getMessage());
            downVoice(message, listener);
        }
    }

    private void setSpeaker() {
    }

    /**
     * Plays a URI synchronously: prepare() blocks the calling thread and no listener is set.
     * stop() may still notify a listener left over from a message.
     */
    public void play(Uri uri) {
        if (mediaPlayer == null || uri == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                stop();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(baseContext, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downVoice(final EMMessage message, final OnVoicePlayerListener listener) {
        final EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        File file = new File(body.getLocalPath());
        // Only a missing local file starts a download; when the file exists, even if it is empty,
        // nothing further happens.
        if (!file.exists()) {
            String url = AppPreferences.getOssurl(baseContext) + body.getFileUrl();
            // Example: msgId abc is saved as IMConfig.AUDIO_SAVE_DIR/abc.mp4.
            String saveFile = IMConfig.AUDIO_SAVE_DIR + File.separator + message.getMsgId() + ".mp4";
            FileDownManager.getInstance().downFile(url, saveFile, new FileDownManager.FileDownListener() {
                @Override
                public void onSuccess(String filePath) {
                    LogUtils.i("===语音下载成功", "===" + filePath);
                    // The new path is stored in the body before the replay, so play takes the
                    // local branch. The message record is then saved with that path.
                    body.setLocalPath(filePath);
                    play(message, listener);
                    IMChatManager.updateMessageToDB(message);
                }

                @Override
                public void onFail(String code) {
                    // A failed download ends here, and the listener is not notified.
                    LogUtils.e("===语音下载失败", "===" + code);
                }

                @Override
                public void onProgress(int progress) {
                    LogUtils.i("===语音下载进度", "===" + progress);
                }
            });
        }
    }

    public void setListener(OnVoicePlayerListener listener) {
        onVoicePlayerListener = listener;
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset() runs whether or not audio was playing, leaving the player idle for the next
            // setDataSource.
            mediaPlayer.reset();
        }
        if (null != onVoicePlayerListener) {
            onVoicePlayerListener.onComplete(mediaPlayer);
        }
    }

    /**
     * Clears only the listener; the MediaPlayer stays allocated so the singleton can use it again.
     */
    public void release() {
        onVoicePlayerListener = null;
    }
}
