/*
 * Creates session-only helpers on one admin database connection: a plpgsql function that raises
 * its argument as an exception, and a parent and child pair of temp tables joined by a foreign
 * key. It then provokes four errors and checks how PSQLExceptionSupport classifies each one,
 * positively and against the other checks. All work runs inside one executeAndClose callback,
 * because pg_temp objects exist only on the connection that made them.
 */
package com.hp.sync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DataAccessor;
import com.hp.test.TestSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * Real errors of the PostgreSQL database that .ci/service-postgres.sh starts, provoked on a
 * connection of the admin database as the DAOs get one.
 */
public class PSQLExceptionSupportTest {

    @Test
    public void raisedTimeRangeAndForeignKeyErrorsAreRecognised() throws SQLException {
        TestSettings.load();
        // The callback must return a value, hence the null at its end.
        DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (db, conn) -> {
            try (Statement st = conn.createStatement()) {
                // The '%' format puts the message into the error text unchanged.
                st.execute("create or replace function pg_temp.raise_error(message text) returns void"
                        + " as $$ begin raise exception '%', message; end $$ language plpgsql");
                // "if not exists" keeps the statements from failing when this session already has
                // the tables.
                st.execute("create temp table if not exists fk_parent (id int primary key)");
                st.execute("create temp table if not exists fk_child (parent_id int references fk_parent)");
            }
            SQLException coded = failure(conn, "select pg_temp.raise_error(?)", "AB123");
            // Codes compare ignoring case: raised "AB123" matches "ab123" but not "AB124".
            assertTrue(PSQLExceptionSupport.isRaisedException(coded, "ab123"));
            assertFalse(PSQLExceptionSupport.isRaisedException(coded, "AB124"));

            SQLException raised = failure(conn, "select pg_temp.raise_error(?)", "AC: report.doc");
            assertTrue(PSQLExceptionSupport.isRaisedException(raised));
            // With prefix "AC", "AC: report.doc" yields "report.doc"; prefix "NF" yields null.
            assertEquals("report.doc", PSQLExceptionSupport.getNameIfAssetConflictFromRaisedException(raised, "AC"));
            assertNull(PSQLExceptionSupport.getNameIfAssetConflictFromRaisedException(raised, "NF"));
            assertFalse(PSQLExceptionSupport.isForeignKeyViolationException(raised));

            // 1e20 seconds lies far outside PostgreSQL's timestamp range, so to_timestamp fails
            // with a range error.
            SQLException time = failure(conn, "select to_timestamp(?)", 1e20);
            assertTrue(PSQLExceptionSupport.isTimeOutOfRangeException(time));
            assertFalse(PSQLExceptionSupport.isRaisedException(time, "AB123"));
            assertNull(PSQLExceptionSupport.getNameIfAssetConflictFromRaisedException(time, "AC"));

            // fk_parent stays empty, so any parent id, here 42, breaks the foreign key.
            SQLException foreignKey = failure(conn, "insert into fk_child (parent_id) values (?)", 42);
            assertTrue(PSQLExceptionSupport.isForeignKeyViolationException(foreignKey));
            assertFalse(PSQLExceptionSupport.isTimeOutOfRangeException(foreignKey));
            return null;
        });
    }

    private static SQLException failure(Connection conn, String sql, Object... values) {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are numbered from 1.
                ps.setObject(i + 1, values[i]);
            }
            ps.execute();
        } catch (SQLException e) {
            return e;
        }
        fail("no error from " + sql);
        // fail always throws; this return only meets Java's rule that the method return a value.
        return null;
    }
}
