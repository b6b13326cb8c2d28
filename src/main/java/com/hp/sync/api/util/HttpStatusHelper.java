package com.hp.sync.api.util;

import com.sun.jersey.api.client.ClientResponse;

public final class HttpStatusHelper {

    private HttpStatusHelper() {}

    /**
     * Given a raw http status this method attempts to find the corresponding ClientResponse.Status #name ,
     * if it can't be found then it simply returns the code as a string.
     *
     * E.g getHttpStatusName(200) returns "OK", getHttpStatusName(500) returns "INTERNAL_SERVER_ERROR" and
     * getHttpStatusName(666) returns "666"
     */
    public static String getHttpStatusName(int statusCode) {
        // fromStatusCode returns null rather than throwing for a code Jersey does not list, which
        // is what lets the numeric fallback run.
        ClientResponse.Status status = ClientResponse.Status.fromStatusCode(statusCode);

        if (status != null) {
            return status.name();
        }

        return Integer.toString(statusCode);
    }
}
