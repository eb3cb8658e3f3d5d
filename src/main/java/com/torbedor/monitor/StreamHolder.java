package com.torbedor.monitor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds the stream of one write batch of the log writer: writes go to it, and flush also closes it
 * (the writer opens a new stream for every batch). A null stream takes nothing.
 */
public class StreamHolder extends OutputStream {

    private OutputStream stream;

    public StreamHolder(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void write(int b) throws IOException {
        if (stream != null) {
            stream.write(b);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (stream != null) {
            stream.write(b, off, len);
        }
    }

    @Override
    public void flush() throws IOException {
        if (stream != null) {
            try {
                stream.flush();
            } finally {
                close();
            }
        }
    }

    @Override
    public void close() throws IOException {
        OutputStream s = stream;
        stream = null;
        if (s != null) {
            s.close();
        }
    }
}
