/*
 * Working replacement for com.standbysoft.component.date.swing.JDatePicker, written from its
 * callers in com.welrira.ucl (AcademicYear, WorkUndertaken, TeachingAssistantWork): a text field
 * with a button that pops up a month calendar to pick from. Typed text fills only the fields typed
 * into the protected dateModel, so a commitEdit override can fill the missing ones (month, year)
 * before super.commitEdit() turns the fields into the selected date.
 */
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

public class JDatePicker extends JPanel {

  /** The fields typed into the text field, and only those: isSet tells which were typed. */
  protected Calendar dateModel = new GregorianCalendar();

  private final Field field = new Field();
  private final JButton button = new JButton("...");
  private final Vector<DateSelectionListener> listeners = new Vector<DateSelectionListener>();
  // Dates show in the British order (dd/MM/yyyy for the SHORT style)
  private DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.UK);
  private Date selectedDate = null;
  private boolean edited = false;      // text typed since the last commit
  private boolean settingText = false; // text set from the selected date, not typed
  private boolean quiet = false;       // commit without telling the listeners

  public JDatePicker() {
    super(new BorderLayout());
    dateModel.setLenient(false);
    dateModel.clear();
    add(field, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
    // The button takes no focus, so pressing it does not commit the text (focus lost) first
    button.setFocusable(false);
    button.setMargin(new Insets(0, 2, 0, 2));
    button.addActionListener(e -> showCalendar(firstOfMonth(selectedDate == null ? new Date() : selectedDate)));
    field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { textChanged(); }
      public void removeUpdate(DocumentEvent e) { textChanged(); }
      public void changedUpdate(DocumentEvent e) { textChanged(); }
    });
    field.addActionListener(e -> commitEdit());
    field.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) commitEdit();
      }
    });
  }

  /** The date style of java.text.DateFormat (SHORT, MEDIUM, LONG, FULL) to show dates in. */
  public void setDateFormat(int style) {
    format = DateFormat.getDateInstance(style, Locale.UK);
    showDate();
  }

  public void setEditable(boolean editable) {
    field.setEditable(editable);
  }

  public void setSelectedDate(Date date) {
    Date previous = selectedDate;
    selectedDate = date;
    showDate();
    edited = false;
    if (!quiet && !Objects.equals(previous, date)) {
      DateSelectionEvent event = new DateSelectionEvent(this);
      for (DateSelectionListener listener : new Vector<DateSelectionListener>(listeners)) listener.dateSelectionChanged(event);
    }
  }

  /** The selected date; text typed and not yet committed is committed first. */
  public Date getSelectedDate() {
    if (edited) {
      quiet = true;
      try { commitEdit(); }
      finally { quiet = false; }
    }
    return selectedDate;
  }

  public void addDateSelectionListener(DateSelectionListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Makes the date in dateModel the selected date. Empty text selects no date; text without a
   * day, month and year, or not a real date, is refused and the selected date shown again.
   */
  public void commitEdit() {
    edited = false;
    Date date = null;
    if (!field.getText().trim().equals("")) {
      try {
        if (!dateModel.isSet(Calendar.DAY_OF_MONTH) || !dateModel.isSet(Calendar.MONTH) || !dateModel.isSet(Calendar.YEAR))
          throw new IllegalArgumentException();
        date = dateModel.getTime();
      }
      catch (IllegalArgumentException ex) {
        date = selectedDate;
      }
    }
    setSelectedDate(date);
  }

  /** Keys are typed into the text field: its listeners hear them, Tab included. */
  public void addKeyListener(KeyListener listener) {
    field.addKeyListener(listener);
    field.setFocusTraversalKeysEnabled(false);
  }

  public void requestFocus() {
    field.requestFocus();
  }

  /** A table that starts editing on a key passes the key here: it goes to the text field. */
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    if (condition == WHEN_FOCUSED && field.processKeyBinding(ks, e, condition, pressed)) return true;
    return super.processKeyBinding(ks, e, condition, pressed);
  }

  /**
   * A table cell editor on the picker. It is a DefaultCellEditor whose component is the picker
   * (TeachingAssistantWork reaches the component through that class), and it stops editing when a
   * date is picked or committed.
   */
  public static TableCellEditor createTableCellEditor(JDatePicker picker) {
    return new PickerCellEditor(picker);
  }

  private static class PickerCellEditor extends DefaultCellEditor implements DateSelectionListener {
    private final JDatePicker picker;
    private boolean loading = false;

    PickerCellEditor(JDatePicker picker) {
      super(picker.field);
      this.picker = picker;
      editorComponent = picker;
      picker.addDateSelectionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      loading = true;
      picker.setSelectedDate((Date) value);
      loading = false;
      return picker;
    }

    public Object getCellEditorValue() {
      return picker.getSelectedDate();
    }

    public void dateSelectionChanged(DateSelectionEvent e) {
      if (!loading) stopCellEditing();
    }
  }

  private void showDate() {
    settingText = true;
    field.setText(selectedDate == null ? "" : format.format(selectedDate));
    settingText = false;
  }

  /**
   * Fills dateModel with the numbers typed, taken as day, month and year in the order the date
   * format gives them; "5" is a day only, "5/3" a day and month. Anything else leaves it empty.
   */
  private void textChanged() {
    if (!settingText) edited = true;
    dateModel.clear();
    String text = field.getText().trim();
    if (!text.matches("[0-9]+([^0-9]+[0-9]+){0,2}[^0-9]*")) return;
    String pattern = ((SimpleDateFormat) format).toPattern();
    int[] fields = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};
    int[] places = {pattern.indexOf('d'), pattern.indexOf('M'), pattern.indexOf('y')};
    Integer[] order = {0, 1, 2};
    java.util.Arrays.sort(order, (a, b) -> places[a] - places[b]);
    String[] numbers = text.split("[^0-9]+");
    for (int i = 0; i < numbers.length; i++) {
      int field = fields[order[i]];
      int value = Integer.parseInt(numbers[i]);
      if (field == Calendar.MONTH) value--;
      if (field == Calendar.YEAR && numbers[i].length() <= 2) {
        // Two figures: the year of this century, unless that is more than 20 years ahead
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        value += thisYear / 100 * 100;
        if (value > thisYear + 20) value -= 100;
      }
      dateModel.set(field, value);
    }
  }

  private static Calendar firstOfMonth(Date date) {
    Calendar day = Calendar.getInstance();
    day.setTime(date);
    return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
  }

  /** Pops up the days of the month, Monday first, with buttons to the months before and after. */
  private void showCalendar(Calendar month) {
    JPopupMenu popup = new JPopupMenu();
    JPanel header = new JPanel(new BorderLayout());
    header.add(monthButton("<", popup, month, -1), BorderLayout.WEST);
    header.add(new JLabel(new SimpleDateFormat("MMMM yyyy", Locale.UK).format(month.getTime()), SwingConstants.CENTER), BorderLayout.CENTER);
    header.add(monthButton(">", popup, month, 1), BorderLayout.EAST);
    JPanel days = new JPanel(new GridLayout(0, 7));
    String[] dayNames = DateFormatSymbols.getInstance(Locale.UK).getShortWeekdays();
    for (int i = 0; i < 7; i++) days.add(new JLabel(dayNames[(i + 1) % 7 + 1], SwingConstants.CENTER));
    for (int i = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7; i > 0; i--) days.add(new JLabel());
    for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
      Calendar day = (Calendar) month.clone();
      day.set(Calendar.DAY_OF_MONTH, d);
      JButton dayButton = new JButton(String.valueOf(d));
      dayButton.setFocusable(false);
      dayButton.setMargin(new Insets(1, 1, 1, 1));
      dayButton.addActionListener(e -> {
        popup.setVisible(false);
        setSelectedDate(day.getTime());
      });
      days.add(dayButton);
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(header, BorderLayout.NORTH);
    panel.add(days, BorderLayout.CENTER);
    popup.add(panel);
    popup.show(this, 0, getHeight());
  }

  private JButton monthButton(String text, JPopupMenu popup, Calendar month, int step) {
    JButton monthButton = new JButton(text);
    monthButton.setFocusable(false);
    monthButton.setMargin(new Insets(0, 2, 0, 2));
    monthButton.addActionListener(e -> {
      Calendar next = (Calendar) month.clone();
      next.add(Calendar.MONTH, step);
      popup.setVisible(false);
      showCalendar(next);
    });
    return monthButton;
  }

  /** The text field, with its key bindings open to the picker. */
  private static class Field extends JTextField {
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
      return super.processKeyBinding(ks, e, condition, pressed);
    }
  }
}
