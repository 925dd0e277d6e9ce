package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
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

/**
 * The user types that system users are given and menu access is granted to.
 */
class UserType extends JPanel {
  private UserTypeModel userTypeModel = new UserTypeModel();
  private JTable userTypeTable = new JTable(userTypeModel);
  private JScrollPane userTypeTableScrollPane = new JScrollPane(userTypeTable);

  UserType() {
    userTypeTable.setPreferredScrollableViewportSize(new Dimension(350 , 370));
    userTypeTable.setShowHorizontalLines(false);
    setColumnCells();
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(userTypeTableScrollPane);
    add(workBox);
  }

  private void setColumnCells() {
    userTypeTable.getColumnModel().getColumn(0).setPreferredWidth(350);
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User type");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    userTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    CellEditor editor = new CellEditor(new TextField());
    editor.setClickCountToStart(1);
    userTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
  }

  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        userTypeTable.editCellAt(row, column);
        userTypeTable.requestFocus();
        ((DefaultCellEditor)(userTypeTable.getCellEditor(row, column))).getComponent().requestFocus();
      }
    });
  }

  public void init() {
    find();
  }

  /**
   * An edit in progress is dropped, so that reloading the rows cannot write it into another row.
   */
  private void cancelEditing() {
    if (userTypeTable.isEditing()) {
      userTypeTable.getCellEditor().cancelCellEditing();
    }
  }

  public void clear() {
    cancelEditing();
    userTypeModel.clear();
    setColumnCells();
  }

  public void find() {
    cancelEditing();
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      userTypeModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnCells();
    if (userTypeModel.getRowCount() < 1) {
      Params.navigation.setStatus("No matching entries found");
    } else {
      userTypeTable.addRowSelectionInterval(0, 0);
      userTypeTable.requestFocus();
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void add() {
    if (userTypeTable.isEditing()) {
      ((DefaultCellEditor)userTypeTable.getCellEditor()).stopCellEditing();
    }
    int rowId = 0;
    if (userTypeTable.getSelectedRowCount() > 0) {
      rowId = userTypeTable.getSelectedRow() + 1;
    }
    userTypeModel.addRow(rowId);
    setColumnCells();
    userTypeTable.addRowSelectionInterval(rowId, rowId);
    Rectangle rect = userTypeTable.getCellRect(rowId, 0, true);
    userTypeTableScrollPane.getViewport().setViewPosition(rect.getLocation());
    editCell(rowId, 0);
  }

  public void save() throws Exception {
    if (userTypeTable.isEditing()) {
      ((DefaultCellEditor)userTypeTable.getCellEditor()).stopCellEditing();
    }
    userTypeModel.save();
    setColumnCells();
  }

  public void delete() throws Exception {
    if (userTypeTable.isEditing()) {
      ((DefaultCellEditor)userTypeTable.getCellEditor()).stopCellEditing();
    }
    if (userTypeTable.getSelectedRowCount() < 1) {
      throw(new Exception("No Row Selected"));
    }
    int[] selectRows = userTypeTable.getSelectedRows();
    for (int i = selectRows.length - 1; i >= 0; i--) {
      userTypeModel.deleteRow(selectRows[i]);
      userTypeTable.clearSelection();
      if (userTypeModel.getRowCount() > 0) {
        int rowId = Math.max(selectRows[i] - 1, 0);
        userTypeTable.addRowSelectionInterval(rowId, rowId);
      }
    }
  }

  public boolean modified() {
    return userTypeModel.modified();
  }

  class UserTypeModel extends AbstractTableModel {
    String[]    columnNames = {"User type"};
    Vector<String> rows = new Vector<String>();
    Vector<Integer> keys = new Vector<Integer>();
    Vector<Integer> modifiedRows = new Vector<Integer>();

    public void executeQuery() throws Exception {
      if (!Params.navigation.saveModifications()) {
        return;
      }
      rows = new Vector<String>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      String query =  " select ID, " +
                      "        Description " +
                      " from   tblUserType " +
                      " order by Description";
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          keys.addElement(new Integer(resultSet.getInt(1)));
          String description = resultSet.getString(2);
          rows.addElement(description == null ? null : description.trim());
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      fireTableChanged(null);
    }

    public void clear() {
      rows = new Vector<String>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      fireTableChanged(null);
    }

    public void addRow(int rowId) {
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }
      rows.insertElementAt(null, rowId);
      // A null key marks a row that is not yet in the database.
      keys.insertElementAt(null, rowId);
      modifiedRows.addElement(new Integer(rowId));
      fireTableChanged(null);
    }

    /**
     * Removes one row from the database, with the menu access given to its type, and from the
     * model; a user type that a system user holds is refused.
     */
    public void deleteRow(int rowId) throws Exception {
      Integer ID = keys.elementAt(rowId);
      if (ID != null) {
        try {
          PreparedStatement statement = Params.db.prepareStatement(" select 0 from tblUser where UserTypeID = ?");
          statement.setInt(1, ID.intValue());
          ResultSet resultSet = statement.executeQuery();
          boolean assigned = resultSet.next();
          statement.close();
          if (assigned) {
            throw(new Exception("User type '" + rows.elementAt(rowId) + "' has been assigned to one or more user record(s)"));
          }
          statement = Params.db.prepareStatement(" delete from tblMenuAccess where UserTypeID = ?");
          statement.setInt(1, ID.intValue());
          statement.executeUpdate();
          statement.close();
          statement = Params.db.prepareStatement(" delete from tblUserType where ID = ?");
          statement.setInt(1, ID.intValue());
          statement.executeUpdate();
          statement.close();
        } catch (SQLException ex) {
          throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
        }
      }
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
          String description = rows.elementAt(rowId);
          if (description == null || description.trim().equals("")) {
            throw(new Exception("Enter a user type description"));
          }
          try {
            PreparedStatement statement;
            if (keys.elementAt(rowId) != null) {
              statement = Params.db.prepareStatement(" update tblUserType set Description = ? where ID = ?");
            } else {
              keys.setElementAt(new Integer((int)IDGenerator.getID("tblUserType", "ID")), rowId);
              insertedRows.addElement(new Integer(rowId));
              statement = Params.db.prepareStatement(" insert into tblUserType (Description, ID) values (?, ?)");
            }
            statement.setString(1, description.trim());
            statement.setInt(2, keys.elementAt(rowId).intValue());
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
      return rows.elementAt(aRow);
    }

    public void setValueAt(Object value, int row, int column) {
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      rows.setElementAt((String)value, row);
      fireTableCellUpdated(row, column);
    }

    public boolean modified() {
      return !modifiedRows.isEmpty();
    }
  }
}
