// Stand-in for ZlwAudioRecorder: one recording with MediaRecorder from the microphone into a file
// of the record dir. State changes, sound size (polled every 100 ms) and the result file are
// reported on the main thread.
package com.zlw.main.recorderlib.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordHelper {

    private static final String TAG = "RecordHelper";

    /**
     * No PAUSE here, while the library can pause and resume recording.
     */
    public enum RecordState {
        IDLE, RECORDING, STOP, FINISH
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordState state = RecordState.IDLE;
    private MediaRecorder recorder;
    private File file;
    private RecordStateListener stateListener;
    private RecordSoundSizeListener soundSizeListener;
    private RecordResultListener resultListener;

    private final Runnable soundPoll = new Runnable() {
        @Override
        public void run() {
            if (state != RecordState.RECORDING || recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            int db = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
            if (soundSizeListener != null) {
                soundSizeListener.onSoundSize(db);
            }
            main.postDelayed(this, 100);
        }
    };

    public void setListeners(RecordStateListener state, RecordSoundSizeListener soundSize, RecordResultListener result) {
        this.stateListener = state;
        this.soundSizeListener = soundSize;
        this.resultListener = result;
    }

    public void start(RecordConfig config) {
        if (state == RecordState.RECORDING) {
            return;
        }
        File dir = new File(config.getRecordDir());
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS", Locale.US).format(new Date());
        file = new File(dir, name + config.getFormat().extension);
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(config.getFormat().outputFormat);
            r.setAudioEncoder(config.getFormat().audioEncoder);
            r.setAudioSamplingRate(config.getSampleRate());
            r.setAudioChannels(1);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            Logger.e(e, TAG, "start failed");
            r.release();
            file.delete();
            notifyError("start failed: " + e.getMessage());
            return;
        }
        recorder = r;
        changeState(RecordState.RECORDING);
        main.postDelayed(soundPoll, 100);
    }

    public void stop() {
        if (state != RecordState.RECORDING) {
            return;
        }
        main.removeCallbacks(soundPoll);
        changeState(RecordState.STOP);
        MediaRecorder r = recorder;
        recorder = null;
        boolean ok = true;
        try {
            r.stop();
        } catch (RuntimeException e) {
            // stop right after start: nothing was recorded
            Logger.e(e, TAG, "stop failed");
            ok = false;
        } finally {
            r.release();
        }
        File result = file;
        if (!ok) {
            result.delete();
            notifyError("no audio recorded");
            changeState(RecordState.IDLE);
            return;
        }
        changeState(RecordState.FINISH);
        main.post(() -> {
            if (resultListener != null) {
                resultListener.onResult(result);
            }
        });
        changeState(RecordState.IDLE);
    }

    private void changeState(RecordState newState) {
        state = newState;
        main.post(() -> {
            if (stateListener != null) {
                stateListener.onStateChange(newState);
            }
        });
    }

    private void notifyError(String error) {
        main.post(() -> {
            if (stateListener != null) {
                stateListener.onError(error);
            }
        });
    }
}
