package com.bellano.dwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Reading a truncated DWF stream: the reads end at the end of the stream, which the next read
 * still sees. Without that they read the end for ever, so these cases have a time limit.
 */
public class DwfInputStreamTest {

    private static DwfInputStream in(String text) {
        return new DwfInputStream(new ByteArrayInputStream(text.getBytes()));
    }

    @Test(timeout = 10000)
    public void inputStreamReadsStopAtTheEndOfATruncatedStream() throws Exception {
        try {
            in("'Living ro").readString();
            fail("an unclosed string was read");
        } catch (DwfException expected) {
        }
        DwfInputStream in = in("room");
        assertEquals("room", in.readString());
        assertEquals(-1, in.read());
        in = in("Text");
        assertEquals("Text", in.readTextToken());
        assertEquals(-1, in.read());
        in = in("A4");
        assertEquals("A4", in.readAsciiString());
        assertEquals(-1, in.read());
        in = in(" \n");
        assertEquals(2, in.skipWhitespace());
        assertEquals(-1, in.read());
        in = in("1200");
        assertEquals(1200, in.readInt());
        assertEquals(-1, in.read());
        in = in("1.5");
        assertEquals(1.5f, in.readFloat(), 0f);
        assertEquals(-1, in.read());
    }
}
