package com.hp.sync.api.handlers;

/**
 * A request.
 *
 */
public interface Request<R> {
    /**
     * Process the request and return the result.
     * 
     * @return the result of processing this request
     */
    R execute();
}
