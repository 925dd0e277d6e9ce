package com.welrira.ucl;

/**
 * Logs users on and off.
 */
public class UserLogon {

  public void changePassword(String userID) {
  }

  public void logoutUser(String userID) throws Exception {
  }
}
