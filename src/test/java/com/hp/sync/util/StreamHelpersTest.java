/*
 * Checks two stream wrappers. LazyInputStream calls its supplier only on first read and then reads
 * through the stream it returned. CloseCallbackInputStream still runs its callback when the
 * wrapped stream's close throws.
 */
package com.hp.sync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class StreamHelpersTest {

    @Test
    public void lazyStreamOpensOnFirstUseOnly() throws IOException {
        AtomicInteger opened = new AtomicInteger();
        InputStream lazy = new LazyInputStream(() -> {
            opened.incrementAndGet();
            return new ByteArrayInputStream(new byte[] {7, 8});
        });
        // Constructing the wrapper opens nothing.
        assertEquals(0, opened.get());
        assertEquals(7, lazy.read());
        assertEquals(8, lazy.read());
        assertEquals(-1, lazy.read());
        // Three reads, end of stream included, called the supplier exactly once.
        assertEquals(1, opened.get());
    }

    @Test
    public void closeCallbackRunsEvenWhenTheWrappedCloseFails() {
        AtomicInteger callbacks = new AtomicInteger();
        InputStream failing = new FilterInputStream(new ByteArrayInputStream(new byte[0])) {
            @Override
            public void close() throws IOException {
                // Every close fails, so the callback must run on the failing path.
                throw new IOException("close failed");
            }
        };
        try (InputStream in = new CloseCallbackInputStream(failing, callbacks::incrementAndGet)) {
            assertEquals(-1, in.read());
        } catch (IOException e) {
            // try-with-resources passes the close failure to this catch; by then the callback has
            // run exactly once.
            assertEquals("close failed", e.getMessage());
            assertEquals(1, callbacks.get());
            return;
        }
        // Reached only if close completed without throwing.
        fail("close did not throw");
    }
}
