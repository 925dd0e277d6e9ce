package com.welrira.ucl;

/**
 * File > Database > Delete; being written.
 */
public class DeleteDatabaseDialog {
  public DeleteDatabaseDialog() {
  }
}
