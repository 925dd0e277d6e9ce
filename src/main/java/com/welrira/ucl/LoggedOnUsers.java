/*
 * Shows one row for each record in tblLoggedOnUser, with the user's name and logon time, oldest
 * first, and removes selected records from the database. find reloads the model from the query and
 * then reapplies the column widths and renderers. delete goes through the model, which deletes in
 * the database before it drops the row, so a failed delete leaves the row on screen.
 */
package com.welrira.ucl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The users logged on and since when; a record left by a program that ended without logging out
 * can be deleted.
 */
class LoggedOnUsers extends JPanel {
  private LoggedOnUsersModel loggedOnUsersModel = new LoggedOnUsersModel();
  private JTable loggedOnUsersTable = new JTable(loggedOnUsersModel);
  private JScrollPane loggedOnUsersTableScrollPane = new JScrollPane(loggedOnUsersTable);

  LoggedOnUsers() {
    // The viewport width of 500 matches the 100, 250 and 150 column widths set in setColumnCells.
    loggedOnUsersTable.setPreferredScrollableViewportSize(new Dimension(500 , 370));
    loggedOnUsersTable.setShowHorizontalLines(false);
    setColumnCells();
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(loggedOnUsersTableScrollPane);
    add(workBox);
  }

  /**
   * Must run after every full model change: fireTableChanged(null) makes the JTable rebuild its
   * columns from the model, which drops the widths and renderers set here.
   */
  private void setColumnCells() {
    int[] widths = {100, 250, 150};
    for (int column = 0; column < widths.length; column++) {
      loggedOnUsersTable.getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText(loggedOnUsersModel.getColumnName(column));
      renderer.setHorizontalAlignment(JLabel.LEFT);
      loggedOnUsersTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
    }
  }

  public void init() {
    find();
  }

  public void clear() {
    loggedOnUsersModel.clear();
    setColumnCells();
  }

  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      loggedOnUsersModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnCells();
    // With no rows, only the status line changes and no row is selected.
    if (loggedOnUsersModel.getRowCount() < 1) {
      Params.navigation.setStatus("No matching entries found");
    } else {
      loggedOnUsersTable.addRowSelectionInterval(0, 0);
      loggedOnUsersTable.requestFocus();
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void delete() throws Exception {
    if (loggedOnUsersTable.getSelectedRowCount() < 1) {
      throw(new Exception("No Row Selected"));
    }
    int[] selectRows = loggedOnUsersTable.getSelectedRows();
    // getSelectedRows is in ascending order, so deleting from the last index back keeps the
    // indexes still to be deleted pointing at the same rows.
    for (int i = selectRows.length - 1; i >= 0; i--) {
      loggedOnUsersModel.deleteRow(selectRows[i]);
    }
    // After a delete, the first remaining row is selected, whichever rows were removed.
    if (loggedOnUsersModel.getRowCount() > 0) {
      loggedOnUsersTable.addRowSelectionInterval(0, 0);
    }
  }

  class LoggedOnUsersModel extends AbstractTableModel {
    String[]    columnNames = {"User ID", "Name", "Logged on since"};
    /**
     * One vector per row, holding the user ID, the name and the formatted logon time, all as
     * strings.
     */
    Vector<Vector<String>> rows = new Vector<Vector<String>>();

    public void executeQuery() throws Exception {
      rows = new Vector<Vector<String>>();
      // The left join keeps a logon record whose user is not in tblUser; its name column is then
      // null.
      String query =  " select l.UserID, " +
                      "        u.Name, " +
                      "        l.LogonTime " +
                      " from   tblLoggedOnUser l left join tblUser u on u.UserID = l.UserID " +
                      " order by l.LogonTime";
      // Times are shown as day/month/year with 24 hour time to the second.
      SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          Vector<String> newRow = new Vector<String>();
          newRow.addElement(resultSet.getString(1).trim());
          newRow.addElement(resultSet.getString(2));
          newRow.addElement(format.format(resultSet.getTimestamp(3)));
          rows.addElement(newRow);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      // A null event tells the table that everything changed, so it rebuilds its columns too.
      fireTableChanged(null);
    }

    public void clear() {
      rows = new Vector<Vector<String>>();
      fireTableChanged(null);
    }

    /**
     * The delete matches on UserID only, so every logon record of that user goes, though just this
     * one model row is removed. A SQL failure is rethrown before the model changes.
     */
    public void deleteRow(int rowId) throws Exception {
      try {
        PreparedStatement statement = Params.db.prepareStatement(" delete from tblLoggedOnUser where UserID = ?");
        statement.setString(1, rows.elementAt(rowId).elementAt(0));
        statement.executeUpdate();
        statement.close();
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      rows.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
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

    public Object getValueAt(int aRow, int aColumn) {
      return rows.elementAt(aRow).elementAt(aColumn);
    }
  }
}
