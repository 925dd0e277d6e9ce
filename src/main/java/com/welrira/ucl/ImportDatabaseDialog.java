package com.welrira.ucl;

/**
 * File > Database > Import; being written.
 */
public class ImportDatabaseDialog {
  public ImportDatabaseDialog() {
  }
}
