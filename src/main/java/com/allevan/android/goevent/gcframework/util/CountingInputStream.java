/*
 * Wraps another input stream and keeps a running tally of what its read methods report, so a
 * caller that reads through a decoder stacked on top, such as the zip extraction task, can tell
 * how much raw input has been consumed against a known total.
 */
package com.allevan.android.goevent.gcframework.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class CountingInputStream extends FilterInputStream {

    public int count = 0;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        count++;
        return b;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        int b = super.read(buffer, byteOffset, byteCount);
        count += b;
        return b;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int b = super.read(buffer);
        count += b;
        return b;
    }

    public int getCount() {
        return count;
    }
}
