/*
 * Starts the program once for the class and keeps its title and Close state from before any test
 * can change them. open reaches a screen by menu path and takes its first table after settling,
 * and addRow uses Navigation's addAction and types into the first cell's TextField editor.
 * pickDate and typeDate drive AcademicYear.DateEditor either through its calendar selection or
 * through its text field. The local onEdt with Step lets throwing method references such as
 * screen::save run on the event thread, and answered arms a dialog answer, runs the action through
 * later and returns the dialog's text. All tests share one database, so several clear tables first
 * or in finally blocks.
 */
package com.welrira.ucl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrira.textfields.TextField;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, Academic years, Activities, the Edit and View menus, File > Close and the
 * shortcut, through the program as UCL joins it.
 */
public class StartTest {

  static String titleAtStart;
  static boolean closeEnabledAtStart;

  @BeforeClass
  public static void start() throws Exception {
    TestSupport.startProgram();
    titleAtStart = Params.frame.getTitle();
    closeEnabledAtStart = Params.navigation.closeAction.isEnabled();
  }

  static JTable open(String... path) throws Exception {
    TestSupport.click(path);
    // Settling first lets the screen be built before its table is looked for.
    TestSupport.settle();
    return TestSupport.find((java.awt.Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), JTable.class);
  }

  /** Adds a row through the Add action and types the text into its first cell's editor. */
  static void addRow(JTable table, String text) throws Exception {
    // The action is called directly, with a null event.
    TestSupport.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
    TestSupport.settle();
    TestSupport.onEdt(() -> {
      ((TextField) table.getEditorComponent()).setText(text);
      // Stopping the edit writes the typed text into the table model, where cancelling would drop
      // it.
      table.getCellEditor().stopCellEditing();
    });
  }

  /** Picks the date in the cell's date picker, as a click in its calendar does. */
  static void pickDate(JTable table, int row, int column, Date date) throws Exception {
    TestSupport.onEdt(() -> {
      // editCellAt must start editing, so the editor component is the date picker. The date is
      // then set as a click in its calendar would set it.
      table.editCellAt(row, column);
      ((AcademicYear.DateEditor) table.getEditorComponent()).setSelectedDate(date);
    });
  }

  /** Types the text into the cell's date picker and leaves it editing, as before Tab or Enter. */
  static void typeDate(JTable table, int row, int column, String text) throws Exception {
    TestSupport.onEdt(() -> {
      table.editCellAt(row, column);
      // Editing is not stopped, so the typed text sits only in the picker's text field until the
      // screen's save, add or delete takes it.
      TestSupport.find((AcademicYear.DateEditor) table.getEditorComponent(), JTextField.class).setText(text);
    });
  }

  interface Step { void run() throws Exception; }

  /** Runs the step on the event thread; what it throws fails the test. */
  static void onEdt(Step step) throws Exception {
    TestSupport.onEdt(() -> {
      // Checked exceptions are wrapped in RuntimeException so they can leave the Runnable that
      // TestSupport.onEdt takes.
      try { step.run(); } catch (Exception e) { throw new RuntimeException(e); }
    });
  }

  /**
   * The answer is armed before the action runs and the action goes through later. settle runs
   * after the dialog's text is read, so the caller's next step sees the outcome.
   */
  static String answered(Object answer, Runnable action) throws Exception {
    Future<String> dialog = TestSupport.answerDialog(answer);
    TestSupport.later(action);
    String message = TestSupport.message(dialog);
    TestSupport.settle();
    return message;
  }

  @Test
  public void startOpensTheTitleCardWithMenusToolbarAndStatusBar() throws Exception {
    String[] menus = {"File", "Edit", "View", "Setup", "Teaching Assistants", "Reports", "Help"};
    // The menu bar must hold exactly these seven menus, in this order.
    assertEquals(menus.length, Params.frame.getJMenuBar().getMenuCount());
    for (int i = 0; i < menus.length; i++) assertEquals(menus[i], Params.frame.getJMenuBar().getMenu(i).getText());
    assertEquals(Params.licensedApplicationTitle, titleAtStart);
    assertTrue(Params.navigation.getToolBar().isShowing());
    // With security off, the status bar shows the user SYSTEM.
    assertEquals("SYSTEM", Params.navigation.userId.getText().trim());
    assertFalse(closeEnabledAtStart);
  }

