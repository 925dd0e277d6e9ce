/*
 * Exports the whole database to a file chosen in a save dialog. getTableNames reads the table
 * names from the schema.sql resource, getPrimaryKey reads each table's key columns from the JDBC
 * metadata, and each row becomes a table element under a single database root. The DOM is then
 * written out as text by an identity Transformer, encoded as UTF-8, compressed with Zipper and
 * written to the file. Any failure is shown in an error dialog, and success shows nothing.
 */
package com.welrira.ucl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * File > Database > Export database: writes every row of every table of the schema into a file,
 * as a database document that DatabaseParser reads, compressed with Zipper.
 */
public class ExportDatabaseDialog {

  public ExportDatabaseDialog() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle("Export database");
    // Cancelling the chooser writes no file.
    if (fileChooser.showSaveDialog(Params.frame) == JFileChooser.APPROVE_OPTION)
      exportDatabase(fileChooser.getSelectedFile());
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Writes one table element for each row: its primary key and a field for each column. A null
   * column has no value attribute.
   */
  void exportDatabase(File file) {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element database = document.createElement("database");
      document.appendChild(database);
      Vector<String> tableNames = getTableNames();
      for (int t = 0; t < tableNames.size(); t++) {
        String tableName = tableNames.get(t);
        String primaryKeyName = getPrimaryKey(tableName);
        // A composite key such as "A,B" splits into its columns, which are then read from each
        // row.
        String[] keyColumns = primaryKeyName.split(",");
        Statement statement = Params.db.createStatement();
        ResultSet resultSet = statement.executeQuery("select * from " + tableName);
        ResultSetMetaData metaData = resultSet.getMetaData();
        while (resultSet.next()) {
          Element table = document.createElement("table");
          table.setAttribute("name", tableName);
          String primaryKeyValue = "";
          // The key values are joined in the same order as the key names, so key "A,B" with A=1
          // and B=7 gives "1,7".
          for (int k = 0; k < keyColumns.length; k++)
            primaryKeyValue += (k == 0 ? "" : ",") + resultSet.getString(keyColumns[k]);
          Element primaryKey = document.createElement("primarykey");
          primaryKey.setAttribute("name", primaryKeyName);
          primaryKey.setAttribute("value", primaryKeyValue);
          table.appendChild(primaryKey);
          // JDBC column indexes start at 1, so the loop runs from 1 to getColumnCount inclusive.
          for (int i = 1; i <= metaData.getColumnCount(); i++) {
            Element field = document.createElement("field");
            field.setAttribute("name", metaData.getColumnName(i));
            String value = resultSet.getString(i);
            // Leaving out the value attribute keeps a null column apart from one holding an empty
            // string.
            if (value != null) field.setAttribute("value", value);
            table.appendChild(field);
          }
          // A table with no rows adds no element at all.
          database.appendChild(table);
        }
        resultSet.close();
        statement.close();
      }
      StringWriter xml = new StringWriter();
      // A Transformer created without a stylesheet copies the DOM unchanged into the writer.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
      FileOutputStream out = new FileOutputStream(file);
      // The text is encoded as UTF-8 and then compressed, so the file can only be read after
      // decompression.
      out.write(Zipper.compress(xml.toString().getBytes("UTF-8")));
      out.close();
    }
    catch (SQLException ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The tables that the schema file creates, in its order.
   */
  static Vector<String> getTableNames() throws Exception {
    Vector<String> tableNames = new Vector<String>();
    BufferedReader reader = new BufferedReader(new InputStreamReader(ExportDatabaseDialog.class.getResourceAsStream("schema.sql"), "UTF-8"));
    // Each line is matched on its own and case-insensitively, so "CREATE TABLE tblModule (" yields
    // tblModule. A name on the line after "create table" is not found.
    Pattern createTable = Pattern.compile("create\\s+table\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
    String line;
    while ((line = reader.readLine()) != null) {
      Matcher matcher = createTable.matcher(line);
      // Lines starting with -- are skipped, so commented-out tables are not listed.
      if (!line.trim().startsWith("--") && matcher.find()) tableNames.add(matcher.group(1));
    }
    reader.close();
    return tableNames;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The primary key columns of the table, separated by commas, as the database names them.
   */
  private static String getPrimaryKey(String tableName) throws SQLException {
    DatabaseMetaData metaData = Params.db.getMetaData();
    // The metadata lookup matches names in their stored case, so tblModule becomes TBLMODULE on a
    // database that stores upper-case identifiers.
    if (metaData.storesUpperCaseIdentifiers()) tableName = tableName.toUpperCase();
    else if (metaData.storesLowerCaseIdentifiers()) tableName = tableName.toLowerCase();
    // A null schema means the lookup does not filter by schema.
    ResultSet keys = metaData.getPrimaryKeys(Params.db.getCatalog(), null, tableName);
    String primaryKey = "";
    // JDBC returns these rows ordered by column name, so a composite key lists its columns
    // alphabetically. A table without a primary key yields "".
    while (keys.next())
      primaryKey += (primaryKey.length() == 0 ? "" : ",") + keys.getString("COLUMN_NAME");
    keys.close();
    return primaryKey;
  }
}
