package com.welrira.ucl;

/**
 * File > Database > Export; being written.
 */
public class ExportDatabaseDialog {
  public ExportDatabaseDialog() {
  }
}
