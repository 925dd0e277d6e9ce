package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action: copies the selected text of the focused text field.
 */
public class CopyAction extends TextAction {

  public CopyAction(Icon icon) {
    super("Copy");
    putValue(SMALL_ICON, icon);
  }

  public void actionPerformed(ActionEvent e) {
    JTextComponent target = getTextComponent(e);
    if (target != null) target.copy();
  }
}
