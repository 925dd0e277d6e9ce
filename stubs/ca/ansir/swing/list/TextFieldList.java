/*
 * Working replacement for ca.ansir.swing.list.TextFieldList, written from its caller in
 * com.welrira.ucl (WorkUndertaken): a text field that completes the text typed at its end with
 * the first of the given items that starts with it (ignoring case), selecting the completed part
 * so that typing on replaces it. Item listeners hear each item completed.
 */
package ca.ansir.swing.list;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TextFieldList<E> implements ItemSelectable {

  private final E[] items;
  private final JTextField autoCompleteField = new JTextField();
  private final Vector<ItemListener> itemListeners = new Vector<ItemListener>();
  private E selectedItem = null;

  public TextFieldList(E[] items) {
    this.items = items;
    ((AbstractDocument) autoCompleteField.getDocument()).setDocumentFilter(new DocumentFilter() {
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attributes) throws BadLocationException {
        super.insertString(fb, offset, text, attributes);
        complete(fb, offset + text.length());
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
        super.replace(fb, offset, length, text, attributes);
        complete(fb, offset + (text == null ? 0 : text.length()));
      }
    });
  }

  /** The field the text is typed into. */
  public JTextField getAutoCompleteField() {
    return autoCompleteField;
  }

  public void addItemListener(ItemListener listener) {
    itemListeners.addElement(listener);
  }

  public void removeItemListener(ItemListener listener) {
    itemListeners.removeElement(listener);
  }

  public Object[] getSelectedObjects() {
    return selectedItem == null ? null : new Object[] {selectedItem};
  }

  /** Completes the text when it was typed up to its end and an item starts with it. */
  private void complete(DocumentFilter.FilterBypass fb, int typedEnd) throws BadLocationException {
    String typed = fb.getDocument().getText(0, fb.getDocument().getLength());
    if (typed.length() == 0 || typedEnd != typed.length()) return;
    for (E item : items) {
      String text = String.valueOf(item);
      if (text.regionMatches(true, 0, typed, 0, typed.length())) {
        fb.replace(0, typed.length(), text, null);
        autoCompleteField.setCaretPosition(text.length());
        autoCompleteField.moveCaretPosition(typed.length());
        if (item != selectedItem) {
          selectedItem = item;
          ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED);
          for (ItemListener listener : new Vector<ItemListener>(itemListeners)) listener.itemStateChanged(event);
        }
        return;
      }
    }
  }
}
