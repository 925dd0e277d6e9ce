/*
 * Working replacement for com.standbysoft.component.date.event.DateSelectionEvent, written from
 * its callers in com.welrira.ucl: the selected date of its source (a JDatePicker) changed.
 */
package com.standbysoft.component.date.event;

import java.util.EventObject;

public class DateSelectionEvent extends EventObject {

  public DateSelectionEvent(Object source) {
    super(source);
  }
}
