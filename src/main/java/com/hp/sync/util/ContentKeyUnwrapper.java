/*
 * Collects the four keys needed to unwrap a content key: the wrapped content key, the customer
 * key, one user-or-share key and the workspace key. Values are set one at a time on the nested
 * Builder, and each setter rejects null. build creates the immutable holder only once all four are
 * present. User and share keys share one slot, so only one of them can be given.
 */
package com.hp.sync.util;

import com.google.common.base.Preconditions;
import com.hp.sync.crypto.CustomerKey;
import com.hp.sync.crypto.WrappedKey;

/**
 * Holds the keys needed to unwrap a content key.
 */
public final class ContentKeyUnwrapper {
    private final WrappedKey contentKey;
    private final CustomerKey customerKey;
    private final WrappedKey userOrShareKey;
    private final WrappedKey workspaceKey;

    /**
     * Copies the builder's references once, so reassigning builder fields afterwards does not
     * change the built instance.
     */
    private ContentKeyUnwrapper(Builder builder) {
        contentKey        = builder.contentKey;
        customerKey       = builder.customerKey;
        userOrShareKey    = builder.userOrShareKey;
        workspaceKey      = builder.workspaceKey;
    }

    /** builder for ContentKeyUnwrapper. */
    public static class Builder {
        private WrappedKey contentKey;
        private CustomerKey customerKey;
        private WrappedKey userOrShareKey;
        private WrappedKey workspaceKey;

        public Builder wrappedContentKey(final WrappedKey contentKey) {
            this.contentKey = Preconditions.checkNotNull(contentKey);

            return this;
        }

        public Builder customerKey(final CustomerKey customerKey) {
            this.customerKey = Preconditions.checkNotNull(customerKey);

            return this;
        }



        public Builder wrappedUserKey(final WrappedKey userKey) {
            // This is checked before the null check, so a second user or share key is refused even
            // when it is null. A first call with null throws NullPointerException and leaves the
            // slot empty, so the call can be retried.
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

        public ContentKeyUnwrapper build() {
            // Any unset key makes build throw IllegalArgumentException; for example, a builder
            // given customer, user and content keys but no workspace key fails here. The builder
            // keeps its values, so build can be called again to get another holder.
            if ((customerKey != null) &&
                (userOrShareKey != null) &&
                (workspaceKey != null) &&
                (contentKey != null)) {
                return new ContentKeyUnwrapper(this);
            } else {
                throw new IllegalArgumentException("Must specify customer key, workspace key, " +
                    "content key and user or share key.");
            }
        }
    }
}
