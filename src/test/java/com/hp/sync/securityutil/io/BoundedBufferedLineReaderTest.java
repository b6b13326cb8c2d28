/*
 * Checks that BoundedBufferedLineReader, configured through its Builder over in-memory text,
 * enforces three limits: line count, line length and total length. Each limit can fail, truncate
 * or, for line length, split. Each test hands a configured builder to assertLines. That helper
 * reads the expected lines and then expects either a clean end of input (null) or an IOException
 * carrying exactly the given message. Truncating and splitting modes are expected to end without
 * any error.
 */
package com.hp.sync.securityutil.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class BoundedBufferedLineReaderTest {

    private static BoundedBufferedLineReader.Builder over(String text) {
        return new BoundedBufferedLineReader.Builder(new StringReader(text));
    }

    /** Reads the expected lines, then expects the given failure message, or end (null) if none. */
    private static void assertLines(BoundedBufferedLineReader.Builder builder, String failure, String... lines)
            throws IOException {
        try (BoundedBufferedLineReader reader = builder.build()) {
            for (String line : lines) {
                assertEquals(line, reader.readLine());
            }
            try {
                assertNull(reader.readLine());
                // Reached only when readLine returned null. fail throws an AssertionError rather
                // than an IOException, so the catch below does not swallow it.
                if (failure != null) {
                    fail("expected " + failure);
                }
            } catch (IOException e) {
                assertEquals(failure, e.getMessage());
            }
        }
    }

    @Test
    public void lineCountStopsOrTruncates() throws IOException {
        // Three lines against a limit of two: "a" and "b" come back, and the third read raises
        // "Too many lines ", trailing space included.
        assertLines(over("a\nb\nc").maximumLines(2), "Too many lines ", "a", "b");
        assertLines(over("a\nb\nc").maximumLines(2).truncateOverMaximumLineCount(), null, "a", "b");
    }

    @Test
    public void lineLengthFailsTruncatesOrSplits() throws IOException {
        String text = "abcdefg\r\nhi";
        // "abcdefg" has seven characters against a limit of three, so the very first read fails
        // and no line is expected.
        assertLines(over(text).maximumLineLength(3), "Line length exceeded maximum length of 3");
        assertLines(over(text).maximumLineLength(3).truncateOverMaximumLineLength(), null, "abc", "hi");
        // Seven characters cut into pieces of three give "abc", "def" and "g". The CRLF is
        // consumed as one terminator and yields no empty line before "hi".
        assertLines(over(text).maximumLineLength(3).splitOverMaximumLineLength(), null, "abc", "def", "g", "hi");
    }

    @Test
    public void inputExactlyAtEachLimitIsReadInFull() throws IOException {
        assertLines(over("a\nb\n").maximumLines(2), null, "a", "b");
        // "ab\ncd" is five characters, newline included, so the limit of five is reached but not
        // exceeded.
        assertLines(over("ab\ncd").maximumLength(5), null, "ab", "cd");
        assertLines(over("abc\nhi").maximumLineLength(3), null, "abc", "hi");
        assertLines(over("abc\nhi").maximumLineLength(3).splitOverMaximumLineLength(), null, "abc", "hi");
    }

    @Test
    public void totalLengthFailsOrTruncates() throws IOException {
        // Eight characters against a limit of five: only "ab" comes back before the failure. In
        // truncate mode "ab" and "cd" are returned and then a plain end.
        assertLines(over("ab\ncd\nef").maximumLength(5), "File too long", "ab");
        assertLines(over("ab\ncd\nef").maximumLength(5).truncateOverMaximumLength(), null, "ab", "cd");
    }
}
