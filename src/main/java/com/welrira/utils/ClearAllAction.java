package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action: clears all the text of the focused text field.
 */
public class ClearAllAction extends TextAction {

  public ClearAllAction() {
    super("Clear all");
  }

  public void actionPerformed(ActionEvent e) {
    JTextComponent target = getTextComponent(e);
    if (target != null && target.isEditable()) target.setText("");
  }
}