  @Test
  public void secondStartOpensTheSameData() throws Exception {
    TestSupport.sql("insert into tblLecturer (ID, Name) values (?, ?)", 99, "Kept");
    // Closing every connection and opening the database again checks that the row written just
    // before survives a reopen. The second count reads the Version value itself, which is expected
    // to be 1.
    Params.CloseDBConnections();
    UCL.openDatabase();
    assertEquals(1, TestSupport.count("select count(*) from tblLecturer where Name = 'Kept'"));
    assertEquals(1, TestSupport.count("select Version from tblDatabaseVersion where ID = 1"));
  }

  @Test
  public void logOptionSendsTheOutputToTheFile() throws Exception {
    File folder = Files.createTempDirectory("ucllog").toFile();
    // The properties point the database at port 1 of the local host, so the start's connection
    // fails, and its "Database error code" output is what out.log must contain.
    Files.writeString(new File(folder, "ucl.properties").toPath(), "database=POSTGRESQL\ndb_server=127.0.0.1\ndb_port=1\n");
    String java = System.getProperty("java.home") + "/bin/java";
    // A separate JVM with this run's class path runs UCL with its working folder set to the
    // temporary one, where ucl.properties and out.log sit.
    Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.welrira.ucl.UCL", "/log=out.log")
        .directory(folder).redirectErrorStream(true).start();
    File log = new File(folder, "out.log");
    String text = "";
    // The log is polled every 100 ms for at most 200 tries, about 20 seconds, until the error text
    // appears.
    for (int i = 0; i < 200 && !text.contains("Database error code"); i++) {
      Thread.sleep(100);
      if (log.exists()) text = Files.readString(log.toPath());
    }
    // The process is killed whether or not the text was found, with up to 10 seconds allowed for
    // it to end.
    process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
    assertTrue(text, text.contains("Database error code"));
  }

  @Test
  public void academicYearsAreAddedWithTheDatePickerListedAndDeleted() throws Exception {
    JTable table = open("Setup", "Academic years");
    addRow(table, "2023/24");
    // Row 0 gets 1 September 2023 to 31 August 2024 through the calendar, which the count below
    // finds stored as 2023-09-01 and 2024-08-31.
    pickDate(table, 0, 1, new GregorianCalendar(2023, Calendar.SEPTEMBER, 1).getTime());
    pickDate(table, 0, 2, new GregorianCalendar(2024, Calendar.AUGUST, 31).getTime());
    addRow(table, "2024/25");
    pickDate(table, 1, 1, new GregorianCalendar(2024, Calendar.SEPTEMBER, 1).getTime());
    TestSupport.onEdt(() -> table.editCellAt(1, 2));
    // Saved while the date picker is still editing: the picked date is taken.
    TestSupport.onEdt(() -> ((AcademicYear.DateEditor) table.getEditorComponent()).setSelectedDate(new GregorianCalendar(2025, Calendar.AUGUST, 31).getTime()));
    TestSupport.onEdt(() -> Params.navigation.saveAction.actionPerformed(null));
    TestSupport.onEdt(() -> Params.navigation.closeAction.actionPerformed(null));
    JTable reopened = open("Setup", "Academic years");
    assertEquals(2, reopened.getRowCount());
    // On reopening, 2024/25 is expected in row 0, ahead of 2023/24.
    assertEquals("2024/25", reopened.getValueAt(0, 0));
    assertEquals(1, TestSupport.count("select count(*) from tblAcademicYear where StartDate = '2023-09-01' and EndDate = '2024-08-31'"));

    // Row 1 then holds 2023/24, which is deleted after a Yes to the confirmation.
    TestSupport.onEdt(() -> reopened.setRowSelectionInterval(1, 1));
    answered(JOptionPane.YES_OPTION, () -> Params.navigation.deleteAction.actionPerformed(null));
    assertEquals(0, TestSupport.count("select count(*) from tblAcademicYear where Description = '2023/24'"));

    // A blank description is refused on save with this message, and the close's question is then
    // answered No.
    addRow(reopened, "");
    assertEquals("Enter a description", answered(JOptionPane.OK_OPTION, () -> Params.navigation.saveAction.actionPerformed(null)));
    answered(JOptionPane.NO_OPTION, () -> Params.navigation.closeAction.actionPerformed(null));
  }

