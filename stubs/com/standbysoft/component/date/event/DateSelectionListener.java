/*
 * Working replacement for com.standbysoft.component.date.event.DateSelectionListener, written
 * from its callers in com.welrira.ucl: told when a JDatePicker's selected date changes.
 */
package com.standbysoft.component.date.event;

import java.util.EventListener;

public interface DateSelectionListener extends EventListener {

  /** The selected date of the event's source changed. */
  void dateSelectionChanged(DateSelectionEvent e);
}
