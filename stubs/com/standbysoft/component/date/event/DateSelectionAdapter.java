/*
 * Working replacement for com.standbysoft.component.date.event.DateSelectionAdapter, written
 * from its callers in com.welrira.ucl: a DateSelectionListener that does nothing until overridden.
 */
package com.standbysoft.component.date.event;

public class DateSelectionAdapter implements DateSelectionListener {

  public void dateSelectionChanged(DateSelectionEvent e) {
  }
}
