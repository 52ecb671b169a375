package com.bellano.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.bellano.io.event.StreamProgressListener;

/**
 * <code>ProgressInputStream</code> tells its listeners how much of a stream
 * of known length has been read.
 */
public class ProgressInputStream extends FilterInputStream {
	private final Vector listeners = new Vector();

	/** Total length in bytes, 0 if unknown. */
	private final int length;

	private int bytesRead;

	private int percent;

	private boolean completed;

	/**
	 * @param in
	 *            the stream to read
	 * @param totalLength
	 *            its length in bytes, or a negative value if unknown
	 */
	public ProgressInputStream(InputStream in, int totalLength) {
		super(in);
		length = Math.max(totalLength, 0);
	}

	public void addProgressListener(StreamProgressListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Gets the total length in bytes, 0 if unknown.
	 */
	public int getLength() {
		return length;
	}

	public int read() throws IOException {
		int b = super.read();

		advance(b < 0 ? -1 : 1);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);

		advance(n);
		return n;
	}

	/**
	 * Counts the bytes of one read and fires the events, -1 meaning the end of
	 * the stream.
	 */
	private void advance(int n) {
		if (n < 0) {
			if (!completed) {
				completed = true;
				for (int i = 0; i < listeners.size(); i++) {
					((StreamProgressListener) listeners.elementAt(i)).readCompleted();
				}
			}
			return;
		}
		if (n == 0) {
			return;
		}
		bytesRead += n;
		for (int i = 0; i < listeners.size(); i++) {
			((StreamProgressListener) listeners.elementAt(i)).bytesRead(n);
		}
		if (length > 0) {
			int newPercent = (int) Math.min(100, bytesRead * 100L / length);

			if (newPercent != percent) {
				percent = newPercent;
				for (int i = 0; i < listeners.size(); i++) {
					((StreamProgressListener) listeners.elementAt(i))
							.progressChanged(percent);
				}
			}
		}
	}
}