  @Test
  public void academicYearDatesTypedIntoAnOpenPickerAreKeptOnSaveAddAndDelete() throws Exception {
    // The table is emptied so the new year is the only row, row 0.
    TestSupport.sql("delete from tblAcademicYear");
    JTable table = open("Setup", "Academic years");
    AcademicYear screen = (AcademicYear) Params.navigation.getCurrentApplicationScreen().getScreenObject();
    try {
      addRow(table, "2030/31");
      pickDate(table, 0, 1, new GregorianCalendar(2030, Calendar.SEPTEMBER, 1).getTime());
      // The end date is typed as day/month/year and left in the open picker, and the save must
      // still store 2031-08-31.
      typeDate(table, 0, 2, "31/08/2031");
      onEdt(screen::save);
      assertEquals(1, TestSupport.count("select count(*) from tblAcademicYear where EndDate = '2031-08-31'"));
      typeDate(table, 0, 1, "02/09/2030");
      // Add runs with 02/09/2030 still typed into the start date. The new row's edit is then
      // cancelled so the row count can be read.
      onEdt(screen::add);
      TestSupport.settle();
      TestSupport.onEdt(() -> table.getCellEditor().cancelCellEditing());
      assertEquals(2, table.getRowCount());
      typeDate(table, 0, 2, "30/08/2031");
      // With 30/08/2031 typed into row 0, Delete and Save must keep both typed dates on the row
      // that remains: start 2030-09-02 and end 2031-08-30.
      onEdt(screen::delete);
      onEdt(screen::save);
      assertEquals(1, table.getRowCount());
      assertEquals(1, TestSupport.count("select count(*) from tblAcademicYear where StartDate = '2030-09-02' and EndDate = '2031-08-30'"));
    }
    finally {
      // Any open edit is cancelled and the screen cleared before Close, and the rows are removed
      // afterwards, so later tests start with no years.
      TestSupport.onEdt(() -> {
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
        screen.clear();
        Params.navigation.closeAction.actionPerformed(null);
      });
      TestSupport.sql("delete from tblAcademicYear");
    }
  }

  @Test
  public void activityPagesEndOnAFullLastPageAndADeletionSkipsNoRow() throws Exception {
    // Module activity rows are cleared along with the activities, leaving exactly 50 rows, Task 00
    // to Task 49.
    TestSupport.sql("delete from tblModuleActivity");
    TestSupport.sql("delete from tblActivity");
    for (int i = 0; i < 50; i++) TestSupport.sql("insert into tblActivity (ID, Description) values (?, ?)", 100 + i, String.format("Task %02d", i));
    try {
      open("Setup", "Activities");
      AbstractButton forward = TestSupport.tip((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), "Next group of records");
      // Exactly 50 rows fill the first page, and Next must be off rather than lead to an empty
      // page.
      assertFalse(forward.isEnabled());
      TestSupport.onEdt(() -> Params.navigation.closeAction.actionPerformed(null));
      // Two more rows make 52, so a second page holds Task 50 and Task 51.
      TestSupport.sql("insert into tblActivity (ID, Description) values (150, 'Task 50'), (151, 'Task 51')");
      JTable table = open("Setup", "Activities");
      // The first row is deleted after a Yes. Next must then start at Task 50, so the page that
      // lost a row skips nothing.
      answered(JOptionPane.YES_OPTION, () -> Params.navigation.deleteAction.actionPerformed(null));
      TestSupport.onEdt(() -> forward.doClick());
      assertEquals("Task 50", table.getValueAt(0, 0));
      assertEquals(2, table.getRowCount());
      assertFalse(forward.isEnabled());
      TestSupport.onEdt(() -> TestSupport.tip((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), "Previous group of records").doClick());
      // After Previous and then Next, the second page starts at Task 51, so Task 50 has moved up
      // onto the first page.
      TestSupport.onEdt(() -> forward.doClick());
      assertEquals("Task 51", table.getValueAt(0, 0));
    }
    finally {
      TestSupport.onEdt(() -> Params.navigation.closeAction.actionPerformed(null));
      TestSupport.sql("delete from tblActivity");
    }
  }

