/*
 * Lets the user pick a file, uncompresses it, decodes it as UTF-8, parses it with DatabaseParser
 * and writes each exported row back through JDBC. The constructor shows the chooser and runs the
 * whole import, so creating the object is all a caller does. Each row is first deleted by its
 * primary key and then inserted, and the commit comes only after the last row, so one failure
 * rolls back every change. Column SQL types, read once per table from result set metadata, decide
 * how each text value is bound.
 */
package com.welrira.ucl;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File > Database > Import database: writes the rows of a file that Export database wrote back
 * into the database, replacing a row with the same primary key, in one transaction.
 */
public class ImportDatabaseDialog {
  /**
   * Caches column types by table name, so many rows of one table cost a single metadata query; the
   * cache lives only as long as this dialog object.
   */
  private Hashtable<String, Hashtable<String, Integer>> columnTypes = new Hashtable<String, Hashtable<String, Integer>>();

  public ImportDatabaseDialog() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle("Import database");
    if (fileChooser.showOpenDialog(Params.frame) == JFileChooser.APPROVE_OPTION)
      importDatabase(fileChooser.getSelectedFile());
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Reads the file and writes its rows; any fault rolls the whole import back.
   */
  void importDatabase(File file) {
    GenericObject database = null;
    try {
      database = new DatabaseParser(new String(Zipper.uncompress(Files.readAllBytes(file.toPath())), "UTF-8")).getDatabase();
    }
    catch (Exception ex) {
      database = null;
    }
    // A read, uncompress or parse failure and a parser that yields nothing both end here, before
    // any database work starts.
    if (database == null) {
      JOptionPane.showMessageDialog(Params.frame, file.getName()+" is not a database export", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
      // Each entry is one row: its object name is the table, its fields children carry a column
      // name and a value, and primarykey holds the key column names.
      Vector<GenericObject> tables = database.getDuplicateObjects("tables");
      for (int t = 0; t < tables.size(); t++)
        importRow(tables.get(t));
      Params.db.commit();
    }
    catch (SQLException ex) {
      // Undoes the deletes and inserts already made for earlier rows; the SQLException branch
      // comes first so that its state and error code can be shown.
      rollback();
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex) {
      rollback();
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void rollback() {
    try {
      Params.db.rollback();
    }
    catch (SQLException ex) {
      System.out.println(ex.getMessage());
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Deletes the row with the table's primary key and inserts the table's fields.
   */
  private void importRow(GenericObject table) throws Exception {
    String tableName = table.getObjectName();
    Hashtable<String, Integer> types = getColumnTypes(tableName);
    Vector<GenericObject> fields = table.getDuplicateObjects("fields");
    // A primarykey name of "A,B" builds " where A = ? and B = ?", and the loop below binds
    // parameter 1 to the field named A and parameter 2 to the field named B, matching names
    // without regard to case.
    String[] keyColumns = table.getObject("primarykey").getString("name").split(",");
    String where = "";
    for (int k = 0; k < keyColumns.length; k++)
      where += (k == 0 ? " where " : " and ") + keyColumns[k] + " = ?";
    PreparedStatement delete = Params.db.prepareStatement("delete from " + tableName + where);
    for (int k = 0; k < keyColumns.length; k++)
      for (int i = 0; i < fields.size(); i++)
        if (fields.get(i).getObjectName().equalsIgnoreCase(keyColumns[k]))
          setValue(delete, k + 1, fields.get(i).getString("value"), types.get(keyColumns[k].toUpperCase()));
    // Deleting first turns the insert into a replace; when no row has that key, the delete changes
    // nothing and the insert adds the row.
    delete.executeUpdate();
    delete.close();
    String columns = "";
    String values = "";
    for (int i = 0; i < fields.size(); i++) {
      columns += (i == 0 ? "" : ", ") + fields.get(i).getObjectName();
      values += (i == 0 ? "?" : ", ?");
    }
    PreparedStatement insert = Params.db.prepareStatement("insert into " + tableName + " (" + columns + ") values (" + values + ")");
    for (int i = 0; i < fields.size(); i++)
      setValue(insert, i + 1, fields.get(i).getString("value"), types.get(fields.get(i).getObjectName().toUpperCase()));
    insert.executeUpdate();
    insert.close();
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The SQL types of the table's columns, by upper case column name.
   */
  private Hashtable<String, Integer> getColumnTypes(String tableName) throws SQLException {
    Hashtable<String, Integer> types = columnTypes.get(tableName);
    if (types == null) {
      types = new Hashtable<String, Integer>();
      Statement statement = Params.db.createStatement();
      // The condition matches no row, so the query returns only column metadata.
      ResultSet resultSet = statement.executeQuery("select * from " + tableName + " where 1 = 0");
      ResultSetMetaData metaData = resultSet.getMetaData();
      for (int i = 1; i <= metaData.getColumnCount(); i++)
        types.put(metaData.getColumnName(i).toUpperCase(), Integer.valueOf(metaData.getColumnType(i)));
      resultSet.close();
      statement.close();
      columnTypes.put(tableName, types);
    }
    return types;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Sets the parameter from the exported text of a column of that SQL type; no text is null.
   */
  private void setValue(PreparedStatement statement, int index, String value, int type) throws SQLException {
    // A DATE value must read as yyyy-[m]m-[d]d and a TIMESTAMP as yyyy-[m]m-[d]d hh:mm:ss[.f...].
    // DECIMAL and NUMERIC keep the text's scale ("12.50" binds with scale 2), and INTEGER or
    // SMALLINT text must parse as an int. Any other type is passed as text with its type for the
    // driver to convert, and a parse exception rolls the import back.
    if (value == null) statement.setNull(index, type);
    else if (type == Types.DATE) statement.setDate(index, Date.valueOf(value));
    else if (type == Types.TIMESTAMP) statement.setTimestamp(index, Timestamp.valueOf(value));
    else if (type == Types.DECIMAL || type == Types.NUMERIC) statement.setBigDecimal(index, new BigDecimal(value));
    else if (type == Types.INTEGER || type == Types.SMALLINT) statement.setInt(index, Integer.parseInt(value));
    else statement.setObject(index, value, type);
  }
}
