// Stand-in for ZlwAudioRecorder: the loudness of the recording in dB, several times a second.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {
    void onSoundSize(int soundSize);
}
