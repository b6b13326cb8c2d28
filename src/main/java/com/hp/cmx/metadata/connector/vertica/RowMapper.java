package com.hp.cmx.metadata.connector.vertica;

import com.hp.cmx.model.metadata.SearchHit;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set's current row into one SearchHit.
 */
public interface RowMapper {

    SearchHit rowToObject(ResultSet rs) throws SQLException;
}
