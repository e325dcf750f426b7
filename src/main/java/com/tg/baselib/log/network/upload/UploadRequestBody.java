/*
 * Streams a file as application/octet-stream in reads of up to 8 KiB, reporting each read's size
 * to the attached UploadOnSubscribe after handing those bytes to the sink. contentLength equals
 * the file size, so passing it to addSumLength lets the percentage reach 100.
 */
package com.tg.baselib.log.network.upload;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file body that reports each written chunk to its UploadOnSubscribe.
 */
public class UploadRequestBody extends RequestBody {
    private static final int CHUNK = 8 * 1024;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final File mFile;
    private UploadOnSubscribe mUploadOnSubscribe;

    public UploadRequestBody(File file) {
        mFile = file;
    }

    public void setUploadOnSubscribe(UploadOnSubscribe uploadOnSubscribe) {
        mUploadOnSubscribe = uploadOnSubscribe;
    }

    @Override
    public MediaType contentType() {
        return OCTET_STREAM;
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (Source source = Okio.source(mFile)) {
            Buffer buffer = new Buffer();
            long read;
            // read returns up to CHUNK bytes, or -1 at end of file; sink.write moves exactly those
            // bytes out of buffer, leaving it empty for the next read.
            while ((read = source.read(buffer, CHUNK)) != -1) {
                sink.write(buffer, read);
                if (mUploadOnSubscribe != null) {
                    mUploadOnSubscribe.onWritten(read);
                }
            }
        }
    }
}
