package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action: cuts the selected text of the focused text field.
 */
public class CutAction extends TextAction {

  public CutAction(Icon icon) {
    super("Cut");
    putValue(SMALL_ICON, icon);
  }

  public void actionPerformed(ActionEvent e) {
    JTextComponent target = getTextComponent(e);
    if (target != null) target.cut();
  }
}
