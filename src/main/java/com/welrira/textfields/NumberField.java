/*
 * Limits what a Swing text field's document will take: the constructor installs a DocumentFilter
 * that checks every character of each insert or replace against accepts, and refuses the whole
 * edit if any character fails. Subclasses widen the check by overriding accepts.
 */
package com.welrira.textfields;

import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that takes digits only; typed or pasted text holding any other character is
 * refused with the look and feel's error feedback.
 */
public class NumberField extends TextField {

  public NumberField() {
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        // An insert is treated as a replace of zero characters, so typing and pasting both go
        // through the same check.
        replace(fb, offset, 0, text, attr);
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException {
        if (text != null) {
          for (int i = 0; i < text.length(); i++) {
            // One refused character drops the whole edit, so pasting "12a" inserts nothing; null
            // text, a pure removal, is never checked.
            if (!accepts(text.charAt(i))) {
              UIManager.getLookAndFeel().provideErrorFeedback(NumberField.this);
              return;
            }
          }
        }
        super.replace(fb, offset, length, text, attr);
      }
    });
  }

  /*--------------------------------------------------------------------------------*/
  protected boolean accepts(char c) {
    // AmountField overrides this to also take its decimal and grouping separators.
    return c >= '0' && c <= '9';
  }
}
