package com.tg.baselib.log.network.upload;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Progress of an upload in percent (0..100) over all files added with addSumLength; completes
 * when every byte is written, at once when there is nothing to upload.
 */
public class UploadOnSubscribe implements ObservableOnSubscribe<Integer> {
    private ObservableEmitter<Integer> mEmitter;
    private long mSumLength;
    private long mUploaded;
    private int mPercent = -1;

    @Override
    public synchronized void subscribe(ObservableEmitter<Integer> emitter) {
        mEmitter = emitter;
        // onWritten returns early while the total is 0, so without this the stream would never
        // complete.
        if (mSumLength == 0) {
            emitter.onComplete();
        }
    }

    public synchronized void addSumLength(long length) {
        mSumLength += length;
    }

    /**
     * Called by UploadRequestBody for each chunk written.
     */
    synchronized void onWritten(long bytes) {
        // Counted before the emitter check, so bytes written before subscribe or after dispose
        // still count toward later percents.
        mUploaded += bytes;
        if (mEmitter == null || mEmitter.isDisposed() || mSumLength == 0) return;
        // Example: 3,000 of 12,000 bytes gives 25. The min keeps it at 100 when more bytes are
        // written than were added.
        int percent = (int) Math.min(100, mUploaded * 100 / mSumLength);
        // Chunks that stay within the same percent emit nothing.
        if (percent != mPercent) {
            mPercent = percent;
            mEmitter.onNext(percent);
            if (percent == 100) {
                mEmitter.onComplete();
            }
        }
    }
}
