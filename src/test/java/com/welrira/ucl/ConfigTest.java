/*
 * Drives two setup screens end to end: a menu shortcut recorded on Edit > Menu shortcuts, and the
 * environment and amount format saved on Setup > System configuration. Each test makes its change
 * through the screens and then checks it again after restart() closes the database and rebuilds
 * the frame, so the value has to come back from what was saved rather than from memory.
 */
package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static org.junit.Assert.*;

import com.welrira.textfields.TextField;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

/**
 * Edit > Menu shortcuts and Setup > System configuration.
 */
public class ConfigTest {

  @Before
  public void start() throws Exception {
    startProgram();
  }

  /**
   * The panel of the screen Navigation shows now; shortcut() and the configuration test search it
   * for their table and fields.
   */
  static Container screen() {
    return (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
  }

  /** Presses the keys on the component as the keyboard would. */
  static void press(JComponent component, int modifiers, int keyCode) throws Exception {
    // Sends a KEY_PRESSED event with no character through the focus manager's redispatch, so the
    // component's key handling sees it as if it were typed.
    onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(component,
        new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
  }

  /** Records the keys for the menu path's row on Edit > Menu shortcuts and saves. */
  static void shortcut(String path, int modifiers, int keyCode) throws Exception {
    click("Edit", "Menu shortcuts");
    JTable table = find(screen(), JTable.class);
    // Scans column 0 for the menu path; the path must be in the table, as the loop has no other
    // stop.
    int row = 0;
    while (!path.equals(table.getValueAt(row, 0))) row++;
    int found = row;
    // Editing column 1 of the found row opens the editor that records the next key press.
    onEdt(() -> table.editCellAt(found, 1));
    press((JComponent) table.getEditorComponent(), modifiers, keyCode);
    onEdt(() -> Params.navigation.actionSave());
  }

  /** Closes the database and starts again as UCL does. */
  static void restart() throws Exception {
    Params.CloseDBConnections();
    // Clears the environment kept in Params, so the value the test sees after the restart has to
    // be read again when the database opens.
    Params.environment = "";
    UCL.openDatabase();
    onEdt(() -> {
      Params.frame.dispose();
      UCL.createFrame();
    });
  }

  static String screenTitle() {
    return Params.navigation.getCurrentApplicationScreen().getScreenTitle();
  }

  @Test
  public void menuShortcutOpensModules() throws Exception {
    int ctrlShift = KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK;
    shortcut("Setup|Modules", ctrlShift, KeyEvent.VK_M);
    press(Params.frame.getRootPane(), ctrlShift, KeyEvent.VK_M);
    assertEquals("Modules", screenTitle());
    restart();
    press(Params.frame.getRootPane(), ctrlShift, KeyEvent.VK_M);
    assertEquals("Modules", screenTitle());
    // Delete with no modifiers clears the row's keys; the same keys then do nothing, so the screen
    // stays on the Menu Accelerators screen that shortcut() left open.
    shortcut("Setup|Modules", 0, KeyEvent.VK_DELETE);
    press(Params.frame.getRootPane(), ctrlShift, KeyEvent.VK_M);
    assertEquals("Menu Accelerators", screenTitle());
  }

  @Test
  public void systemConfigurationTakesEnvironmentAndAmountFormat() throws Exception {
    sql("insert into tblAcademicYear (ID, Description, StartDate, EndDate) values (?, ?, ?, ?)", 31, "2023/24", java.sql.Date.valueOf("2023-09-01"), java.sql.Date.valueOf("2024-08-31"));
    sql("insert into tblActivity (ID, Description) values (?, ?)", 31, "Marking");
    sql("insert into tblTeachingAssistant (ID, Name) values (?, ?)", 31, "Ann Lee");
    sql("insert into tblTeachingAssistantActivity (TeachingAssistantID, ID, AcademicYearID, ActivityID, Rate, RatePer) values (?, ?, ?, ?, ?, ?)", 31, 1, 31, 31, 12.5, 2);
    click("Setup", "System configuration");
    List<TextField> fields = ModulesTest.all(screen(), TextField.class);
    onEdt(() -> {
      fields.get(0).setText("TRAINING");
      fields.get(1).setText("0.000");
      Params.navigation.actionSave();
    });
    // The environment label shows the saved name after a leading space.
    assertEquals(" TRAINING", Params.navigation.environment.getText());

    click("Teaching Assistants", "Work undertaken");
    JTable table = find(screen(), JTable.class);
    onEdt(() -> Params.navigation.actionAdd());
    settle();
    onEdt(() -> {
      // Add may leave a cell editor open; cancelling it first keeps it from writing over the
      // values set on the model below.
      if (table.isEditing()) table.getCellEditor().cancelCellEditing();
      table.getModel().setValueAt("Ann Lee", 0, 0);
      table.getModel().setValueAt(java.sql.Date.valueOf("2023-10-02"), 0, 1);
      table.getModel().setValueAt("Marking", 0, 3);
      table.getModel().setValueAt("3", 0, 4);
    });
    // Read before restart(), which disposes the frame holding this table. With 3 in column 4 and
    // the 12.5 rate set up above, 3 × 12.5 = 37.5, shown as 37.500 under the 0.000 format saved
    // earlier.
    Object payment = table.getModel().getValueAt(0, 7);
    restart();
    assertEquals("37.500", payment);
    assertEquals(" TRAINING", Params.navigation.environment.getText());
  }
}
