// Stand-in for ZlwAudioRecorder: format, sample rate and folder of the recordings.
package com.zlw.main.recorderlib.recorder;

import android.media.MediaRecorder;

public class RecordConfig {

    /**
     * MediaRecorder has no MP3 encoder: MP3 recordings are AAC in an ADTS stream, which players
     * recognise by content; the file keeps the .mp3 name the callers manage.
     */
    public enum RecordFormat {
        /**
         * The only format here, while the library also records WAV and PCM.
         */
        MP3(".mp3", MediaRecorder.OutputFormat.AAC_ADTS, MediaRecorder.AudioEncoder.AAC);

        final String extension;
        final int outputFormat;
        final int audioEncoder;

        RecordFormat(String extension, int outputFormat, int audioEncoder) {
            this.extension = extension;
            this.outputFormat = outputFormat;
            this.audioEncoder = audioEncoder;
        }
    }

    private RecordFormat format = RecordFormat.MP3;
    private int sampleRate = 16000;
    private String recordDir;

    public RecordFormat getFormat() {
        return format;
    }

    public RecordConfig setFormat(RecordFormat format) {
        this.format = format;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public RecordConfig setRecordDir(String recordDir) {
        this.recordDir = recordDir;
        return this;
    }
}
