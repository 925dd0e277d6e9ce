package com.welrira.ucl;

/**
 * Setup > Administrators: the editable list of module administrators in tblAdministrator.
 */
class Administrator extends NameList {
  Administrator() {
    super("tblAdministrator", "AdministratorID", "Administrator", "Administrator", "Enter an administrator name");
  }
}
