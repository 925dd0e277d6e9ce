package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * The system users: user ID, name, user type and password. The password column holds the stored
 * hash; a password typed into it is hashed at once and shown masked.
 */
class UserDetails extends SecurityTable {

  UserDetails() {
    super("tblUser", new String[] {"UserID", "Name", "UserTypeID", "Password"}, new String[] {"User ID", "Name", "User type", "Password"}, new int[] {100, 250, 150, 100}, 600);
    setColumnCells();
  }

  String getQuery() {
    return  " select u.ID, " +
            "        u.UserID, " +
            "        u.Name, " +
            "        t.Name, " +
            "        u.Password " +
            " from   tblUser u left join tblUserType t on t.ID = u.UserTypeID " +
            " order by u.UserID";
  }

  /**
   * The user ID and the user type are required.
   */
  Object[] getValues(Vector<String> dataRow) throws Exception {
    if (dataRow.elementAt(0) == null || dataRow.elementAt(0).trim().equals("")) {
      throw(new Exception("Enter a user ID"));
    }
    return new Object[] {dataRow.elementAt(0).trim(), dataRow.elementAt(1), getUserTypeID(dataRow.elementAt(2)), dataRow.elementAt(3)};
  }

  void setColumnEditors(TableColumnModel columnModel) {
    for (int column = 0; column < 2; column++) {
      CellEditor editor = new CellEditor(new TextField());
      editor.setClickCountToStart(1);
      columnModel.getColumn(column).setCellEditor(editor);
    }
    columnModel.getColumn(2).setCellEditor(new DropdownCellEditor(userTypeNames));
    // The password is typed afresh: the editor starts empty rather than with the stored hash.
    DefaultCellEditor passwordEditor = new DefaultCellEditor(new JPasswordField()) {
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return super.getTableCellEditorComponent(table, "", isSelected, row, column);
      }
    };
    passwordEditor.setClickCountToStart(1);
    columnModel.getColumn(3).setCellEditor(passwordEditor);
  }

  SecurityTableModel createModel() {
    return new UserDetailsModel();
  }

  public void clearFilter() {
  }

  class UserDetailsModel extends SecurityTableModel {

    public Object getValueAt(int aRow, int aColumn) {
      Object value = super.getValueAt(aRow, aColumn);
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
      super.setValueAt(value, row, column);
    }
  }
}
