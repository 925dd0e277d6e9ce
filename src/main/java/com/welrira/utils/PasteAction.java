package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action: pastes the clipboard text into the focused text field.
 */
public class PasteAction extends TextAction {

  public PasteAction(Icon icon) {
    super("Paste");
    putValue(SMALL_ICON, icon);
  }

  public void actionPerformed(ActionEvent e) {
    JTextComponent target = getTextComponent(e);
    if (target != null) target.paste();
  }
}
