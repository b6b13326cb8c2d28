/*
 * Holds one message for the messaging layer: routing key, body bytes, delivery tag, persistence
 * flag, and the reader and writer used to convert bodies. Instances come only from Builder, which
 * validates each setter as it is called. build() itself checks nothing, so fields that were never
 * set stay null. Body bytes are copied on the way in and again on the way out.
 */
package com.hp.cmx.messaging;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;

import org.apache.commons.codec.binary.StringUtils;

/**
 * This is an immutable object.
 */
public final class Message {
    private String routingKey;
    private byte[] body;
    private Long deliveryTag;
    private Boolean isPersistent;
    private MessageReader messageReader;
    private MessageWriter messageWriter;

    /**
     * Private, so Builder.build is the sole way to create one; the primitive isPersistent is boxed
     * into the Boolean field, so that field is never null.
     */
    private Message(String arg_routingKey, byte[] arg_body, MessageReader arg_messageReader,
            MessageWriter arg_messageWriter, Long arg_deliveryTag, boolean arg_isPersistent) {

        this.routingKey = arg_routingKey;
        this.body = arg_body;
        this.messageReader = arg_messageReader;
        this.messageWriter = arg_messageWriter;
        this.deliveryTag = arg_deliveryTag;
        this.isPersistent = arg_isPersistent;
    }

    @Override
    public String toString() {
        // omitNullValues drops an unset delivery tag from the output, and the body is decoded as
        // UTF-8 text.
        return Objects.toStringHelper(this)
                .omitNullValues()
                .add("routingKey", getRoutingKey())
                .add("deliveryTag", getDeliveryTag())
                .add("body", StringUtils.newString(body, "UTF8"))
                .toString();
    }

    public String getRoutingKey() {
        return routingKey;
    }

    public byte[] getBody() {
        if (this.body == null) {
            return null;
        }
        // Returns a fresh copy, so callers cannot alter the stored bytes.
        byte[] tmp = new byte[this.body.length];
        System.arraycopy(this.body, 0, tmp, 0, this.body.length);
        return tmp;
    }

    public boolean isPersistent() {
        return isPersistent;
    }

    public MessageReader getMessageReader() {
        return messageReader;
    }

    public MessageWriter getMessageWriter() {
        return messageWriter;
    }

    public <T> T getBodyAs(Class<T> jsonClass) {
        // Requires a reader set on the Builder; otherwise checkState throws IllegalStateException.
        Preconditions.checkState(messageReader != null);
        try {
            // Parse failures from the reader are rethrown unchecked as MalformedMessageException.
            return messageReader.getBodyAs(jsonClass, body);
        } catch (IOException e) {
            throw new MalformedMessageException(e);
        }
    }

    public Long getDeliveryTag() {
        return deliveryTag;
    }

    public static class Builder {
        private MessageReader messageReader;
        private MessageWriter messageWriter;
        private String routingKey;
        private byte[] body;
        private Long deliveryTag;
        private boolean isPersistent = false;

        public Builder() {
        }

        /**
         * Unlike the writer, a null reader is accepted here; it only fails later, in getBodyAs.
         */
        public Builder reader(MessageReader reader) {
            this.messageReader = reader;
            return this;
        }

        public Builder writer(MessageWriter writer) {
            Preconditions.checkArgument(writer != null, "writer is null");
            this.messageWriter = writer;
            return this;
        }

        public Builder persistent(boolean persistent) {
            this.isPersistent = persistent;
            return this;
        }

        public Builder routingKey(String routingKey) {
            // Rejects both null and empty keys with IllegalArgumentException.
            Preconditions.checkArgument(org.apache.commons.lang.StringUtils.isNotEmpty(routingKey),
                    "routingKey is null");
            this.routingKey = routingKey;
            return this;
        }

        public Builder body(byte[] body) {
            Preconditions.checkArgument(body != null, "body is null");
            // Copies the caller's array, so later changes to that array do not reach the message.
            this.body = new byte[body.length];
            System.arraycopy(body, 0, this.body, 0, body.length);
            return this;
        }

        public <T> Builder body(T body) throws IOException {
            // Order matters: writer(...) must be called before this overload, or checkState fails.
            // Whichever body call runs last sets the body.
            Preconditions.checkState(messageWriter != null);
            this.body = messageWriter.writeBody(body);
            return this;
        }

        public Builder deliveryTag(Long deliveryTag) {
            this.deliveryTag = deliveryTag;
            return this;
        }

        public Message build() {
            return new Message(routingKey, body, messageReader, messageWriter, deliveryTag, isPersistent);
        }
    }
}
