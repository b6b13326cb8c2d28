/*
 * Wraps an InputStream so that a callback runs whenever close is called, after the wrapped
 * stream's own close, whether or not that close throws.
 */
package com.hp.sync.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A FilterInputStream which allows a callback to be called on an 'InputStream.close()'
 */
public class CloseCallbackInputStream extends FilterInputStream {
    private final CloseCallback closeCallback;

    public  CloseCallbackInputStream(InputStream in, CloseCallback closeCallback) {
        super(in);
        this.closeCallback = closeCallback;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // Because this runs in finally, an exception thrown by onClose replaces any
            // IOException from super.close.
            closeCallback.onClose();
        }
    }

    public interface CloseCallback {
        void onClose();
    }

}
