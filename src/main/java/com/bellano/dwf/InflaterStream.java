package com.bellano.dwf;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * InflaterInputStream that exposes its input buffer and the number of
 * bytes in it.
 *
 */
public class InflaterStream extends InflaterInputStream {

    public InflaterStream(InputStream in) {
	super(in);
    }

    public InflaterStream(InputStream in, Inflater inflater) {
	super(in, inflater);
    }

    public InflaterStream(InputStream in, Inflater inflater, int size) {
	super(in, inflater, size);
    }

    public byte[] getBuffer() {
	// The live input buffer is returned, not a copy; the next read may refill it.
	return buf;
    }

    public int getLength() {
	// This is the number of valid bytes in buf from the last fill from the underlying stream.
	return len;
    }

}
