/*
 * Drives the Work undertaken screen of the running program from the test thread. The class setup
 * seeds academic years, activities, modules, teaching assistants, rates and work rows, which all
 * tests share. Each test then works the grid through the menu, header clicks, Tab keys and the
 * navigation actions, and checks the grid and the tables. A dialog is answered by a watcher
 * started before the action that opens it, and that action is queued with later so the test thread
 * is not blocked. Uncaught exceptions land in thrown, which tab checks after every key.
 */
package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static org.junit.Assert.*;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Teaching Assistants > Work undertaken: the grid, its entry, find and delete, and the pay rule. */
public class WorkUndertakenTest {

  /** An exception thrown on the event thread, e.g. by the code run after a Tab. */
  static Throwable thrown = null;

  @BeforeClass
  public static void start() throws Exception {
    startProgram();
    // Only the last uncaught exception is kept, from the event thread or any other thread without
    // its own handler; tab and searchFormClearsWhenModulesCannotBeRead assert that it stays null.
    Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> thrown = exception);
    // This year runs from 200 days ago to 200 days ahead, and last year from 600 to 201 days ago.
    // So today falls in this year, day(-400) in last year and day(-1000) in neither, which
    // rateIsThatOfTheAcademicYearOfTheDate relies on.
    sql("insert into tblAcademicYear values (1, 'This year', ?, ?), (2, 'Last year', ?, ?)", day(-200), day(200), day(-600), day(-201));
    sql("insert into tblActivity values (1, 'Lab'), (2, 'Marking'), (3, 'Tutorial')");
    sql("insert into tblModule (ID, Code, Name) values (1, 'CS1', 'Programming'), (2, 'MA1', 'Algebra')");
    // CS1 offers activities 1 and 2 (Lab, Marking) and MA1 offers activity 3 (Tutorial), so Bob's
    // rows show as MA1 Algebra, Tutorial.
    sql("insert into tblModuleActivity values (1, 1), (1, 2), (2, 3)");
    sql("insert into tblTeachingAssistant values (1, 'Anna Jones'), (2, 'Bob Smith'), (3, 'Carl Jonas'), (4, 'Dan Gone')");
    // Anna: Lab per hour 12.00 this year and 10.00 last year, Marking per session 5.00
    sql("insert into tblTeachingAssistantActivity values (1, 1, 1, 1, 12.00, 1), (1, 2, 2, 1, 10.00, 1), (1, 3, 1, 2, 5.00, 2)");
    // Bob's 51 rows fill more than a page of 50
    for (int id = 1; id <= 51; id++) sql("insert into tblTeachingAssistantWork values (?, 2, ?, 2, 3, 1, 0, 0, 1.00)", id, day(-300));
    // Carl's only row, 450 days back, is found both by the name Jonas and by its date.
    sql("insert into tblTeachingAssistantWork values (100, 3, ?, 1, 2, 2, 0, 0, 10.00)", day(-450));
    // Dan's two rows are the ones deleteRemovesSelectedRows removes.
    sql("insert into tblTeachingAssistantWork values (101, 4, ?, 1, 2, 1, 0, 0, 5.00), (102, 4, ?, 1, 2, 1, 0, 0, 5.00)", day(-1), day(-1));
    // Eve: rates for Lab and Marking, one row of Marking to change
    sql("insert into tblTeachingAssistant values (5, 'Eve Edit')");
    sql("insert into tblTeachingAssistantActivity values (5, 1, 1, 1, 12.00, 1), (5, 2, 1, 2, 5.00, 2)");
    // Row 103 is Eve's Marking row, whose activity saveCommitsTheActivityBeingPicked changes to
    // Lab (ID 1).
    sql("insert into tblTeachingAssistantWork values (103, 5, ?, 1, 2, 1, 0, 0, 5.00)", day(-1));
  }

  /**
   * Today moved by offset days, keeping the current time of day.
   */
  static java.sql.Date day(int offset) {
    Calendar day = Calendar.getInstance();
    day.add(Calendar.DAY_OF_MONTH, offset);
    return new java.sql.Date(day.getTimeInMillis());
  }

  /** Teaching Assistants > Work undertaken; gives the grid. */
  static JTable open() throws Exception {
    click("Teaching Assistants", "Work undertaken");
    // The screen is found by its type in the main window, so this throws if the menu click did not
    // show it.
    return find(find(Params.frame.getContentPane(), WorkUndertaken.class), JTable.class);
  }

  /**
   * First row whose name column equals the name, or -1 when there is none.
   */
  static int row(JTable grid, String name) {
    for (int row = 0; row < grid.getRowCount(); row++) if (name.equals(grid.getValueAt(row, 0))) return row;
    return -1;
  }

  /** The text field typed into in the cell being edited. */
  static JTextField field(JTable grid) {
    Component editor = grid.getEditorComponent();
    if (editor instanceof JComboBox) return (JTextField) ((JComboBox<?>) editor).getEditor().getEditorComponent();
    // For other editors, such as the date picker, the first text field inside the editor.
    return find((Container) editor, JTextField.class);
  }

  /** Presses Tab (or Shift+Tab) in the cell being edited; gives the column then edited. */
  static int tab(JTable grid, int modifiers) throws Exception {
    onEdt(() -> {
      // For the date-picker cell and for column 0 the key goes to the text field inside the
      // editor; other cells get it on the editor component itself.
      Component key = grid.getEditorComponent() instanceof JDatePicker || grid.getEditingColumn() == 0 ? field(grid) : grid.getEditorComponent();
      key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_TAB, '\t'));
    });
    settle();
    assertNull(thrown);
    // After settle the editing has moved; this is -1 when no cell is being edited.
    return grid.getEditingColumn();
  }

  static JFrame frame(String title) throws Exception {
    // Up to 400 passes, 50 ms apart, so about 20 seconds. The sleep sits in the update part, so it
    // runs only after a pass that found nothing.
    for (int wait = 0; wait < 400; wait++, Thread.sleep(50))
      for (Window window : Window.getWindows())
        if (window instanceof JFrame && window.isShowing() && title.equals(((JFrame) window).getTitle())) return (JFrame) window;
    return null;
  }

  static JComboBox<?> combo(Container container, String item) {
    for (Component component : container.getComponents()) {
      if (component instanceof JComboBox && ((DefaultComboBoxModel<?>) ((JComboBox<?>) component).getModel()).getIndexOf(item) >= 0) return (JComboBox<?>) component;
      // A match in a nested container is searched a second time to return it.
      if (component instanceof Container && combo((Container) component, item) != null) return combo((Container) component, item);
    }
    return null;
  }

  /** Find, Clear, the criteria set, Ok; gives the grid's rows as teaching assistant, module, activity. */
  static String found(JTable grid, Consumer<Container> criteria) throws Exception {
    // The Find action is queued without waiting, since it may block the event thread until the
    // form closes.
    later(() -> Params.navigation.actionFind());
    Container form = frame("Find Work Undertaken").getContentPane();
    onEdt(() -> {
      // Clear first, so criteria left from an earlier search do not narrow this one.
      button(form, "Clear").doClick();
      criteria.accept(form);
      button(form, "Ok").doClick();
    });
    String rows = "";
    // Read after Ok has run, e.g. "Carl Jonas, CS1 Programming, Marking;" for one row.
    for (int row = 0; row < grid.getRowCount(); row++) rows += grid.getValueAt(row, 0) + ", " + grid.getValueAt(row, 2) + ", " + grid.getValueAt(row, 3) + ";";
    return rows;
  }

  /** A new row on a screen of its own, for the pay rule. */
  static WorkUndertaken.WorkUndertakenModel newRow(String activity) {
    // A screen that is never shown, so its model can be changed without touching the main window's
    // grid.
    WorkUndertaken screen = new WorkUndertaken();
    screen.init();
    WorkUndertaken.WorkUndertakenModel work = (WorkUndertaken.WorkUndertakenModel) find(screen, JTable.class).getModel();
    work.addRow(0);
    work.setValueAt("Anna Jones", 0, 0);
    // Today's date picks this year's rate.
    work.setValueAt(new Date(), 0, 1);
    work.setValueAt("CS1 Programming", 0, 2);
    work.setValueAt(activity, 0, 3);
    return work;
  }

  @Test
  public void gridSortsByClickedColumnAndPages() throws Exception {
    JTable grid = open();
    // A click at (5, 5) on the header hits the name column. The first click sorts ascending, the
    // second descending, and the third restores ascending.
    MouseEvent click = new MouseEvent(grid.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
    onEdt(() -> grid.getTableHeader().dispatchEvent(click));
    for (int row = 1; row < grid.getRowCount(); row++) assertTrue(((String) grid.getValueAt(row - 1, 0)).compareTo((String) grid.getValueAt(row, 0)) <= 0);
    onEdt(() -> grid.getTableHeader().dispatchEvent(click));
    // Row 49 is the last row of a 50-row page.
    assertTrue(((String) grid.getValueAt(0, 0)).compareTo((String) grid.getValueAt(49, 0)) > 0);
    // Back to ascending names, which keeps the other tests' rows on the first page
    onEdt(() -> grid.getTableHeader().dispatchEvent(click));
    // Read from the table, since rows saved by earlier tests count too. Seeded alone this is 51 +
    // 1 + 2 + 1 = 55, giving "Records 1 to 50 [of 55]" and then "Records 51 to 55 [of 55]" with 5
    // rows.
    int records = count("select count(*) from tblTeachingAssistantWork");
    // Below the grid: the records label, then the back and forward buttons
    Container below = (Container) find(Params.frame.getContentPane(), WorkUndertaken.class).getComponent(1);
    JLabel label = (JLabel) ((Container) below.getComponent(0)).getComponent(0);
    assertEquals("Records 1 to 50 [of " + records + "]", label.getText());
    // The second component of the button panel is the forward button.
    onEdt(() -> ((AbstractButton) ((Container) below.getComponent(1)).getComponent(1)).doClick());
    assertEquals("Records 51 to " + records + " [of " + records + "]", label.getText());
    assertEquals(records - 50, grid.getRowCount());
  }

  @Test
  public void addRowByTabbingThroughCellsSaveAndReopen() throws Exception {
    JTable grid = open();
    onEdt(() -> Params.navigation.actionAdd());
    settle();
    // actionAdd starts editing the new row, so the editing row is its index.
    int row = grid.getEditingRow();
    // "an" is completed to Anna Jones; a day alone takes this month and year
    onEdt(() -> field(grid).replaceSelection("an"));
    assertEquals("Anna Jones", field(grid).getText());
    assertEquals(1, tab(grid, 0));
    onEdt(() -> field(grid).replaceSelection("5"));
    // Shift+Tab back to the name column, then two Tabs check that the date cell hands on to the
    // module column.
    assertEquals(0, tab(grid, InputEvent.SHIFT_DOWN_MASK));
    assertEquals(1, tab(grid, 0));
    assertEquals(2, tab(grid, 0));
    // A module picked by its letter keeps the cell editing, so Tab reaches its key listener
    onEdt(() -> ((JComboBox<?>) grid.getEditorComponent()).selectWithKeyChar('c'));
    assertEquals(2, grid.getEditingColumn());
    assertEquals(3, tab(grid, 0));
    assertEquals("CS1 Programming", grid.getValueAt(row, 2));
    JComboBox<?> activities = (JComboBox<?>) grid.getEditorComponent();
    // Three entries for CS1, the third being Marking.
    assertEquals(3, activities.getItemCount());
    assertEquals("Marking", activities.getItemAt(2));
    onEdt(() -> activities.setSelectedItem("Lab"));
    assertEquals(2, tab(grid, InputEvent.SHIFT_DOWN_MASK));
    onEdt(() -> {
      // Editing is cancelled so that the values set directly below are not overwritten by the
      // editor.
      grid.getCellEditor().cancelCellEditing();
      grid.setValueAt("2", row, 5);
      grid.setValueAt("30", row, 6);
    });
    // With 2 in column 5 and 30 in column 6, the pay column shows 30.00.
    assertEquals("30.00", grid.getValueAt(row, 7));
    later(() -> Params.navigation.actionSave());
    // Both actions are queued behind the save; open's menu click waits until they have run.
    later(() -> Params.navigation.actionClose());
    JTable reopened = open();
    // Anna has no seeded work, so her row is the one just saved.
    int saved = row(reopened, "Anna Jones");
    Calendar date = Params.getCurrentDate();
    date.setTime((Date) reopened.getValueAt(saved, 1));
    assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
    assertEquals(Params.getCurrentDate().get(Calendar.MONTH), date.get(Calendar.MONTH));
    assertEquals(Params.getCurrentDate().get(Calendar.YEAR), date.get(Calendar.YEAR));
    String[] shown = {"CS1 Programming", "Lab", "0", "2", "30", "30.00"};
    for (int column = 2; column < 8; column++) assertEquals(shown[column - 2], reopened.getValueAt(saved, column));
  }

  @Test
  public void exactlyFiftyMatchesEndThePaging() throws Exception {
    JTable grid = open();
    // IDs 1 to 50 are exactly 50 of Bob's rows, one full page.
    onEdt(() -> find(Params.frame.getContentPane(), WorkUndertaken.class).workUndertakenSearch(" where tblTeachingAssistantWork.ID <= 50"));
    assertEquals(50, grid.getRowCount());
    // A full page that holds every match must still mark the end of the records.
    assertTrue(((WorkUndertaken.WorkUndertakenModel) grid.getModel()).getEndOfRecords());
  }

  @Test
  public void saveCommitsTheActivityBeingPicked() throws Exception {
    JTable grid = open();
    found(grid, form -> find(form, TextField.class).setText("Eve"));
    // The activity combo is left open with a new choice and is never stopped, so only the save can
    // commit it.
    onEdt(() -> grid.editCellAt(0, 3));
    onEdt(() -> ((JComboBox<?>) grid.getEditorComponent()).setSelectedItem("Lab"));
    later(() -> Params.navigation.actionSave());
    settle();
    assertEquals(1, count("select ActivityID from tblTeachingAssistantWork where ID = 103"));
  }

  @Test
  public void searchFormClearsWhenModulesCannotBeRead() throws Exception {
    // With the table renamed, reading the modules fails. The finally block restores the name for
    // the other tests.
    sql("rename table tblModule to tblModuleGone");
    WorkUndertakenSearch[] form = new WorkUndertakenSearch[1];
    try {
      // The watcher starts before the form, so it catches the error dialog. Derby gives unquoted
      // names in upper case.
      Future<String> error = answerDialog(JOptionPane.OK_OPTION);
      later(() -> {
        form[0] = new WorkUndertakenSearch(null, null);
        form[0].init();
      });
      assertTrue(message(error).contains("TBLMODULE"));
    }
    finally {
      sql("rename table tblModuleGone to tblModule");
    }
    Throwable failure = thrown;
    // Cleared before the assert, so a failure here does not also fail later tab checks.
    thrown = null;
    assertNull(failure);
    // The activities combo is still filled after the module error.
    assertNotNull(combo(form[0], "Lab"));
  }

  @Test
  public void findFiltersByNameDateModuleOrActivity() throws Exception {
    JTable grid = open();
    // Jonas matches Carl Jonas but not Anna Jones.
    assertEquals("Carl Jonas, CS1 Programming, Marking;", found(grid, form -> find(form, TextField.class).setText("Jonas")));
    // The date is typed as dd/MM/yyyy into the first text field inside the tabbed pane.
    String date = new SimpleDateFormat("dd/MM/yyyy").format(day(-450));
    assertEquals("Carl Jonas, CS1 Programming, Marking;", found(grid, form -> find(find(form, JTabbedPane.class), TextField.class).setText(date)));
    // Bob's 51 MA1 rows show only as the first page of 50.
    assertEquals("Bob Smith, MA1 Algebra, Tutorial;".repeat(50), found(grid, form -> combo(form, "MA1 Algebra").setSelectedItem("MA1 Algebra")));
    String marking = found(grid, form -> combo(form, "Marking").setSelectedItem("Marking"));
    // Marking rows saved by other tests count too, so the expected total is read from the table.
    assertEquals(count("select count(*) from tblTeachingAssistantWork where ActivityID = 2"), grid.getRowCount());
    // Splitting with limit -1 keeps the trailing empty part, so the number of parts less one is
    // the number of Marking rows.
    assertEquals(grid.getRowCount(), marking.split("Marking;", -1).length - 1);
  }

  @Test
  public void deleteRemovesSelectedRows() throws Exception {
    JTable grid = open();
    found(grid, form -> find(form, TextField.class).setText("Dan"));
    onEdt(() -> grid.selectAll());
    assertEquals(2, grid.getSelectedRowCount());
    Future<String> confirm = answerDialog(JOptionPane.YES_OPTION);
    later(() -> Params.navigation.actionDelete());
    assertEquals("Delete the selected record(s)", message(confirm));
    settle();
    // No Dan row is left in the grid or in the table.
    assertEquals(-1, row(grid, "Dan Gone"));
    assertEquals(0, count("select count(*) from tblTeachingAssistantWork where TeachingAssistantID = 4"));
  }

  @Test
  public void rowWithoutTeachingAssistantOrDateIsRefused() throws Exception {
    JTable grid = open();
    onEdt(() -> Params.navigation.actionAdd());
    settle();
    int row = grid.getEditingRow();
    // The empty new row is left uncommitted for the save checks.
    onEdt(() -> grid.getCellEditor().cancelCellEditing());
    Future<String> error = answerDialog(JOptionPane.OK_OPTION);
    later(() -> Params.navigation.actionSave());
    // The assistant is checked before the date.
    assertEquals("Select a teaching assistant", message(error));
    settle();
    onEdt(() -> grid.setValueAt("Bob Smith", row, 0));
    error = answerDialog(JOptionPane.OK_OPTION);
    later(() -> Params.navigation.actionSave());
    assertEquals("Enter a date", message(error));
    settle();
    // No to the save prompt drops the refused row, so later tests do not meet it.
    error = answerDialog(JOptionPane.NO_OPTION);
    later(() -> Params.navigation.actionClose());
    assertEquals("Do you want to save the changes made", message(error));
    settle();
  }

  @Test
  public void payIsHoursAtAnHourlyRateElseQuantity() throws Exception {
    // Model calls run on the event thread. Marking pays 5.00 per session, so 4 gives 20.00, with
    // column 4 open and column 5 locked.
    onEdt(() -> {
      WorkUndertaken.WorkUndertakenModel work = newRow("Marking");
      assertTrue(work.isCellEditable(0, 4));
      assertFalse(work.isCellEditable(0, 5));
      work.setValueAt("4", 0, 4);
      assertEquals("20.00", work.getValueAt(0, 7));
      work = newRow("Lab");
      // The hourly Lab activity locks column 4 and opens column 6; 1 in column 5 and 15 in column
      // 6 give 15.00.
      assertFalse(work.isCellEditable(0, 4));
      assertTrue(work.isCellEditable(0, 6));
      work.setValueAt("1", 0, 5);
      work.setValueAt("15", 0, 6);
      assertEquals("15.00", work.getValueAt(0, 7));
    });
  }

  @Test
  public void rateIsThatOfTheAcademicYearOfTheDate() throws Exception {
    WorkUndertaken.WorkUndertakenModel[] work = new WorkUndertaken.WorkUndertakenModel[1];
    onEdt(() -> {
      work[0] = newRow("Lab");
      work[0].setValueAt("1", 0, 5);
      // Today gives this year's Lab rate of 12.00, and day(-400) gives last year's rate of 10.00.
      assertEquals("12.00", work[0].getValueAt(0, 7));
      work[0].setValueAt(day(-400), 0, 1);
      assertEquals("10.00", work[0].getValueAt(0, 7));
    });
    Future<String> error = answerDialog(JOptionPane.OK_OPTION);
    // A date in no academic year shows a modal error, so it is queued with later rather than
    // waited for; the pay then falls to 0.00.
    later(() -> work[0].setValueAt(day(-1000), 0, 1));
    assertEquals("No applicable rate found", message(error));
    settle();
    assertEquals("0.00", work[0].getValueAt(0, 7));
  }

  @Test
  public void activityWithoutRateIsReported() throws Exception {
    WorkUndertaken.WorkUndertakenModel[] work = new WorkUndertaken.WorkUndertakenModel[1];
    onEdt(() -> work[0] = newRow("Tutorial"));
    Future<String> error = answerDialog(JOptionPane.OK_OPTION);
    // Anna has no Tutorial rate, and asking whether column 4 is editable already reports this, so
    // the call is queued.
    later(() -> work[0].isCellEditable(0, 4));
    assertEquals("No applicable rate found", message(error));
  }
}
