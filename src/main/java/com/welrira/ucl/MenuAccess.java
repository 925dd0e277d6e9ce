package com.welrira.ucl;

import com.welrira.utils.DropdownCellEditor;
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
 * The menu items each user type may use, by menu path (e.g. "Setup|Security|User types"), which
 * Params.setupMenuItemAccess loads for the logged on user.
 */
class MenuAccess extends JPanel {
  private MenuAccessModel menuAccessModel = new MenuAccessModel();
  private JTable menuAccessTable = new JTable(menuAccessModel);
  private JScrollPane menuAccessTableScrollPane = new JScrollPane(menuAccessTable);
  private Vector<Integer> userTypeIDs = new Vector<Integer>();
  private Vector<String> userTypeNames = new Vector<String>();
  private Vector<String> menuItems = new Vector<String>();

  MenuAccess() {
    menuAccessTable.setPreferredScrollableViewportSize(new Dimension(500 , 370));
    menuAccessTable.setShowHorizontalLines(false);
    setColumnCells();
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(menuAccessTableScrollPane);
    add(workBox);
  }

  private void setColumnCells() {
    int[] widths = {150, 350};
    for (int column = 0; column < widths.length; column++) {
      menuAccessTable.getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText(menuAccessModel.getColumnName(column));
      renderer.setHorizontalAlignment(JLabel.LEFT);
      menuAccessTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
    }
    menuAccessTable.getColumnModel().getColumn(0).setCellEditor(new DropdownCellEditor(userTypeNames));
    menuAccessTable.getColumnModel().getColumn(1).setCellEditor(new DropdownCellEditor(menuItems));
  }

  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        menuAccessTable.editCellAt(row, column);
        menuAccessTable.requestFocus();
        ((DefaultCellEditor)(menuAccessTable.getCellEditor(row, column))).getComponent().requestFocus();
      }
    });
  }

  /**
   * The user types from tblUserType and the menu paths Navigation recorded while building the
   * menus.
   */
  private void getChoices() throws Exception {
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
    menuItems.removeAllElements();
    for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++) {
      menuItems.addElement((String)Params.navigation.configurableAccessMenuItems.elementAt(i).elementAt(0));
    }
  }

  public void init() {
    find();
  }

  /**
   * An edit in progress is dropped, so that reloading the rows cannot write it into another row.
   */
  private void cancelEditing() {
    if (menuAccessTable.isEditing()) {
      menuAccessTable.getCellEditor().cancelCellEditing();
    }
  }

  public void clear() {
    cancelEditing();
    menuAccessModel.clear();
    setColumnCells();
  }

  public void find() {
    cancelEditing();
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      getChoices();
      menuAccessModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnCells();
    if (menuAccessModel.getRowCount() < 1) {
      Params.navigation.setStatus("No matching entries found");
    } else {
      menuAccessTable.addRowSelectionInterval(0, 0);
      menuAccessTable.requestFocus();
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void add() {
    if (menuAccessTable.isEditing()) {
      menuAccessTable.getCellEditor().stopCellEditing();
    }
    int rowId = 0;
    if (menuAccessTable.getSelectedRowCount() > 0) {
      rowId = menuAccessTable.getSelectedRow() + 1;
    }
    menuAccessModel.addRow(rowId);
    setColumnCells();
    menuAccessTable.addRowSelectionInterval(rowId, rowId);
    Rectangle rect = menuAccessTable.getCellRect(rowId, 0, true);
    menuAccessTableScrollPane.getViewport().setViewPosition(rect.getLocation());
    editCell(rowId, 0);
  }

  public void save() throws Exception {
    if (menuAccessTable.isEditing()) {
      menuAccessTable.getCellEditor().stopCellEditing();
    }
    menuAccessModel.save();
    setColumnCells();
  }

  public void delete() throws Exception {
    if (menuAccessTable.isEditing()) {
      menuAccessTable.getCellEditor().stopCellEditing();
    }
    if (menuAccessTable.getSelectedRowCount() < 1) {
      throw(new Exception("No Row Selected"));
    }
    int[] selectRows = menuAccessTable.getSelectedRows();
    for (int i = selectRows.length - 1; i >= 0; i--) {
      menuAccessModel.deleteRow(selectRows[i]);
      menuAccessTable.clearSelection();
      if (menuAccessModel.getRowCount() > 0) {
        int rowId = Math.max(selectRows[i] - 1, 0);
        menuAccessTable.addRowSelectionInterval(rowId, rowId);
      }
    }
  }

  public boolean modified() {
    return menuAccessModel.modified();
  }

  class MenuAccessModel extends AbstractTableModel {
    String[]    columnNames = {"User type", "Menu item"};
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
      String query =  " select m.ID, " +
                      "        t.Name, " +
                      "        m.MenuItem " +
                      " from   tblMenuAccess m left join tblUserType t on t.ID = m.UserTypeID " +
                      " order by t.Name, m.MenuItem";
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          keys.addElement(new Integer(resultSet.getInt(1)));
          Vector<String> newRow = new Vector<String>();
          for (int column = 2; column <= 3; column++) {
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
          PreparedStatement statement = Params.db.prepareStatement(" delete from tblMenuAccess where ID = ?");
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
          Vector<String> dataRow = rows.elementAt(rowId);
          int userTypeIndex = userTypeNames.indexOf(dataRow.elementAt(0));
          if (userTypeIndex < 0) {
            throw(new Exception("Select a user type"));
          }
          if (dataRow.elementAt(1) == null || dataRow.elementAt(1).equals("")) {
            throw(new Exception("Select a menu item"));
          }
          try {
            PreparedStatement statement;
            if (keys.elementAt(rowId) != null) {
              statement = Params.db.prepareStatement(" update tblMenuAccess set UserTypeID = ?, MenuItem = ? where ID = ?");
            } else {
              keys.setElementAt(new Integer((int)IDGenerator.getID("tblMenuAccess", "ID")), rowId);
              insertedRows.addElement(new Integer(rowId));
              statement = Params.db.prepareStatement(" insert into tblMenuAccess (UserTypeID, MenuItem, ID) values (?, ?, ?)");
            }
            statement.setInt(1, userTypeIDs.elementAt(userTypeIndex).intValue());
            statement.setString(2, dataRow.elementAt(1));
            statement.setInt(3, keys.elementAt(rowId).intValue());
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
      return rows.elementAt(aRow).elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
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
