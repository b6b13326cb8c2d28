package com.hp.sync.security.spi;

/**
 * Provides the base security context API to be injected.
 */
public interface SecurityContextSource {

    /**
     * Supplies the context to inject; the default source returns one shared instance.
     */
    SecurityContext getContext();
}
