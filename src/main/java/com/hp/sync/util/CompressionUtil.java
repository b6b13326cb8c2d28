package com.hp.sync.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compression utils
 */
public final class CompressionUtil {
    /**
     * Chunk buffer size for both directions: 64 * 1024 = 65536 bytes.
     */
    public static final int ZLIB_BUFFER_SIZE = 64 * 1024;

    private CompressionUtil() {
    }

    /**
     * compress the raw data into the output stream
     * @param rawData raw data
     * @param compressionStream out stream
     * @throws IOException in case there was a writing error
     */
    public static void compress(byte[] rawData, OutputStream compressionStream) throws IOException {
        // Writes zlib-format output in chunks of at most ZLIB_BUFFER_SIZE bytes. The output stream
        // is neither flushed nor closed here.
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(rawData);
            // finish() must come before the loop, because finished() only turns true after
            // finish() has been called.
            deflater.finish();
            byte[] compressedData = new byte[ZLIB_BUFFER_SIZE];
            while (!deflater.finished()) {
                int nBytes = deflater.deflate(compressedData, 0, ZLIB_BUFFER_SIZE);
                compressionStream.write(compressedData, 0, nBytes);
            }
        } finally {
            // end() releases the native zlib memory even when a write throws.
            deflater.end();
        }
    }

    /**
     * uncompress the compressed data into the outputStream
     * @param compressedData compressed data
     * @param decompressedStream out stream
     * @return number of bytes that were written
     * @throws IOException in case there was a writing error
     */
    public static long decompress(byte[] compressedData, OutputStream decompressedStream)
            throws DataFormatException, IOException {
        long outputSize = 0;
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(compressedData);
            byte[] decompressedData = new byte[ZLIB_BUFFER_SIZE];
            // The loop stops at the end of the zlib stream, and any input bytes after that point
            // are not read.
            while (!inflater.finished()) {
                int decompressedDataLength = inflater.inflate(decompressedData, 0, ZLIB_BUFFER_SIZE);
                // No output while more input is needed means the input ended before the stream was finished.
                if ((decompressedDataLength == 0) && inflater.needsInput()) {
                    return outputSize;
                }
                decompressedStream.write(decompressedData, 0, decompressedDataLength);
                outputSize += decompressedDataLength;
            }
            return outputSize;
        } finally {
            inflater.end();
        }
    }
}
