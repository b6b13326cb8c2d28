/*
 * Checks the validation in the ContentKeyWrapper and ContentKeyUnwrapper builders. A complete key
 * set builds, and two wrong sets are refused with IllegalArgumentException. The same user key
 * object is also passed where a share key is wanted.
 */
package com.hp.sync.util;

import static org.junit.Assert.fail;

import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CustomerKey;
import com.hp.sync.crypto.WrappedKey;

import org.junit.Test;

/**
 * ContentKeyWrapper and ContentKeyUnwrapper hold the keys of one wrap or unwrap: a customer key,
 * a workspace key, the content key and exactly one user or share key.
 */
public class ContentKeyHoldersTest {
    private final CustomerKey customer = new CustomerKey(1, new WrappedKey(CryptoAlgorithm.REV1KEY));
    private final WrappedKey workspace = new WrappedKey(CryptoAlgorithm.REV1KEY);
    private final WrappedKey content = new WrappedKey(CryptoAlgorithm.REV1DATA);
    private final WrappedKey user = new WrappedKey(CryptoAlgorithm.REV1KEY);

    @Test
    public void keySetsNeedEveryKeyAndOneUserOrShareKey() {
        // The wrapper takes the content key unwrapped, while the unwrapper below takes it wrapped.
        new ContentKeyWrapper.Builder().unwrappedContentKey(content).customerKey(customer)
                .wrappedWorkspaceKey(workspace).wrappedUserKey(user).build();
        new ContentKeyUnwrapper.Builder().wrappedContentKey(content).customerKey(customer)
                .wrappedWorkspaceKey(workspace).wrappedShareKey(user).build();
        try {
            // No build call: the refusal must come from the setter itself once the second of the
            // two keys is given.
            new ContentKeyWrapper.Builder().wrappedUserKey(user).wrappedShareKey(user);
            fail("user and share key taken together");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Everything but the content key; here the refusal comes at build.
            new ContentKeyUnwrapper.Builder().customerKey(customer).wrappedWorkspaceKey(workspace)
                    .wrappedUserKey(user).build();
            fail("built without a content key");
        } catch (IllegalArgumentException expected) {
        }
    }
}
