package com.hp.sync.common.model;

/**
 * Send status of an email: whether it was sent, failed, or the email address is valid or invalid.
 */

public enum SendStatus {
    Sent(0),
    Failed(1),
    InvalidEmailAddress(2),
    ValidUnsentEmailAddress(3),
    Processing(4);
    
    /**
     * Package-visible with no getter, so only code in this package can read the code.
     */
    int type;
    
    SendStatus(int type) {
        this.type = type;
    }
}
