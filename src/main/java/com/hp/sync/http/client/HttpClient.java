/*
 * Builds Jersey web resources against a fixed base URL and hands each to a Request, which performs
 * the call and produces the result. Two process-wide Jersey clients are created lazily, each at
 * most once, through memoizing suppliers; both register the Jackson JSON provider, and one also
 * adds a SecureLoggingFilter. Each instance picks one of them by its logRequests flag and attaches
 * its own filters to every resource rather than to the shared client.
 */
package com.hp.sync.http.client;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.hp.sync.api.logging.SecureLoggingFilter;
import com.hp.sync.util.SyncPreconditions;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;

/**
 * Own wrapper for HTTP client.
 */
public class HttpClient {

    /**
     * Shared HTTP client.
     */
    private static Supplier<Client> client = Suppliers.memoize(new Supplier<Client>() {
        @Override
        public Client get() {
            // Memoize runs this body only on the first get(), so every non-logging HttpClient
            // shares the client built here.
            DefaultClientConfig configuration = new DefaultClientConfig();
            configuration.getClasses().add(JacksonJsonProvider.class);
            Client client = Client.create(configuration);
            return client;
        }
    });

    /**
     * Shared HTTP client. Used when logging of requests is enabled.
     */
    private static Supplier<Client> loggingClient = Suppliers.memoize(new Supplier<Client>() {
        @Override
        public Client get() {
            DefaultClientConfig configuration = new DefaultClientConfig();
            configuration.getClasses().add(JacksonJsonProvider.class);
            Client client = Client.create(configuration);
            // The logging filter is added once, at creation, before any resource is made from this
            // client.
            client.addFilter(new SecureLoggingFilter());
            return client;
        }
    });

    private final String baseUrl;
    private final ClientFilter[] clientFilters;
    private final boolean logRequests;

    public HttpClient(final String baseUrl, final boolean logRequests, final ClientFilter... clientFilters) {
        SyncPreconditions.checkNotNullOrEmpty(baseUrl, "baseUrl cannot be null or empty");
        this.baseUrl = baseUrl;
        // Passing no filters yields an empty array, so the loop in execute simply does nothing.
        this.clientFilters = clientFilters;
        this.logRequests = logRequests;
    }

    /**
     * Executes request on HTTP client represented by own {@link Request}  object
     * using shared client.
     *
     * @param request client own {@link Request}  object
     * @param <R> return type of request execution
     * @return R Return type of executed request
     */
    public <R> R execute(final Request<R> request) {
        WebResource webResource = getRequestClient().resource(baseUrl + request.getUri());

        for (ClientFilter clientFilter: clientFilters) {
            webResource.addFilter(clientFilter);
        }

        return request.execute(webResource);
    }

    /**
     * Compares by identity, not equals, so only the very same filter instance counts; a null array
     * means no filters.
     */
    boolean isFilterPresent(final ClientFilter clientFilter) {
        if (clientFilters == null) {
            return false;
        }

        for (ClientFilter f : clientFilters) {
            if (clientFilter == f) {
                return true;
            }
        }

        return false;
    }

    private Client getRequestClient() {
        // The flag is fixed at construction, so an instance uses the same shared client for every
        // request.
        if (logRequests) {
            return loggingClient.get();
        }
        return client.get();
    }
}
