package com.hp.sync.http.client;

import com.sun.jersey.api.client.WebResource;

/**
 * HTTP request object.
 * @param <R> type of returned value
 */
public interface Request<R> {

    /**
     * URI of request.
     * @return URI
     */
    String getUri();

    /**
     * Executes client.
     * @param webResource web resource object that composes of parent client and
     *                    URI
     * @return returned object of executed request.
     */
    R execute(WebResource webResource);

}
