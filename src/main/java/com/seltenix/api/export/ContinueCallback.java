package com.seltenix.api.export;

/**
 * The ContinueCallback Interface provides a callback during processing
 * that lets the application decide whether the operation should go on.
 */
public interface ContinueCallback
{
     /**
     * Continuation function called during processing.
     * @param context of type CallingContext
     * @param objsDone number of objects processed so far
     * @return returns true to continue the process, or false 
     * to cancel the operation.
     */
	boolean continueCallback(CallingContext context, int objsDone);
}
