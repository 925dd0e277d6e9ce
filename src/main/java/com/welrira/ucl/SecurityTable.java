/*
 * Keeps one database table's rows in memory as parallel lists of displayed strings and integer
 * IDs, plus the indexes of rows changed since the last load or save. find reads the user types,
 * then the rows through the subclass query. Edits and add touch only memory until save writes each
 * changed row as an update, or as an insert with a new ID when the row has none. delete instead
 * removes a row that has an ID from the database at once.
 */
package com.welrira.ucl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * An editable grid of the rows of one table with an ID, each given a user type from tblUserType.
 * MenuAccess and UserDetails extend it with their table, fields, columns, query, editors and the
 * values a row saves.
 */
abstract class SecurityTable extends JPanel {
  private String table;
  private String[] fields;
  private String[] columnNames;
  private int[] widths;
  /**
   * Created while fields are initialised, before the constructor body, so the JTable below can be
   * built from it.
   */
  private SecurityTableModel securityTableModel = createModel();
  private JTable securityTable;
  private JScrollPane securityTableScrollPane;
  /**
   * Filled in step with userTypeNames: index i in one list pairs with index i in the other.
   */
  private Vector<Integer> userTypeIDs = new Vector<Integer>();
  Vector<String> userTypeNames = new Vector<String>();

  /**
   * A row saves the values getValues gives into fields of table, and its ID. columnNames head the
   * columns, widths size them and width sizes the table. The subclass calls setColumnCells once
   * its own fields are set.
   */
  SecurityTable(String table, String[] fields, String[] columnNames, int[] widths, int width) {
    this.table = table;
    this.fields = fields;
    this.columnNames = columnNames;
    this.widths = widths;
    securityTable = new JTable(securityTableModel);
    securityTableScrollPane = new JScrollPane(securityTable);
    securityTable.setPreferredScrollableViewportSize(new Dimension(width , 370));
    securityTable.setShowHorizontalLines(false);
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(securityTableScrollPane);
    add(workBox);
  }

  /**
   * The select of the rows: the ID, then a value for each column.
   */
  abstract String getQuery();

  /**
   * The values of fields for a row, after the checks that a row must pass to be saved.
   */
  abstract Object[] getValues(Vector<String> dataRow) throws Exception;

  abstract void setColumnEditors(TableColumnModel columnModel);

  /**
   * Runs from a field initializer, before this class's constructor body and any subclass's, so an
   * override cannot use fields a subclass sets.
   */
  SecurityTableModel createModel() {
    return new SecurityTableModel();
  }

  /**
   * fireTableChanged(null) makes JTable rebuild its columns from the model, dropping widths,
   * renderers and editors, so this runs after each such change; widths must not be longer than
   * columnNames.
   */
  void setColumnCells() {
    for (int column = 0; column < widths.length; column++) {
      securityTable.getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText(securityTableModel.getColumnName(column));
      renderer.setHorizontalAlignment(JLabel.LEFT);
      securityTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
    }
    setColumnEditors(securityTable.getColumnModel());
  }

