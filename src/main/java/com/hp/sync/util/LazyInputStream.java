package com.hp.sync.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that obtains its underlying stream from a memoized supplier on first use, so the
 * actual resource is resolved only when the stream is accessed. Every call, including
 * {@code close}, {@code equals}, {@code hashCode} and {@code toString}, is delegated to the
 * supplied stream, except that an instance always equals itself.
 */
public class LazyInputStream extends InputStream {
    private final Supplier<? extends InputStream> inputStreamSupplier;

    public LazyInputStream(Supplier<? extends InputStream> inputStreamSupplier) {
        // Memoizing means the wrapped supplier is asked for a stream on first use only, and every
        // later call reuses that same stream. A null supplier is rejected here, at construction.
        this.inputStreamSupplier = Suppliers.memoize(Preconditions.checkNotNull(inputStreamSupplier));
    }

    @Override
    public int read() throws IOException {
        return getInputStreamFromSupplier().read();
    }

    @Override
    public int hashCode() {
        return getInputStreamFromSupplier().hashCode();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return getInputStreamFromSupplier().read(b);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || getInputStreamFromSupplier().equals(obj);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return getInputStreamFromSupplier().read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return getInputStreamFromSupplier().skip(n);
    }

    @Override
    public String toString() {
        return getInputStreamFromSupplier().toString();
    }

    @Override
    public int available() throws IOException {
        return getInputStreamFromSupplier().available();
    }

    @Override
    public void close() throws IOException {
        // Even close goes through the supplier, so closing an instance that was never read still
        // resolves the stream once.
        getInputStreamFromSupplier().close();
    }

    @Override
    public void mark(int readlimit) {
        getInputStreamFromSupplier().mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        getInputStreamFromSupplier().reset();
    }

    @Override
    public boolean markSupported() {
        return getInputStreamFromSupplier().markSupported();
    }

    private InputStream getInputStreamFromSupplier() {
        // A supplier that yields null fails here with NullPointerException on every call, not at
        // construction.
        return Preconditions.checkNotNull(inputStreamSupplier.get());
    }
}
