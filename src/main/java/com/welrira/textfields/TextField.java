package com.welrira.textfields;

import javax.swing.JTextField;

/**
 * Text field of the application's dialogs and table cell editors.
 */
public class TextField extends JTextField {

  public TextField() {
  }

  public TextField(int columns) {
    super(columns);
  }
}
