package com.welrira.ucl;

import com.welrira.utils.DropdownCellEditor;

import java.util.Vector;

import javax.swing.table.TableColumnModel;

/**
 * The menu items each user type may use, by menu path (e.g. "Setup|Security|User types"), which
 * Params.setupMenuItemAccess loads for the logged on user.
 */
class MenuAccess extends SecurityTable {
  private Vector<String> menuItems = new Vector<String>();

  MenuAccess() {
    super("tblMenuAccess", new String[] {"UserTypeID", "MenuItem"}, new String[] {"User type", "Menu item"}, new int[] {150, 350}, 500);
    setColumnCells();
  }

  String getQuery() {
    return  " select m.ID, " +
            "        t.Name, " +
            "        m.MenuItem " +
            " from   tblMenuAccess m left join tblUserType t on t.ID = m.UserTypeID " +
            " order by t.Name, m.MenuItem";
  }

  Object[] getValues(Vector<String> dataRow) throws Exception {
    Integer userTypeID = getUserTypeID(dataRow.elementAt(0));
    if (dataRow.elementAt(1) == null || dataRow.elementAt(1).equals("")) {
      throw(new Exception("Select a menu item"));
    }
    return new Object[] {userTypeID, dataRow.elementAt(1)};
  }

  void setColumnEditors(TableColumnModel columnModel) {
    columnModel.getColumn(0).setCellEditor(new DropdownCellEditor(userTypeNames));
    columnModel.getColumn(1).setCellEditor(new DropdownCellEditor(menuItems));
  }

  /**
   * The user types, and the menu paths Navigation recorded while building the menus.
   */
  void getChoices() throws Exception {
    super.getChoices();
    menuItems.removeAllElements();
    for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++) {
      menuItems.addElement((String)Params.navigation.configurableAccessMenuItems.elementAt(i).elementAt(0));
    }
  }
}
