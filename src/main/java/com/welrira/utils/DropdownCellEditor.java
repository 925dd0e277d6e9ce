package com.welrira.utils;

import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor that picks one of a list of names. A pick does not stop editing; Tab and
 * Shift+Tab reach the key listeners instead of moving the focus, so a table can move editing to
 * the cell it chooses.
 */
public class DropdownCellEditor extends DefaultCellEditor {

  /**
   * The combo box shows the vector itself, so names loaded into it later are offered too.
   */
  public DropdownCellEditor(Vector<String> names) {
    this(new JComboBox<String>(names));
  }

  public DropdownCellEditor(String[] names) {
    this(new JComboBox<String>(names));
  }

  protected DropdownCellEditor(JComboBox<?> comboBox) {
    super(comboBox);
    comboBox.removeActionListener(delegate);
    comboBox.setFocusTraversalKeysEnabled(false);
    comboBox.getEditor().getEditorComponent().setFocusTraversalKeysEnabled(false);
  }

  /*--------------------------------------------------------------------------------*/
  public void addKeyListener(KeyListener listener) {
    getComponent().addKeyListener(listener);
  }
}
