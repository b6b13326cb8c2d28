/*
 * Core exception for conflicts that can also carry the identifier of the conflicting object,
 * readable through getConflictId.
 */
package com.hp.sync.exceptions;

public class CoreConflictException extends CoreException {
	private static final long serialVersionUID = 1L;
	/**
	 * Null when built by a constructor without an id parameter.
	 */
	private Object conflictId;

    public CoreConflictException(MessageCode messageCode) {
        super(messageCode);
    }

    public CoreConflictException(MessageCode messageCode, String[] args) {
        super(messageCode, args);
    }

    /**
     * Overload choice matters: (code, "42") lands here and stores "42" as the id with no message
     * arguments, while (code, new String[]{"42"}) picks the array constructor and formats "42"
     * into the message instead.
     */
    public CoreConflictException(MessageCode messageCode, Object conflictId) {
    	super(messageCode);
    	this.conflictId = conflictId;
    }

    public CoreConflictException(MessageCode messageCode, Exception innerException,
            Object conflictId) {
        super(messageCode, innerException);
    	this.conflictId = conflictId;
    }

    public CoreConflictException(MessageCode messageCode, String[] args, Object conflictId) {
        super(messageCode, args);
    	this.conflictId = conflictId;
    }

    public CoreConflictException(MessageCode messageCode, String[] args, Exception innerException,
            Object conflictId) {
        super(messageCode, args, innerException);
    	this.conflictId = conflictId;
    }

    public Object getConflictId() {
    	return this.conflictId;
    }
}
