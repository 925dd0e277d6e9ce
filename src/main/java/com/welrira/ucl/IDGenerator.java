package com.welrira.ucl;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Generates record IDs.
 */
public class IDGenerator {

  /*--------------------------------------------------------------------------------*/
  /**
   * Returns the next free ID of a table's key column: one more than the highest in use.
   */
  public static long getID(String table, String column) throws Exception {
    long ID = 1;
    String query = " select max(" + column + ") from " + table;
    try {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next()) {
        ID = resultSet.getLong(1) + 1;
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    return ID;
  }
}
