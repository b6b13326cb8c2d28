/*
 * Reports the admin database as reachable when a trivial SELECT 1 runs through the usual
 * DataAccessor path without throwing.
 */
package com.hp.sync.health;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DbConnectivityHealthChecker extends HealthChecker {
  @Override
  protected boolean onCheck() {
    // This call sits outside the try, so its exception goes to HealthChecker.check, which also
    // yields false.
    DbContext dbContext = AdminDbContextBuilder.buildDbContext();

    try {
      DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
        @Override
        public Void execute(DbContext dbContext, Connection connection) throws SQLException {
          try (Statement statement = connection.createStatement()) {
            // don't care about the result really, just want it to execute without error.
            statement.executeQuery("SELECT 1");
          }

          return null;
        }
      });
    } catch (Exception e) {
      // logError writes the first failure and then every tenth one.
      logError("Could not access database server.", e);
      return false;
    }
    return true;
  }
}
