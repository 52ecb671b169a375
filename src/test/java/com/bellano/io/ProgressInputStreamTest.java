/*
 * Wraps an in-memory stream of the given length in a ProgressInputStream with the given total and
 * records each listener call: percents and the end go into a list, byte counts are summed into a
 * field, and tests compare the list as text.
 */
package com.bellano.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.bellano.io.event.StreamProgressListener;

public class ProgressInputStreamTest {
	private final List<String> events = new ArrayList<String>();

	private int bytes;

	private ProgressInputStream stream(int streamLength, int totalLength) {
		ProgressInputStream in = new ProgressInputStream(
				new ByteArrayInputStream(new byte[streamLength]), totalLength);
		in.addProgressListener(new StreamProgressListener() {
			public void progressChanged(int percent) {
				events.add(percent + "%");
			}

			public void bytesRead(int deltaBytes) {
				bytes += deltaBytes;
			}

			public void readCompleted() {
				events.add("end");
			}
		});
		return in;
	}

	@Test
	public void reportsProgressAndEnd() throws Exception {
		ProgressInputStream in = stream(8, 8);
		byte[] buffer = new byte[2];

		in.read();
		in.read();
		while (in.read(buffer) > 0) {
		}
		// With 8 bytes, the two single reads give 1 * 100 / 8 = 12 and 25 percent, and reads of 2
		// bytes give 50, 75 and 100. A read past the end must not report the end a second time.
		in.read();
		assertEquals(8, bytes);
		assertEquals("[12%, 25%, 50%, 75%, 100%, end]", events.toString());
	}

	@Test
	public void unknownLengthGivesNoPercent() throws Exception {
		// A total of -1 gives length 0 and no percents; reads of 4 and 1 bytes still add up to 5.
		ProgressInputStream in = stream(5, -1);

		assertEquals(0, in.getLength());
		while (in.read(new byte[4]) > 0) {
		}
		assertEquals(5, bytes);
		assertEquals("[end]", events.toString());
	}
}
