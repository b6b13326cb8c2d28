/*
 * A MetadataException subtype that callers can catch apart from other metadata failures; it adds
 * no state, and each of its four constructors passes its message code, optional args and optional
 * cause straight to the superclass.
 */
package com.hp.sync.metadata.exceptions;

import com.hp.sync.exceptions.MessageCode;
import com.hp.sync.exceptions.MetadataException;

public class MetadataDeleteException extends MetadataException {

  private static final long serialVersionUID = 1L;

  public MetadataDeleteException(MessageCode messageCode) {
    super(messageCode);
  }

  public MetadataDeleteException(MessageCode messageCode, Exception innerException) {
    super(messageCode, innerException);
  }

  public MetadataDeleteException(MessageCode messageCode, String[] args) {
    super(messageCode, args);
  }

  public MetadataDeleteException(MessageCode messageCode, String[] args, Exception innerException) {
    super(messageCode, args, innerException);
  }

}
