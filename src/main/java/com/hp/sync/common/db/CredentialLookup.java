package com.hp.sync.common.db;

import com.google.common.base.Charsets;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.util.SyncPreconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * A credential lookup class for retrieving the db user name and password for a
 * db connection stored in a .pgpass file.
 */
public final class CredentialLookup {
    /**
     * The path is fixed once, at class load, from the user.home system property.
     */
    private static String               credentialsFile = System.getProperty("user.home") + File.separator
                                                            + ".pgpass";

    private CredentialLookup() {
    }

    /**
     * Used to get Credentials when dbName is not known or not needed. i.e. We
     * only want entries with dbName of *.
     * 
     * @param dbHost
     * @param dbPort
     * @return Credentials
     * @throws IOException
     */
    public static Credentials getCredentials(String dbHost, int dbPort) throws IOException {
        SyncPreconditions.checkNotNullOrEmpty(dbHost, "dbHost cannot be null or empty");
        SyncPreconditions.checkArgument(dbPort, dbPort > 0, "dbPort must be > 0");
        return lookupCredentialsInPgpass(dbHost, dbPort, null);
    }

    /**
     * Used to get Credentials when the dbName is known.
     * 
     * @param dbHost
     * @param dbPort
     * @param dbName
     * @return Credentials
     * @throws IOException
     */
    public static Credentials getCredentials(String dbHost, int dbPort, String dbName) throws IOException {
        SyncPreconditions.checkNotNullOrEmpty(dbHost, "dbHost cannot be null or empty");
        SyncPreconditions.checkArgument(dbPort, dbPort > 0, "dbPort must be > 0");
        SyncPreconditions.checkNotNullOrEmpty(dbName, "dbName cannot be null or empty");
        return lookupCredentialsInPgpass(dbHost, dbPort, dbName);
    }

    /*
     * Determine username and password from $HOME/.pgpass using the specified db
     * host, port and if provided dbName dbName may be null, if so then only a
     * match for * (any) is considered
     */
    private static Credentials lookupCredentialsInPgpass(String dbHost, int dbPort, String dbName) throws IOException {
        File pgPassFile = new File(credentialsFile);

        // A missing or unreadable file fails with an IOException before any row is parsed.
        if ((!pgPassFile.exists()) || (!pgPassFile.canRead())) {
            throw new IOException("Cannot find or read file " + pgPassFile.getPath() + ".");
        }

        InputStreamReader reader = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(pgPassFile);
            reader = new InputStreamReader(fileInputStream, Charsets.UTF_8);
            // The whole file is read into memory so the same rows can be scanned twice.
            List<String> rows = IOUtils.readLines(reader);

            //  search for exact match of specified dbName
            String key = dbHost + ":" + dbPort + ":" + dbName;
            // The exact database name is tried first, so its row wins over a wildcard row wherever
            // each sits in the file.
            Credentials creds = lookForMatch(key, rows);
            if (creds != null) {
                return creds;
            }
            //  if no exact match found, then look for the * wildcard for any
            key = dbHost + ":" + dbPort + ":" + "*";
            creds = lookForMatch(key, rows);
            if (creds != null) {
                return creds;
            } else {
                // This is reached only when neither the exact key nor the wildcard key matched any
                // row.
                throw new CoreException(CoreMessageCode.CredentialsNotFound, dbHost, Integer.toString(dbPort), dbName,
                        pgPassFile.getPath());
            }
        } finally {
            // closeQuietly drops close errors, so they cannot replace the returned value or the
            // exception in flight.
            if (reader != null) {
                IOUtils.closeQuietly(reader);
            }
            if (fileInputStream != null) {
                IOUtils.closeQuietly(fileInputStream);
            }
        }
    }

    /**
     * Returns the first matching row in file order, or null when no row starts with the key.
     */
    private static Credentials lookForMatch(String key, List<String> rows) {
        Credentials creds = null;
        for (String row : rows) {
            // the trailing separator keeps a db name from matching a longer one
            if (row.startsWith(key + ":")) {
                creds = createCredentials(row);
                break;
            }
        }
        return creds;
    }

    /**
     * A row is host:port:db:user:password, so "h1:5432:app:alice:pw" gives user "alice" at index 3
     * and password "pw" at index 4.
     */
    private static Credentials createCredentials(String row) {
        String[] columns = splitRow(row);
        String username = columns[3];
        String password = columns[4];
        return new Credentials(username, password);
    }

    /**
     * Splits a row on unescaped colons; a backslash makes the next character literal.
     */
    private static String[] splitRow(String row) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < row.length(); i++) {
            char c = row.charAt(i);
            if (c == '\\' && i + 1 < row.length()) {
                field.append(row.charAt(++i));
            } else if (c == ':') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }
}
