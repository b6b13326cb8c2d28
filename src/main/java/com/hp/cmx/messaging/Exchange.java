package com.hp.cmx.messaging;

/**
 * An exchange as declared on the broker: its name, its type (e.g. "topic" or "direct") and
 * whether it survives a broker restart.
 */
public final class Exchange {
    private final String name;
    private final String type;
    private final boolean durable;

    public Exchange(String name, String type, boolean durable) {
        this.name = name;
        this.type = type;
        this.durable = durable;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isDurable() {
        return durable;
    }
}
