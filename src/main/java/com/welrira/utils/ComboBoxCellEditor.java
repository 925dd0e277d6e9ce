package com.welrira.utils;

import javax.swing.JComboBox;

/**
 * Dropdown cell editor on a combo box the caller has set up, e.g. an editable one with its own
 * editor.
 */
public class ComboBoxCellEditor extends DropdownCellEditor {

  public ComboBoxCellEditor(JComboBox<?> comboBox) {
    super(comboBox);
  }
}
