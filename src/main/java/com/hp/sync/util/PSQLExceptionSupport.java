package com.hp.sync.util;

import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.SQLException;

public final class PSQLExceptionSupport {

    private PSQLExceptionSupport() {
    }

    /**
     * Method determines whether the exception originated as an exception raised in the database.
     *
     * @param sqlException {@link java.sql.SQLException}
     * @return boolean flag indicating whether the SQL state is the raised exception state
     */
    public static boolean isRaisedException(SQLException sqlException) {
        // The exception must carry a SQL state; a null state throws NullPointerException here and
        // in the other checks.
        return (sqlException.getSQLState().equals(PostgresErrorCode.PSQL_RAISED_EXCEPTION.getValue()));
    }

    public static boolean isTimeOutOfRangeException(SQLException sqlException) {
        return (sqlException.getSQLState().equals(PostgresErrorCode.PSQL_TIME_OUT_OF_RANGE.getValue()));
    }

    public static boolean isForeignKeyViolationException(final SQLException sqlException) {
        return sqlException.getSQLState().equals(PostgresErrorCode.FOREIGN_KEY_VIOLATION.getValue());
    }

    /**
     * Method indicates whether the SQLException is a result of raising an exception in a database context and
     * whether the code carried in its message matches the given state code.
     *
     * @param sqlException original sql exception {@link java.sql.SQLException} to be reviewed
     * @param sqlState     actual state code following the raised exception indicator
     * @return boolean flag indicating nested sql and sql state codes were found
     */
    public static boolean isRaisedException(SQLException sqlException, String sqlState) {
        boolean isFound = false;
        if (isRaisedException(sqlException)) {
            String tag = parseRaisedExceptionCode(sqlException);
            // Case-insensitive, so "ab12" matches "AB12".
            if (tag.equalsIgnoreCase(sqlState)) {
                isFound = true;
            }
        }
        return isFound;
    }

    /**
     * Method attempts to pull out the nested name of the asset in potential conflict with another asset
     *
     * @param sqlException gets tested for raised exception with sql state
     * @param code         asset conflict
     * @return nested name of the asset
     */
    public static String getNameIfAssetConflictFromRaisedException(SQLException sqlException, String code) {
        String name = null;
        if (isRaisedException(sqlException)) {
            String tag = parseRaisedExceptionCode(sqlException);
            // Finds where the code occurs. The name is taken from 2 characters past the end of
            // the code, e.g. code "AC" and tag "AC: foo" give "foo".
            int index = tag.indexOf(code);
            if (index >= 0 && tag.length() >= index + code.length() + 2)
                name = tag.substring(index + code.length() + 2);
        }
        return name;
    }

    private static String parseRaisedExceptionCode(SQLException sqlException) {
        // Drops the first 7 characters of the message, e.g. "abcdefgCODE\nmore" becomes "CODE". A
        // message shorter than 7 characters throws StringIndexOutOfBoundsException.
        String tag = sqlException.getMessage().substring(7);
        int lineIndex = tag.indexOf("\n");
        // Keeps only the first line. A newline at position 0 leaves the tag unchanged.
        if (lineIndex > 0)
            tag = tag.substring(0, lineIndex);
        return tag;
    }
}
