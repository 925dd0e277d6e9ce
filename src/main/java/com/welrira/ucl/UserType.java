package com.welrira.ucl;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Setup > Security > User types: the user types that system users are given and menu access is
 * granted to; a user type that a system user holds cannot be deleted.
 */
class UserType extends NameList {
  UserType() {
    super("tblUserType", "tblUser", "UserTypeID", "user", "User Type", "User type", "Enter a user type");
  }

  /**
   * The menu access given to a deleted user type goes with it, so a new type given its ID later
   * does not inherit it.
   */
  void deleted(int ID) throws SQLException {
    PreparedStatement statement = Params.db.prepareStatement(" delete from tblMenuAccess where UserTypeID = ?");
    statement.setInt(1, ID);
    statement.executeUpdate();
    statement.close();
  }
}
