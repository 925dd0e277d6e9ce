package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Table cell editor on a text field. Tab and Shift+Tab reach the key listeners instead of moving
 * the focus, so a table can move editing to the cell it chooses.
 */
public class CellEditor extends DefaultCellEditor {

  public CellEditor(JTextField textField) {
    super(textField);
    textField.setFocusTraversalKeysEnabled(false);
  }

  /*--------------------------------------------------------------------------------*/
  public void addKeyListener(KeyListener listener) {
    getComponent().addKeyListener(listener);
  }
}