  private void editCell(final int row, final int column) {
    // Deferred so that editing starts after the table has handled the new row and its selection;
    // the cast needs the cell's editor to be a DefaultCellEditor.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        securityTable.editCellAt(row, column);
        securityTable.requestFocus();
        ((DefaultCellEditor)(securityTable.getCellEditor(row, column))).getComponent().requestFocus();
      }
    });
  }

  /**
   * The user types from tblUserType.
   */
  void getChoices() throws Exception {
    userTypeIDs.removeAllElements();
    userTypeNames.removeAllElements();
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(" select ID, Name from tblUserType order by Name");
      while (resultSet.next()) {
        userTypeIDs.addElement(new Integer(resultSet.getInt(1)));
        userTypeNames.addElement(resultSet.getString(2).trim());
      }
      resultSet.close();
    } catch (SQLException ex) {
      // Wraps the SQLException with its SQL state and vendor code; find shows the message in a
      // dialog.
      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }
  }

  /**
   * Returns the ID at the name's position: with names A, B and IDs 7, 2, B gives index 1 and ID 2.
   * A name not in the list, such as a null cell, gives -1 and the prompt.
   */
  Integer getUserTypeID(String userTypeName) throws Exception {
    int userTypeIndex = userTypeNames.indexOf(userTypeName);
    if (userTypeIndex < 0) {
      throw(new Exception("Select a user type"));
    }
    return userTypeIDs.elementAt(userTypeIndex);
  }

  public void init() {
    find();
  }

  /**
   * An edit in progress is dropped, so that reloading the rows cannot write it into another row.
   */
  private void cancelEditing() {
    if (securityTable.isEditing()) {
      securityTable.getCellEditor().cancelCellEditing();
    }
  }

  public void clear() {
    cancelEditing();
    securityTableModel.clear();
    setColumnCells();
  }

  /**
   * The edit is dropped before the reload so its value cannot land in a reloaded row; after a
   * failure, which is shown, the columns, status and cursor are still updated.
   */
  public void find() {
    cancelEditing();
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      getChoices();
      securityTableModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnCells();
    if (securityTableModel.getRowCount() < 1) {
      Params.navigation.setStatus("No matching entries found");
    } else {
      securityTable.addRowSelectionInterval(0, 0);
      securityTable.requestFocus();
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Committing the edit first keeps its value in the row it was typed in before rows shift. The
   * new row goes below the selection, or at the top: with row 2 selected it becomes row 3, is
   * scrolled to and opened in column 0.
   */
  public void add() {
    if (securityTable.isEditing()) {
      securityTable.getCellEditor().stopCellEditing();
    }
    int rowId = 0;
    if (securityTable.getSelectedRowCount() > 0) {
      rowId = securityTable.getSelectedRow() + 1;
    }
    securityTableModel.addRow(rowId);
    setColumnCells();
    securityTable.addRowSelectionInterval(rowId, rowId);
    Rectangle rect = securityTable.getCellRect(rowId, 0, true);
    securityTableScrollPane.getViewport().setViewPosition(rect.getLocation());
    editCell(rowId, 0);
  }

  public void save() throws Exception {
    if (securityTable.isEditing()) {
      securityTable.getCellEditor().stopCellEditing();
    }
    securityTableModel.save();
    setColumnCells();
  }

  public void delete() throws Exception {
    if (securityTable.isEditing()) {
      securityTable.getCellEditor().stopCellEditing();
    }
    if (securityTable.getSelectedRowCount() < 1) {
      throw(new Exception("No Row Selected"));
    }
    // Deleting from the highest index down keeps the indexes still to delete valid: a selection of
    // 1 and 4 deletes 4, then 1. After each deletion the row above, or row 0, is selected.
    int[] selectRows = securityTable.getSelectedRows();
    for (int i = selectRows.length - 1; i >= 0; i--) {
      securityTableModel.deleteRow(selectRows[i]);
      securityTable.clearSelection();
      if (securityTableModel.getRowCount() > 0) {
        int rowId = Math.max(selectRows[i] - 1, 0);
        securityTable.addRowSelectionInterval(rowId, rowId);
      }
    }
  }

  public boolean modified() {
    return securityTableModel.modified();
  }

  /**
   * modifiedRows holds row indexes, not IDs, so addRow and deleteRow shift them whenever rows
   * move.
   */
  class SecurityTableModel extends AbstractTableModel {
    Vector<Vector<String>> rows = new Vector<Vector<String>>();
    Vector<Integer> keys = new Vector<Integer>();
    Vector<Integer> modifiedRows = new Vector<Integer>();

    /**
     * Returns unchanged when saveModifications refuses. Column 1 becomes the key and columns 2 to
     * columnNames.length + 1 become the cells, so three headings read columns 2, 3 and 4; non-null
     * values are trimmed.
     */
    public void executeQuery() throws Exception {
      if (!Params.navigation.saveModifications()) {
        return;
      }
      rows = new Vector<Vector<String>>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(getQuery());
        while (resultSet.next()) {
          keys.addElement(new Integer(resultSet.getInt(1)));
          Vector<String> newRow = new Vector<String>();
          for (int column = 2; column <= columnNames.length + 1; column++) {
            String value = resultSet.getString(column);
            newRow.addElement(value == null ? null : value.trim());
          }
          rows.addElement(newRow);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      fireTableChanged(null);
    }

    public void clear() {
      rows = new Vector<Vector<String>>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      fireTableChanged(null);
    }

    public void addRow(int rowId) {
      // Indexes at or after the insert point move down first: modifiedRows 2, 5 with an insert at
      // 3 becomes 2, 6, 3.
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }
      Vector<String> newRow = new Vector<String>();
      newRow.setSize(columnNames.length);
      rows.insertElementAt(newRow, rowId);
      // A null key marks a row that is not yet in the database.
      keys.insertElementAt(null, rowId);
      modifiedRows.addElement(new Integer(rowId));
      fireTableChanged(null);
    }

    public void deleteRow(int rowId) throws Exception {
      // Only a row with an ID is in the database; a failed delete throws before the lists in
      // memory change.
      Integer ID = keys.elementAt(rowId);
      if (ID != null) {
        try {
          PreparedStatement statement = Params.db.prepareStatement(" delete from " + table + " where ID = ?");
          statement.setInt(1, ID.intValue());
          statement.executeUpdate();
          statement.close();
        } catch (SQLException ex) {
          throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
        }
      }
      // The boxed Integer selects remove(Object), dropping the entry equal to rowId rather than
      // the element at that position. Then 1, 3, 6 with row 3 deleted becomes 1, 5.
      modifiedRows.remove(new Integer(rowId));
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Writes every row in modifiedRows, updating rows that are in the database and inserting the
     * others.
     */
    public void save() throws Exception {
      Vector<Integer> insertedRows = new Vector<Integer>();
      try {
        for (int row = 0; row < modifiedRows.size(); row++) {
          int rowId = modifiedRows.elementAt(row).intValue();
          Object[] values = getValues(rows.elementAt(rowId));
          try {
            PreparedStatement statement;
            if (keys.elementAt(rowId) != null) {
              // The ID is the parameter after the values, so getValues must return one value per
              // field, in order. Fields A, B give update T set A = ?, B = ? where ID = ?, or
              // insert (A, B, ID) values (?, ?, ?).
              statement = Params.db.prepareStatement(" update " + table + " set " + String.join(" = ?, ", fields) + " = ? where ID = ?");
            } else {
              keys.setElementAt(new Integer((int)IDGenerator.getID(table, "ID")), rowId);
              insertedRows.addElement(new Integer(rowId));
              statement = Params.db.prepareStatement(" insert into " + table + " (" + String.join(", ", fields) + ", ID) values (" + "?, ".repeat(fields.length) + "?)");
            }
            for (int field = 0; field < values.length; field++) {
              // Integers are bound as ints; anything else is cast to String, so null binds as null
              // and any other type fails the cast.
              if (values[field] instanceof Integer) {
                statement.setInt(field + 1, ((Integer)values[field]).intValue());
              } else {
                statement.setString(field + 1, (String)values[field]);
              }
            }
            statement.setInt(values.length + 1, keys.elementAt(rowId).intValue());
            statement.executeUpdate();
            statement.close();
          } catch (SQLException ex) {
            throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
          }
        }
      } catch (Exception e) {
        // Navigation rolls the save back, so the rows it inserted are new again.
        for (int i = 0; i < insertedRows.size(); i++) {
          keys.setElementAt(null, insertedRows.elementAt(i).intValue());
        }
        throw(e);
      }
      // Cleared only when every row was written, so after a failure the next save writes those
      // rows again.
      modifiedRows = new Vector<Integer>();
    }

    public int getColumnCount() {
      return(columnNames.length);
    }

    public int getRowCount() {
      return(rows.size());
    }

    public String getColumnName(int column) {
      return(columnNames[column]);
    }

    public Class getColumnClass(int column) {
      return String.class;
    }

    public boolean isCellEditable(int row, int column) {
      return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
      return rows.elementAt(aRow).elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
      // Each index is recorded once, so save writes a changed row once however many of its cells
      // changed.
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      rows.elementAt(row).setElementAt((String)value, column);
      fireTableCellUpdated(row, column);
    }

    public boolean modified() {
      return !modifiedRows.isEmpty();
    }
  }
}