  @Test
  public void activitiesAreAddedRenamedAndDeletedUnlessAModuleUsesThem() throws Exception {
    JTable table = open("Setup", "Activities");
    addRow(table, "Marking");
    addRow(table, "Tutorial");
    TestSupport.onEdt(() -> Params.navigation.saveAction.actionPerformed(null));
    // Row 1 is renamed to Lab and saved. On reopening, Lab is listed before Marking.
    TestSupport.onEdt(() -> table.setValueAt("Lab", 1, 0));
    TestSupport.onEdt(() -> Params.navigation.saveAction.actionPerformed(null));
    JTable reopened = open("Setup", "Activities");
    assertEquals("Lab", reopened.getValueAt(0, 0));
    assertEquals("Marking", reopened.getValueAt(1, 0));

    // Module 1 is linked to Marking, so deleting Marking is refused with the message checked next.
    // The row 0 activity, Lab, is then deleted, leaving one activity.
    TestSupport.sql("insert into tblModuleActivity (ModuleID, ActivityID) select 1, ID from tblActivity where Description = ?", "Marking");
    TestSupport.onEdt(() -> reopened.setRowSelectionInterval(1, 1));
    answered(JOptionPane.YES_OPTION, () -> Params.navigation.deleteAction.actionPerformed(null));
    assertEquals("Activity 'Marking' has been assigned to one or more module activity record(s)", TestSupport.message(TestSupport.answerDialog(JOptionPane.OK_OPTION)));
    TestSupport.onEdt(() -> reopened.setRowSelectionInterval(0, 0));
    answered(JOptionPane.YES_OPTION, () -> Params.navigation.deleteAction.actionPerformed(null));
    assertEquals(1, TestSupport.count("select count(*) from tblActivity"));

    addRow(reopened, "");
    // The expected text is the screen's own wording.
    assertEquals("Enter a activity description", answered(JOptionPane.OK_OPTION, () -> Params.navigation.saveAction.actionPerformed(null)));
    answered(JOptionPane.NO_OPTION, () -> Params.navigation.closeAction.actionPerformed(null));
  }

  @Test
  public void editActionsWorkOnTheFocusedFieldAndCloseReturnsToTheTitle() throws Exception {
    JTable table = open("Setup", "Activities");
    TestSupport.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
    TestSupport.settle();
    TextField field = (TextField) table.getEditorComponent();
    TestSupport.onEdt(() -> field.setText("Seminar"));
    // Waits up to 5 seconds for the new cell's field to take focus, since the Edit items act on
    // the focused field.
    for (int i = 0; i < 50 && !field.isFocusOwner(); i++) Thread.sleep(100);
    TestSupport.click("Edit", "Select all");
    // Select all then Cut empties the field and leaves Seminar on the clipboard, so two Pastes
    // give SeminarSeminar.
    TestSupport.click("Edit", "Cut");
    assertEquals("", field.getText());
    TestSupport.click("Edit", "Paste");
    TestSupport.click("Edit", "Paste");
    assertEquals("SeminarSeminar", field.getText());
    TestSupport.click("Edit", "Clear all");
    assertEquals("", field.getText());
    TestSupport.click("View", "Refresh");
    // A dialog closed with no answer (CLOSED_OPTION) keeps the screen open, with its name still in
    // the title. Answering No then closes it, and the title returns to the bare application title.
    answered(JOptionPane.CLOSED_OPTION, () -> Params.navigation.closeAction.actionPerformed(null));
    assertEquals(Params.licensedApplicationTitle + " - Activities", Params.frame.getTitle());
    answered(JOptionPane.NO_OPTION, () -> Params.navigation.closeAction.actionPerformed(null));
    assertEquals(Params.licensedApplicationTitle, Params.frame.getTitle());
  }

  @Test
  public void shortcutIsWrittenOnWindowsOnly() throws Exception {
    File folder = Files.createTempDirectory("uclshortcut").toFile();
    // The link is read back below from under this property's folder, here a new empty temporary
    // one.
    System.setProperty("jshortcut.dir", folder.getPath());
    String osName = System.getProperty("os.name");
    try {
      Shortcut.createShortcut(Shortcut.LOCATION_DESKTOP);
      // Nothing may be written for the runner's own os.name. A Windows name is then set for the
      // second call.
      assertEquals(0, folder.list().length);
      System.setProperty("os.name", "Windows 10");
      Shortcut.createShortcut(Shortcut.LOCATION_DESKTOP);
    }
    finally {
      // The real os.name is restored in finally, so other tests see it.
      System.setProperty("os.name", osName);
    }
    String link = Files.readString(new File(folder, "common_desktopdirectory/UCL.lnk").toPath());
    // The link must launch the jar with the shortcut's log option, as "-jar " + jarFile + " /log="
    // + applicationShortcutLog, and must name the icon file.
    assertTrue(link, link.contains("-jar " + Params.jarFile + " /log=" + Params.applicationShortcutLog));
    assertTrue(link, link.contains(Params.iconFile));
  }

  @Test
  public void idGeneratorGivesOneMoreThanTheHighestID() throws Exception {
    // With no assistant rows the next ID is 1, and after ID 41 it is 42.
    assertEquals(1, IDGenerator.getID("tblTeachingAssistant", "ID"));
    TestSupport.sql("insert into tblTeachingAssistant (ID, Name) values (?, ?)", 41, "A");
    assertEquals(42, IDGenerator.getID("tblTeachingAssistant", "ID"));
  }
}
