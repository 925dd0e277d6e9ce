package com.welrira.ucl;

/**
 * Setup > Administrators: the editable list of module administrators in tblAdministrator.
 */
class Administrator extends NameList {
  Administrator() {
    super("tblAdministrator", "tblModule", "AdministratorID", "module", "Administrator", "Administrator", "Enter an administrator name");
  }
}
