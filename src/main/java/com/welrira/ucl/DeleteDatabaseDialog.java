package com.welrira.ucl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * File > Database > Clear down database: after confirmation deletes the rows of every table of the
 * schema but tblDatabaseVersion, in one transaction, and turns security off.
 */
public class DeleteDatabaseDialog {

  public DeleteDatabaseDialog() {
    int option = JOptionPane.showConfirmDialog(Params.frame, "Delete all the data in the database", "Clear down database", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (option == JOptionPane.YES_OPTION)
      deleteDatabase();
  }

  private void deleteDatabase() {
    try {
      Vector<String> tableNames = ExportDatabaseDialog.getTableNames();
      for (int t = 0; t < tableNames.size(); t++) {
        if (tableNames.get(t).equalsIgnoreCase("tblDatabaseVersion")) continue;
        PreparedStatement delete = Params.db.prepareStatement("delete from " + tableNames.get(t));
        delete.executeUpdate();
        delete.close();
      }
      Params.db.commit();
      // The running program takes the state a start on the emptied database loads.
      Params.securityEnabled = false;
      Params.environment = "";
      Params.amountFormat = Params.DEFAULT_AMOUNT_FORMAT;
      Params.navigation.securityEnabledMenuOption.setState(false);
      Params.navigation.environment.setText(" " + Params.environment);
    }
    catch (SQLException ex) {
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
}
