package com.tg.component.views;

import android.content.Context;

import com.zlw.main.recorderlib.RecordManager;

import java.io.File;

/**
 * Records the microphone into a given file with the app's recorder (RecordManager) and reports
 * the loudness of the last moments.
 */
public class AudioRecorder {

    private final Context mContext;
    private File mTarget;
    private File mRecordDir;
    /**
     * Volatile so that a reader on another thread sees the latest value the listener wrote.
     */
    private volatile int mMaxAmplitude;

    public AudioRecorder(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Starts recording; the recording is found at path once stopRecord returns. */
    public void startRecord(String path) {
        mTarget = new File(path);
        // a folder of its own, so the recorder's one file in it is this recording
        mRecordDir = new File(mContext.getCacheDir(), "audio_recorder");
        // Emptying the folder first means that after stop, a single file in it can only be this
        // recording.
        File[] old = mRecordDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        mMaxAmplitude = 0;
        RecordManager manager = RecordManager.getInstance();
        manager.changeRecordDir(mRecordDir.getAbsolutePath());
        // Drops any result listener an earlier user of the shared manager left behind.
        manager.setRecordResultListener(null);
        // Turns dB back into a linear amplitude, 10^(dB/20), capped at 16-bit full scale. For
        // example, 60 dB gives 1000 and 90 dB gives about 31623.
        manager.setRecordSoundSizeListener(db -> mMaxAmplitude = (int) Math.min(32767, Math.pow(10, db / 20.0)));
        manager.start();
    }

    public void stopRecord() {
        RecordManager.getInstance().stop();
        RecordManager.getInstance().setRecordSoundSizeListener(null);
        // The target is written only when exactly one file was recorded; otherwise it is left as
        // it was.
        File[] recorded = mRecordDir == null ? null : mRecordDir.listFiles();
        if (recorded != null && recorded.length == 1 && mTarget != null) {
            File parent = mTarget.getParentFile();
            if (parent != null) {
                // The target's folder may not exist yet, and a rename cannot create it.
                parent.mkdirs();
            }
            recorded[0].renameTo(mTarget);
        }
    }

    /** The loudness of the last moments, 0 to 32767. */
    public int getMaxAmplitude() {
        return mMaxAmplitude;
    }
}
