/*
 * Builds a TeachingAssistantWork panel with both arguments null, takes the cell editor of its
 * first column, and types partial dates into that editor's text field, reading the editor's value
 * after each. A lone 5 must become day 5 of the current month and year, and 7/3 must become day 7
 * of March, so the day comes before the month.
 */
package com.welrira.ucl;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.junit.Test;

/**
 * The date picker's partial dates, through the commitEdit override of TeachingAssistantWork's
 * date editor: a missing month and year are taken from today.
 */
public class DatePickerPartialDateTest {

  @Test
  public void missingMonthAndYearComeFromToday() throws Exception {
    Object[] dates = new Object[2];
    TestSupport.onEdt(() -> {
      JTable table = TestSupport.find(new TeachingAssistantWork(null, null), JTable.class);
      TableCellEditor editor = table.getColumnModel().getColumn(0).getCellEditor();
      JTextField field = TestSupport.find((Container) editor.getTableCellEditorComponent(table, null, true, 0, 0), JTextField.class);
      field.setText("5");
      dates[0] = editor.getCellEditorValue();
      field.setText("7/3");
      dates[1] = editor.getCellEditorValue();
    });
    int year = Params.getCurrentDate().get(Calendar.YEAR);
    assertEquals(new GregorianCalendar(year, Params.getCurrentDate().get(Calendar.MONTH), 5).getTime(), dates[0]);
    assertEquals(new GregorianCalendar(year, Calendar.MARCH, 7).getTime(), dates[1]);
  }
}
