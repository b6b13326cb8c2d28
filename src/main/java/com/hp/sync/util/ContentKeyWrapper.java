/*
 * Gathers the keys used to wrap a content key: the key passed to unwrappedContentKey, the customer
 * key, the workspace key and a single user-or-share key. The nested Builder checks each value
 * against null as it is set. build produces the immutable object only when all four slots are
 * filled. Its rules match ContentKeyUnwrapper; only the content-key setter's name differs.
 */
package com.hp.sync.util;

import com.google.common.base.Preconditions;
import com.hp.sync.crypto.CustomerKey;
import com.hp.sync.crypto.WrappedKey;

/** Holds all the keys needed to wrap a content key. */
public final class ContentKeyWrapper {
    private final WrappedKey contentKey;
    private final CustomerKey customerKey;
    private final WrappedKey userOrShareKey;
    private final WrappedKey workspaceKey;

    /**
     * Takes a snapshot of the builder's current references; the builder can still be changed
     * without affecting this object.
     */
    private ContentKeyWrapper(Builder builder) {
        contentKey        = builder.contentKey;
        customerKey       = builder.customerKey;
        userOrShareKey    = builder.userOrShareKey;
        workspaceKey      = builder.workspaceKey;
    }

    /** builder for ContentKeyWrapper. */
    public static class Builder {
        private WrappedKey contentKey;
        private CustomerKey customerKey;
        /**
         * One slot serves both user and share keys, and whichever setter runs first claims it.
         */
        private WrappedKey userOrShareKey;
        private WrappedKey workspaceKey;

        public Builder unwrappedContentKey(final WrappedKey contentKey) {
            this.contentKey = Preconditions.checkNotNull(contentKey);

            return this;
        }

        public Builder customerKey(final CustomerKey customerKey) {
            this.customerKey = Preconditions.checkNotNull(customerKey);

            return this;
        }

        /**
         * Throws IllegalArgumentException if either setter has already filled the slot, before the
         * argument is looked at; a null first argument throws NullPointerException and leaves the
         * slot free.
         */
        public Builder wrappedUserKey(final WrappedKey userKey) {
            if (this.userOrShareKey != null) {
                throw new IllegalArgumentException("Can only specify User OR Share key. ");
            }

            this.userOrShareKey = Preconditions.checkNotNull(userKey);
            return this;
        }

        public Builder wrappedShareKey(final WrappedKey shareKey) {
            if (this.userOrShareKey != null) {
                throw new IllegalArgumentException("Can only specify User OR Share key. ");
            }

            this.userOrShareKey = Preconditions.checkNotNull(shareKey);
            return this;
        }

        public Builder wrappedWorkspaceKey(final WrappedKey workspaceKey) {
            this.workspaceKey = Preconditions.checkNotNull(workspaceKey);

            return this;
        }

        public ContentKeyWrapper build() {
            // All four values must be present; for instance, setting the customer, content and
            // share keys without a workspace key throws IllegalArgumentException here.
            if ((customerKey != null) &&
                (userOrShareKey != null) &&
                (workspaceKey != null) &&
                (contentKey != null)) {
                return new ContentKeyWrapper(this);
            } else {
                throw new IllegalArgumentException("Must specify customer key, workspace key, " +
                    "content key and user or share key.");
            }
        }
    }
}
