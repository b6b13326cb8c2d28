package com.hp.cmx.sdk.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.hp.cmx.sdk.model.ContentBlockMetadata;
import com.hp.sync.util.JsonSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Used for parsing multipart streams.
 *
 */
public class MultipartStreamWrapper {

    MultipartStream multipartStream;

    /**
     * Constructs a parser over the given multipart stream; {@link #init()} must be called before reading parts.
     * @param istream The multipart stream to parse.
     * @param contentType The content type header of the request that the stream came from.
     * @throws Exception thrown if the multipart stream cannot be parsed
     */
    public MultipartStreamWrapper(InputStream istream, String contentType) throws Exception {
        if (contentType == null) {
            throw new Exception("Content type header not found");
        }

        // The search is case-sensitive, so a header spelling it "Boundary=" is rejected here.
        int beginIndex = contentType.indexOf("boundary=");
        if (beginIndex < 0) {
            throw new Exception("Multipart stream boundary is missing");
        }
        byte[] boundary = null;
        try {
            // The 9 skips the length of "boundary=", and everything after it up to the next ';' is
            // taken as the boundary, with surrounding quotes removed:
            // "multipart/mixed; boundary=abc" gives the bytes of "abc".
            String value = contentType.substring(beginIndex + 9);
            int endIndex = value.indexOf(';');
            if (endIndex >= 0) {
                value = value.substring(0, endIndex);
            }
            value = value.trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            boundary = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Exception("Unable to create multipart stream");
        }
        this.multipartStream = new MultipartStream(istream, boundary);
    }

    /**
     * Required initialization method which initializes the underlying multipart parser.
     * @throws Exception thrown if the multipart stream cannot be initialized
     */
    public void init() throws Exception {
        try {
            // Moves past any text before the first boundary, so the first part's headers are next
            // in the stream.
            this.multipartStream.skipPreamble();
        } catch (IOException e) { throw new Exception("Unable to initialize multipart stream"); }
    }

    /**
     * @return The asset metadata for the next part of the multipart stream.
     * @throws Exception thrown when the metadata JSON cannot be read from the stream.
     */
    @JsonIgnore
    public ContentBlockMetadata getAssetMetadata() throws Exception {
        ByteArrayOutputStream baos=null;
        ContentBlockMetadata metadata=null;
        try {
            // readBodyData reads from the current position up to the next boundary, so the part's
            // headers must already have been consumed through getHeaders().
            baos = getPartStream();
            InputStream is = new ByteArrayInputStream(baos.toByteArray() );
            metadata = JsonSerializer.deserialize(is, ContentBlockMetadata.class);
        } catch (IOException e) {
            throw new Exception("Unable to read asset metadata");
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    throw new Exception("Unable to close stream");
                }
            }
        }

        return metadata;
    }

    @JsonIgnore
    public ContentBlockMetadata getContentBlockMetadata() throws Exception {
        ByteArrayOutputStream asset=null;
        ContentBlockMetadata blockMetadata =null;
        try {
            asset=getPartStream();
            InputStream is = new ByteArrayInputStream(asset.toByteArray() );
            blockMetadata= JsonSerializer.deserialize(is, ContentBlockMetadata.class);
        } catch (IOException e) {
            throw new Exception("Unable to read block metadata");
        } finally {
            if (asset != null) {
                try {
                    asset.close();
                } catch (IOException e) {
                    throw new Exception("Unable to close stream");
                }
            }
        }
        return blockMetadata;
    }

    /**
     * Advances the stream and returns true if there is another part, false otherwise.
     * @return True if there is another part, false otherwise.
     * @throws Exception thrown if we cannot advance the stream.
     */
    public boolean nextPart() throws Exception {
        boolean nextPart = false;
        try {
            // After a body has been read, skipPreamble moves to the next boundary. It returns
            // false at the closing boundary, so this doubles as the loop condition over parts.
            nextPart = this.multipartStream.skipPreamble();
        } catch(IOException e) { throw new Exception("Unable to get next in multipart stream"); }
        return nextPart;
    }

    @JsonIgnore
    public ByteArrayOutputStream getContentPart() throws Exception {

        try {
            return getPartStream();
        } catch (MultipartStream.MalformedStreamException e) {
            throw new Exception("Unable to read content part from multipart stream");
        } catch (IOException e) {
            throw new Exception("Unable to read content part from multipart stream");
        }

    }

    @JsonIgnore
    public String getHeaders() throws Exception {

        try {
            return this.multipartStream.readHeaders();
        } catch (MultipartStream.MalformedStreamException e) {
            throw new Exception("Unable to read headers from multipart stream");
        }
    }

    /**
     * Read the body bytes at the current position of the stream
     * @return A ByteArrayOutputStream holding the body bytes of the current part
     * @throws MultipartStream.MalformedStreamException thrown if it cannot read from the stream
     * @throws IOException thrown if an error occurs reading from the stream
     */
    @JsonIgnore
    private ByteArrayOutputStream getPartStream() throws MultipartStream.MalformedStreamException, IOException {
        // Closing a ByteArrayOutputStream has no effect, so the returned buffer is still readable
        // after the try block ends.
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
            this.multipartStream.readBodyData(bos);
            return bos;
        }
    }

}
