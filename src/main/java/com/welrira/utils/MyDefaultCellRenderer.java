package com.welrira.utils;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer of the application's tables; each column sets its own tool tip and
 * alignment.
 */
public class MyDefaultCellRenderer extends DefaultTableCellRenderer {

  public MyDefaultCellRenderer() {
  }
}
