/*
 * Disposes a dialog when Escape is pressed, and both constructors set this up right after the
 * JDialog is built.
 */
package com.welrira.utils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Dialog that the Escape key closes (disposes).
 */
public class EscapeDialog extends JDialog {

  public EscapeDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    closeOnEscape();
  }

  public EscapeDialog(Dialog owner, String title, boolean modal) {
    super(owner, title, modal);
    closeOnEscape();
  }

  /*--------------------------------------------------------------------------------*/
  private void closeOnEscape() {
    // WHEN_IN_FOCUSED_WINDOW fires whichever component in the dialog has focus, and dispose lets a
    // modal setVisible return.
    getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }
}
