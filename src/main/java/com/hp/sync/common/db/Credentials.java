package com.hp.sync.common.db;

/**
 * A database user name and password, as read from a .pgpass row.
 */
public final class Credentials {
    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
