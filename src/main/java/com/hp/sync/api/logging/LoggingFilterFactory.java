package com.hp.sync.api.logging;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.List;

/**
 * Puts a {@link LoggingFilter} on every resource method; named in web.xml.
 */
public class LoggingFilterFactory implements ResourceFilterFactory {

    @Override
    public List<ResourceFilter> create(AbstractMethod am) {
        return Collections.<ResourceFilter>singletonList(new LoggingFilter(am));
    }
}
