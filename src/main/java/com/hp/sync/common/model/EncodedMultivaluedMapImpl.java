package com.hp.sync.common.model;

import com.sun.jersey.api.uri.UriComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Query parameters whose values are stored already encoded for a URI query. Jersey's client keeps
 * percent-encoded text as it is, so values holding braces, spaces or '%' reach the server as given
 * instead of being read as URI template variables.
 */
public class EncodedMultivaluedMapImpl extends HashMap<String, List<String>> implements MultivaluedMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * A null value is stored as "", as in Jersey's MultivaluedMapImpl.
     */
    @Override
    public void add(String key, String value) {
        List<String> values = get(key);
        if (values == null) {
            values = new ArrayList<String>();
            put(key, values);
        }
        values.add(encode(value));
    }

    @Override
    public void putSingle(String key, String value) {
        List<String> values = new ArrayList<String>();
        values.add(encode(value));
        put(key, values);
    }

    @Override
    public String getFirst(String key) {
        List<String> values = get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String encode(String value) {
        return value == null ? "" : UriComponent.encode(value, UriComponent.Type.UNRESERVED);
    }
}
