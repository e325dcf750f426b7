/*
 * Records MP3 audio through RecordManager into a cache folder, and plays clips through one shared
 * MediaPlayer with a frame animation on an ImageView. initRecordEvent must register the callbacks
 * before recordStart. The sound-size callback reports the level and the time since startTime, and
 * the result callback stores the file path and calls recordStop, which passes path and duration to
 * the listener. The listener, player, playing flag and animation are static, so every instance
 * shares them and the last registered listener gets all events. Playback toggles: a call while
 * playing stops the current clip.
 */
package com.tg.component.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.log.LogHelper;
import com.tg.baselib.utils.FileHelper;
import com.tg.component.R;
import com.tg.component.imagechooser.api.FileUtils;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;

/**
 * 录制音频
 */
public class AudioRecoderUtils {
    // 音频文件路径
    private String mAudioFilePath;
    // 结束时间
    private long endTime;
    // 开始时间
    private long startTime;
    // 最大录音时长
    public static final int MAX_LENGTH = 1000 * 60;

    private static final String AUDIO_CHOSEN_DIR = "CrotgMedia";
    private final String FolderPath;
    private final String TAG = "AudioRecoderUtils";

    /**
     * 1024 * 500 = 512000, the size limit handed to the cache cleanup in recordStart.
     */
    private static final int MAX_DIRECTORY_SIZE = 1024 * 500;

    public AudioRecoderUtils(String path) {
        File rootPath = new File(path);
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        // The stored folder always ends with a separator; the directory is created first if it is
        // missing.
        FolderPath = path + "/";
    }

    public AudioRecoderUtils() {
        // Defaults to a folder named AUDIO_CHOSEN_DIR under the disk cache directory.
        this(FileUtils.getDirectory(FileHelper.getDiskCacheDir(BaseLibConfig.getContext(), AUDIO_CHOSEN_DIR).getAbsolutePath()));
    }

    public interface OnAudioStatusUpdateListener {
        /**
         * 录音中...
         *
         * @param db   当前声音分贝
         * @param time 录音时长
         */
        void onUpdate(double db, long time);

        /**
         * 停止录音
         *
         * @param audioFilePath 文件路径
         * @param audioTime     录音时长
         */
        void onStop(String audioFilePath, long audioTime);

        /**
         * Called from the sound-size callback on each update at or past MAX_LENGTH until the
         * recorder stops.
         */
        void onStopAuto();

        /**
         * 错误信息
         *
         * @param message 错误信息
         */
        void onError(String message);
    }

    /**
     * Must be set before initRecordEvent's callbacks or recordStop run, since they call the
     * listener directly.
     */
    public static void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        audioStatusUpdateListener = listener;
    }

    private static OnAudioStatusUpdateListener audioStatusUpdateListener;

    public static MediaPlayer mMediaPlayer = null;
    public static boolean playing = false;
    public static AnimationDrawable animationDrawable;

    public static void playAudio(String netPath, final ImageView ivAudioAnim) {
        playAudio(netPath, ivAudioAnim, R.drawable.anim_audio);
    }

    public static void playAudio(String netPath, final ImageView ivAudioAnim, final int id) {
        // 播放音频时停止视频播放
        GSYVideoManager.releaseAllVideos();
        try {
            if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
            // While a clip plays, this call only stops and releases it and resets the icon;
            // netPath is not played.
            if (playing) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                ivAudioAnim.setImageResource(id);
                animationDrawable = (AnimationDrawable) ivAudioAnim.getDrawable();
                animationDrawable.stop();
                playing = false;
            } else {
                // prepare() is synchronous, so this blocks until the source, local or network, is
                // ready.
                mMediaPlayer = new MediaPlayer();
                // 设置媒体数据源
                mMediaPlayer.setDataSource(netPath);
                // 准备播放
                mMediaPlayer.prepare();
                // 注册一个监听器
                mMediaPlayer.setOnCompletionListener(mp -> {
                    // On completion the player is released and the animation stopped, so the next
                    // call builds a fresh player.
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    ivAudioAnim.setImageResource(id);
                    animationDrawable = (AnimationDrawable) ivAudioAnim.getDrawable();
                    animationDrawable.stop();
                    playing = false;
                });
                mMediaPlayer.start();
                // The id must be an animation drawable; otherwise the cast throws and the catch
                // below swallows it.
                ivAudioAnim.setImageResource(id);
                animationDrawable = (AnimationDrawable) ivAudioAnim.getDrawable();
                animationDrawable.start();
                playing = true;
            }
        } catch (Exception e) {
            // Errors from the data source, prepare or the casts are only printed; playing is set
            // only after start succeeds.
            e.printStackTrace();
        }
    }

    public void initRecordEvent(RecordManager recordManager) {
        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                LogHelper.i(TAG, String.format("onStateChange %s", state.name()));
                // No state is handled; each change is only logged.
                switch (state) {
                    default:
                        break;
                }
            }

            @Override
            public void onError(String error) {
                LogHelper.i(TAG, "onError:" + error);
            }
        });

        recordManager.setRecordSoundSizeListener(soundSize -> {
            // Elapsed time is now minus startTime: with startTime 10,000 and a callback at 70,000,
            // elapsed is 60,000, which equals MAX_LENGTH and triggers onStopAuto.
            audioStatusUpdateListener.onUpdate(soundSize, System.currentTimeMillis() - startTime);
            if (System.currentTimeMillis() - startTime >= MAX_LENGTH) {
                audioStatusUpdateListener.onStopAuto();
            }
        });

        recordManager.setRecordResultListener(result -> {
            // The path is stored before recordStop so that onStop receives it.
            mAudioFilePath = result.getAbsolutePath();
            recordStop(recordManager);
        });
    }

    /**
     * 录音开始
     */
    public void recordStart(RecordManager recordManager) {
        // Passes the extension, the folder and the 512000 limit to the cache cleanup before each
        // recording.
        FileUtils.manageDiretoryCache("mp3", FolderPath, MAX_DIRECTORY_SIZE);
        recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        // Records at 16000 Hz.
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
        recordManager.changeRecordDir(FolderPath);
        recordManager.start();
        // Timing starts after start() returns; both the duration and the auto-stop checks measure
        // from here.
        startTime = System.currentTimeMillis();
    }

    public void recordStop(RecordManager recordManager) {
        // 结束时间
        endTime = System.currentTimeMillis();
        recordManager.stop();
        try {
            // The path is cleared after a successful report so a later stop cannot report the same
            // file again; if the listener throws a RuntimeException, the recorded file is deleted
            // instead.
            audioStatusUpdateListener.onStop(mAudioFilePath, endTime - startTime);
            mAudioFilePath = "";
        } catch (RuntimeException e) {
            if (!TextUtils.isEmpty(mAudioFilePath)) {
                File file = new File(mAudioFilePath);
                if (file.exists()) {
                    file.delete();
                }
                mAudioFilePath = "";
            }
        }
    }
}
