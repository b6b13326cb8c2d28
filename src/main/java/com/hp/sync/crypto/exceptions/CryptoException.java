/*
 * Exception type for the crypto package that carries a MessageCode, optional message arguments and
 * an optional cause. Each of its four constructors passes its arguments unchanged to the matching
 * CoreException constructor.
 */
package com.hp.sync.crypto.exceptions;

import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.MessageCode;

@SuppressWarnings("serial")
public class CryptoException extends CoreException {

    private static final long serialVersionUID = 1L;

    public CryptoException(MessageCode messageCode) {
        super(messageCode);
    }

    public CryptoException(MessageCode messageCode, String[] args) {
        super(messageCode, args);
    }

    public CryptoException(MessageCode messageCode, Exception innerException) {
        super(messageCode, innerException);
    }

    public CryptoException(MessageCode messageCode, String[] args, Exception innerException) {
        super(messageCode, args, innerException);
    }
}
