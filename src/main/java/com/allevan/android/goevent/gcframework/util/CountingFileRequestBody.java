/*
 * Streams a file as an OkHttp request body while reporting upload progress. The declared length is
 * the file size, and writeTo copies the file into the sink in chunks, telling the listener the
 * running byte total after each one.
 */
package com.allevan.android.goevent.gcframework.util;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {

    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            long total = 0;
            source = Okio.source(file);

            long read;
            // Reads up to 2048 bytes per pass and flushes each, so progress follows bytes pushed
            // out; a 5000-byte file reports 2048, 4096 and 5000.
            while ((read = source.read(sink.buffer(), 2048)) != -1) {
                total += read;
                sink.flush();
                // Called without a null check, so a listener must always be supplied.
                this.listener.transferred(total);
            }
        } finally {
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
