package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Component;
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
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The system users: user ID, name, user type and password. The password column holds the stored
 * hash; a password typed into it is hashed at once and shown masked.
 */
class UserDetails extends JPanel {
  private UserDetailsModel userDetailsModel = new UserDetailsModel();
  private JTable userDetailsTable = new JTable(userDetailsModel);
  private JScrollPane userDetailsTableScrollPane = new JScrollPane(userDetailsTable);
  private Vector<Integer> userTypeIDs = new Vector<Integer>();
  private Vector<String> userTypeNames = new Vector<String>();

  UserDetails() {
    userDetailsTable.setPreferredScrollableViewportSize(new Dimension(600 , 370));
    userDetailsTable.setShowHorizontalLines(false);
    setColumnCells();
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(userDetailsTableScrollPane);
    add(workBox);
  }

  private void setColumnCells() {
    int[] widths = {100, 250, 150, 100};
    for (int column = 0; column < widths.length; column++) {
      userDetailsTable.getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText(userDetailsModel.getColumnName(column));
      renderer.setHorizontalAlignment(JLabel.LEFT);
      userDetailsTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
    }
    for (int column = 0; column < 2; column++) {
      CellEditor editor = new CellEditor(new TextField());
      editor.setClickCountToStart(1);
      userDetailsTable.getColumnModel().getColumn(column).setCellEditor(editor);
    }
    userDetailsTable.getColumnModel().getColumn(2).setCellEditor(new DropdownCellEditor(userTypeNames));
    // The password is typed afresh: the editor starts empty rather than with the stored hash.
    DefaultCellEditor passwordEditor = new DefaultCellEditor(new JPasswordField()) {
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return super.getTableCellEditorComponent(table, "", isSelected, row, column);
      }
    };
    passwordEditor.setClickCountToStart(1);
    userDetailsTable.getColumnModel().getColumn(3).setCellEditor(passwordEditor);
  }

  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        userDetailsTable.editCellAt(row, column);
        userDetailsTable.requestFocus();
        ((DefaultCellEditor)(userDetailsTable.getCellEditor(row, column))).getComponent().requestFocus();
      }
    });
  }

  private void getUserTypes() throws Exception {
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
      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }
  }

  public void init() {
    find();
  }

  public void clearFilter() {
  }

  /**
   * An edit in progress is dropped, so that reloading the rows cannot write it into another row.
   */
  private void cancelEditing() {
    if (userDetailsTable.isEditing()) {
      userDetailsTable.getCellEditor().cancelCellEditing();
    }
  }

  public void clear() {
    cancelEditing();
    clearFilter();
    userDetailsModel.clear();
    setColumnCells();
  }

  public void find() {
    cancelEditing();
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      getUserTypes();
      userDetailsModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnCells();
    if (userDetailsModel.getRowCount() < 1) {
      Params.navigation.setStatus("No matching entries found");
    } else {
      userDetailsTable.addRowSelectionInterval(0, 0);
      userDetailsTable.requestFocus();
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void add() {
    if (userDetailsTable.isEditing()) {
      userDetailsTable.getCellEditor().stopCellEditing();
    }
    int rowId = 0;
    if (userDetailsTable.getSelectedRowCount() > 0) {
      rowId = userDetailsTable.getSelectedRow() + 1;
    }
    userDetailsModel.addRow(rowId);
    setColumnCells();
    userDetailsTable.addRowSelectionInterval(rowId, rowId);
    Rectangle rect = userDetailsTable.getCellRect(rowId, 0, true);
    userDetailsTableScrollPane.getViewport().setViewPosition(rect.getLocation());
    editCell(rowId, 0);
  }

  public void save() throws Exception {
    if (userDetailsTable.isEditing()) {
      userDetailsTable.getCellEditor().stopCellEditing();
    }
    userDetailsModel.save();
    setColumnCells();
  }

  public void delete() throws Exception {
    if (userDetailsTable.isEditing()) {
      userDetailsTable.getCellEditor().stopCellEditing();
    }
    if (userDetailsTable.getSelectedRowCount() < 1) {
      throw(new Exception("No Row Selected"));
    }
    int[] selectRows = userDetailsTable.getSelectedRows();
    for (int i = selectRows.length - 1; i >= 0; i--) {
      userDetailsModel.deleteRow(selectRows[i]);
      userDetailsTable.clearSelection();
      if (userDetailsModel.getRowCount() > 0) {
        int rowId = Math.max(selectRows[i] - 1, 0);
        userDetailsTable.addRowSelectionInterval(rowId, rowId);
      }
    }
  }

  public boolean modified() {
    return userDetailsModel.modified();
  }

  class UserDetailsModel extends AbstractTableModel {
    String[]    columnNames = {"User ID", "Name", "User type", "Password"};
    Vector<Vector<String>> rows = new Vector<Vector<String>>();
    Vector<Integer> keys = new Vector<Integer>();
    Vector<Integer> modifiedRows = new Vector<Integer>();

    public void executeQuery() throws Exception {
      if (!Params.navigation.saveModifications()) {
        return;
      }
      rows = new Vector<Vector<String>>();
      keys = new Vector<Integer>();
      modifiedRows = new Vector<Integer>();
      String query =  " select u.ID, " +
                      "        u.UserID, " +
                      "        u.Name, " +
                      "        t.Name, " +
                      "        u.Password " +
                      " from   tblUser u left join tblUserType t on t.ID = u.UserTypeID " +
                      " order by u.UserID";
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          keys.addElement(new Integer(resultSet.getInt(1)));
          Vector<String> newRow = new Vector<String>();
          for (int column = 2; column <= 5; column++) {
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
      Integer ID = keys.elementAt(rowId);
      if (ID != null) {
        try {
          PreparedStatement statement = Params.db.prepareStatement(" delete from tblUser where ID = ?");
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
     * others; the user ID and the user type are required.
     */
    public void save() throws Exception {
      Vector<Integer> insertedRows = new Vector<Integer>();
      try {
        for (int row = 0; row < modifiedRows.size(); row++) {
          int rowId = modifiedRows.elementAt(row).intValue();
          Vector<String> dataRow = rows.elementAt(rowId);
          if (dataRow.elementAt(0) == null || dataRow.elementAt(0).trim().equals("")) {
            throw(new Exception("Enter a user ID"));
          }
          int userTypeIndex = userTypeNames.indexOf(dataRow.elementAt(2));
          if (userTypeIndex < 0) {
            throw(new Exception("Select a user type"));
          }
          try {
            PreparedStatement statement;
            if (keys.elementAt(rowId) != null) {
              statement = Params.db.prepareStatement(" update tblUser set UserID = ?, Name = ?, UserTypeID = ?, Password = ? where ID = ?");
            } else {
              keys.setElementAt(new Integer((int)IDGenerator.getID("tblUser", "ID")), rowId);
              insertedRows.addElement(new Integer(rowId));
              statement = Params.db.prepareStatement(" insert into tblUser (UserID, Name, UserTypeID, Password, ID) values (?, ?, ?, ?, ?)");
            }
            statement.setString(1, dataRow.elementAt(0).trim());
            statement.setString(2, dataRow.elementAt(1));
            statement.setInt(3, userTypeIDs.elementAt(userTypeIndex).intValue());
            statement.setString(4, dataRow.elementAt(3));
            statement.setInt(5, keys.elementAt(rowId).intValue());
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
      String value = rows.elementAt(aRow).elementAt(aColumn);
      if (aColumn == 3 && value != null) {
        return "********";
      }
      return value;
    }

    /**
     * A password is stored as its hash; an empty one leaves the password as it was.
     */
    public void setValueAt(Object value, int row, int column) {
      if (column == 3) {
        if (value == null || value.equals("")) {
          return;
        }
        value = UserLogon.hashPassword((String)value);
      }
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
