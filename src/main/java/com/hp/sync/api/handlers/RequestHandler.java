/*
 * Runs any Request by calling its execute and returning the result unchanged.
 */
package com.hp.sync.api.handlers;

public class RequestHandler {

    public <R> R execute(Request<R> request) {
        return request.execute();
    }

}
