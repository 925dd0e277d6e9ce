/*
 * Drives the course leader, administrator and module screens as a user would: menu clicks open a
 * screen, Navigation's add, save, delete and find actions act on it, and direct SQL seeds rows and
 * checks what was stored. Confirmations and error messages are JOptionPane dialogs answered by
 * answered(), which queues the action and answers each dialog in turn. The seeded lecturer,
 * administrator, academic year and activity all have ID 100, which later inserts and count queries
 * rely on. Helpers search Swing trees for components, table columns and module rows, and poll for
 * frames by title.
 */
package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static javax.swing.JOptionPane.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

/** Setup > Course leaders, Administrators and Modules, driven through Navigation's menu and actions. */
public class ModulesTest {
  /**
   * Each runs a Navigation action with a null event; the tests pass them to onEdt or answered().
   */
  static final Runnable ADD = () -> Params.navigation.addAction.actionPerformed(null),
      SAVE = () -> Params.navigation.saveAction.actionPerformed(null),
      DELETE = () -> Params.navigation.deleteAction.actionPerformed(null);

  @BeforeClass
  public static void start() throws Exception {
    startProgram();
    sql("insert into tblLecturer (ID, Name) values (100, 'Leader A')");
    sql("insert into tblAdministrator (ID, Name) values (100, 'Admin A')");
    sql("insert into tblAcademicYear (ID, Description) values (100, '2025/26')");
    sql("insert into tblActivity (ID, Description) values (100, 'Marking')");
  }

  /** Chooses Setup > item and gives the table of the screen it shows. */
  static JTable open(String item) throws Exception {
    click("Setup", item);
    settle();
    return find((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), JTable.class);
  }

  /** Runs the action, answers the dialogs it opens in turn and gives the last one's message. */
  static String answered(Runnable action, Object... answers) throws Exception {
    String message = null;
    // The first answer is set up before the action is queued, so the first dialog is answered as
    // soon as it opens; answers must hold at least one value.
    Future<String> dialog = answerDialog(answers[0]);
    later(action);
    for (int i = 0; i < answers.length; i++) {
      message = message(dialog);
      while (showing(message)) Thread.sleep(20);
      if (i + 1 < answers.length) dialog = answerDialog(answers[i + 1]);
    }
    settle();
    return message;
  }

  /**
   * True while any showing window holds a JOptionPane with this message; String.valueOf lets
   * messages that are not strings be compared.
   */
  static boolean showing(String message) throws Exception {
    settle();
    for (Window window : Window.getWindows()) {
      JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
      if (pane != null && message.equals(String.valueOf(pane.getMessage()))) return true;
    }
    return false;
  }

  static List<Object> column(JTable table, int column) {
    List<Object> values = new ArrayList<Object>();
    for (int row = 0; row < table.getRowCount(); row++) values.add(table.getModel().getValueAt(row, column));
    return values;
  }

  static List<Object> row(JTable table, Object code) {
    // code must be in column 0, or indexOf gives -1; the method returns the first four model
    // columns of that row.
    int row = column(table, 0).indexOf(code);
    return Arrays.asList(code, table.getModel().getValueAt(row, 1), table.getModel().getValueAt(row, 2), table.getModel().getValueAt(row, 3));
  }

  static void assertSorted(List<Object> values) {
    List<Object> sorted = new ArrayList<Object>(values);
    // Sorting a copy in natural order and comparing it shows the values were already in order;
    // they must all be Comparable to one another.
    sorted.sort(null);
    assertEquals(sorted, values);
  }

  static <T> List<T> all(Container container, Class<T> type) {
    return all(container, type, new ArrayList<T>());
  }

  /** Every component of the class inside the container, depth first, added to found. */
  static <T> List<T> all(Container container, Class<T> type, List<T> found) {
    // A match is added before its children are searched, so results come in depth-first,
    // parent-first order.
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) found.add(type.cast(component));
      if (component instanceof Container) all((Container) component, type, found);
    }
    return found;
  }

  static AbstractButton tip(Container container, String toolTip) {
    // Optional.get throws if no button has the tool tip.
    return all(container, AbstractButton.class).stream().filter(button -> toolTip.equals(button.getToolTipText())).findFirst().get();
  }

  static JFrame frame(String title) throws Exception {
    // Checks every showing JFrame, sleeping 50 ms after each pass, for up to 200 passes; gives
    // null if none has the title.
    for (int i = 0; i < 200; i++, Thread.sleep(50))
      for (Window window : Window.getWindows())
        if (window.isShowing() && window instanceof JFrame && title.equals(((JFrame) window).getTitle())) return (JFrame) window;
    return null;
  }

  /** Add, then types the name into the cell it opens. */
  static void addName(JTable table, String name) throws Exception {
    onEdt(ADD);
    settle();
    // Add must have opened a text editor in the new row, and that editor's field gets the name.
    onEdt(() -> ((JTextField) table.getEditorComponent()).setText(name));
  }

  static void select(JTable table, Object value) throws Exception {
    int row = column(table, 0).indexOf(value);
    onEdt(() -> table.setRowSelectionInterval(row, row));
  }

  @Test
  public void courseLeaders() throws Exception {
    JTable table = open("Course leaders");
    addName(table, "Smith");
    addName(table, "Jones");
    onEdt(SAVE);
    // Closing and reopening reloads the list from the database, so the saved names and their
    // sorted order are read back.
    onEdt(() -> Params.navigation.closeAction.actionPerformed(null));
    JTable reopened = open("Course leaders");
    assertTrue(column(reopened, 0).containsAll(Arrays.asList("Jones", "Smith")));
    assertSorted(column(reopened, 0));
    int jones = column(reopened, 0).indexOf("Jones");
    onEdt(() -> reopened.getModel().setValueAt("Brown", jones, 0));
    onEdt(SAVE);
    // A blank name fails the save with a message; the blank row is then deleted, as the final
    // check for an empty name shows.
    addName(reopened, "");
    assertEquals("Enter a course leader name", answered(SAVE, OK_OPTION));
    answered(DELETE, YES_OPTION);
    select(reopened, "Smith");
    answered(DELETE, YES_OPTION);
    List<Object> names = column(open("Course leaders"), 0);
    assertTrue(names.contains("Brown"));
    assertFalse(names.contains("Jones") || names.contains("Smith") || names.contains(""));
  }

  @Test
  public void administratorsDeleteRefused() throws Exception {
    JTable table = open("Administrators");
    addName(table, "Named");
    onEdt(SAVE);
    sql("insert into tblModule (ID, Code, AdministratorID) values (900, 'ADM1', (select ID from tblAdministrator where Name = 'Named'))");
    select(table, "Named");
    // Yes confirms the delete and Ok dismisses the refusal; answered() returns the refusal's
    // message.
    assertEquals("Administrator 'Named' has been assigned to one or more module record(s)", answered(DELETE, YES_OPTION, OK_OPTION));
    assertTrue(column(open("Administrators"), 0).contains("Named"));
  }

  @Test
  public void moduleList() throws Exception {
    // Codes ZZ101 to ZZ155 get the names Module 199 down to Module 145, so sorting by name
    // reverses the code order; the 55 rows are more than one group holds.
    for (int i = 1; i <= 55; i++)
      sql("insert into tblModule (ID, Code, Name, LecturerID, AdministratorID) values (?, ?, ?, 100, 100)", 1000 + i, "ZZ" + (100 + i), "Module " + (200 - i));
    JTable table = open("Modules");
    assertEquals(50, table.getRowCount());
    assertEquals(Arrays.asList("ZZ101", "Module 199", "Leader A", "Admin A"), row(table, "ZZ101"));
    onEdt(() -> tip(table.getParent().getParent().getParent(), "Next group of records").doClick());
    // The next group holds the rest of every module in the table, including rows that other tests
    // added.
    assertEquals(count("select count(*) from tblModule") - 50, table.getRowCount());
    // The x of the Name header plus 5 px gives a point inside that header.
    int name = table.getTableHeader().getHeaderRect(1).x + 5;
    onEdt(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, name, 5, 1, false)));
    assertSorted(column(table, 1));
    // Clicks the Code header as well; nothing is checked after it.
    onEdt(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
  }

  @Test
  public void moduleDetails() throws Exception {
    JTable table = open("Modules");
    onEdt(ADD);
    JFrame details = frame("Module Details");
    Container terms = find(details, ModuleTerm.class);
    onEdt(() -> {
      List<TextField> fields = all(details, TextField.class);
      fields.get(0).setText("AA1");
      fields.get(1).setText("Alpha");
      fields.get(2).setText("Beta");
      all(details, JComboBox.class).get(0).setSelectedItem("Leader A");
      all(details, JComboBox.class).get(1).setSelectedItem("Admin A");
      // The terms panel's first button adds a term row, whose year cell opens with a combo box
      // editor.
      find(terms, AbstractButton.class).doClick();
    });
    settle();
    JTable termTable = find(terms, JTable.class);
    onEdt(() -> {
      ((JComboBox) termTable.getEditorComponent()).setSelectedItem("2025/26");
      termTable.getModel().setValueAt("1", 0, 1);
      termTable.getModel().setValueAt("120", 0, 2);
    });
    // Queued, since the activity button opens a pick dialog that the next line waits for.
    later(() -> find(find(details, ModuleActivity.class), AbstractButton.class).doClick());
    EscapeDialog pick = window(EscapeDialog.class);
    onEdt(() -> {
      find(pick, JList.class).setSelectedValue("Marking", false);
      button(pick, "Ok").doClick();
    });
    onEdt(() -> button(details, "Ok").doClick());
    assertEquals(Arrays.asList("AA1", "Alpha", "Leader A", "Admin A"), row(table, "AA1"));
    // The term is stored with term number 1, 120 predicted students and the seeded year 100.
    assertEquals(1, count("select count(*) from tblModuleTerm t, tblModule m where t.ModuleID = m.ID and m.Code = 'AA1' and t.TermNumber = 1 and t.PredictedNumStudents = 120 and t.AcademicYearID = 100"));
    assertEquals(1, count("select count(*) from tblModuleActivity a, tblModule m where a.ModuleID = m.ID and m.Code = 'AA1' and a.ActivityID = 100"));

    sql("insert into tblModule (ID, Code, Name) values (800, 'AA2', 'Second')");
    JTable list = open("Modules");
    // A double click at (5, 5) opens the first row's module, which the next check expects to be
    // AA1.
    onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
    JFrame opened = frame("Module Details");
    List<TextField> shown = all(opened, TextField.class);
    assertEquals("AA1", shown.get(0).getText());
    // Next shows AA2, and Previous returns to AA1 before its name is edited.
    onEdt(() -> tip(opened, "Next record").doClick());
    assertEquals("AA2", shown.get(0).getText());
    onEdt(() -> tip(opened, "Previous record").doClick());
    onEdt(() -> {
      shown.get(1).setText("Alpha 2");
      button(opened, "Ok").doClick();
    });
    assertEquals(Arrays.asList("AA1", "Alpha 2", "Leader A", "Admin A"), row(list, "AA1"));

    onEdt(() -> Params.navigation.findAction.actionPerformed(null));
    JFrame search = frame("Find Module(s)");
    onEdt(() -> {
      // A1 matches AA1 but not the other codes seeded here, so the list narrows to that one
      // module.
      find(search, TextField.class).setText("A1");
      button(search, "Ok").doClick();
    });
    assertEquals(Arrays.asList("AA1"), column(list, 0));

    // Deleting the listed module must also remove its term and activity rows, as the orphan counts
    // below check.
    answered(DELETE, YES_OPTION);
    assertEquals(0, list.getRowCount());
    assertEquals(0, count("select count(*) from tblModule where Code = 'AA1'"));
    assertEquals(0, count("select count(*) from tblModuleTerm where ModuleID not in (select ID from tblModule)")
        + count("select count(*) from tblModuleActivity where ModuleID not in (select ID from tblModule)"));
  }

  @Test
  public void moduleDeleteRefused() throws Exception {
    sql("insert into tblModule (ID, Code) values (700, 'AB1')");
    sql("insert into tblModule (ID, Code) values (701, 'AB2')");
    // A teaching assistant module row refers to AB1 and a work row refers to AB2, so each delete
    // is refused with its own message.
    sql("insert into tblTeachingAssistantModule (TeachingAssistantID, ID, ModuleID) values (1, 1, 700)");
    sql("insert into tblTeachingAssistantWork (ID, TeachingAssistantID, ModuleID) values (1, 1, 701)");
    JTable table = open("Modules");
    select(table, "AB1");
    assertEquals("Module 'AB1' has been assigned to one or more teaching assistant module record(s)", answered(DELETE, YES_OPTION, OK_OPTION));
    select(table, "AB2");
    assertEquals("Module 'AB2' has been assigned to one or more teaching assistant work record(s)", answered(DELETE, YES_OPTION, OK_OPTION));
    assertEquals(2, count("select count(*) from tblModule where ID in (700, 701)"));
  }

  @Test
  public void moduleWithoutCode() throws Exception {
    open("Modules");
    onEdt(ADD);
    JFrame details = frame("Module Details");
    // Ok on an empty form is refused with a message; Cancel then closes the form.
    assertEquals("Enter a module code", answered(() -> button(details, "Ok").doClick(), OK_OPTION));
    onEdt(() -> button(details, "Cancel").doClick());
  }

  @Test
  public void moduleDetailsShownAgain() throws Exception {
    JTable table = open("Modules");
    // Built directly on the current screen so that add can be called repeatedly on one
    // ModuleDetails.
    ModuleDetails details = new ModuleDetails(Params.navigation.getCurrentApplicationScreen().getScreenObject());
    for (int i = 0; i < 2; i++) {
      onEdt(details::add);
      JFrame shown = frame("Module Details");
      // Closing through the window event must hide the frame each time.
      onEdt(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
      assertFalse(shown.isShowing());
    }
    onEdt(details::add);
    JFrame shown = frame("Module Details");
    onEdt(() -> {
      all(shown, TextField.class).get(0).setText("AE1");
      all(shown, TextField.class).get(1).setText("Again");
      button(shown, "Ok").doClick();
    });
    // Only the third, saved form adds AE1, so the two closed forms left no rows.
    assertEquals(1, Collections.frequency(column(table, 0), "AE1"));
  }

  /** A module found by a Module panel whose lists were loaded before its leader and administrator were added. */
  static Module moduleAddedLater(long moduleID) throws Exception {
    // init runs before the inserts, so find must still show names that the loaded lists lack.
    Module module = new Module(null, null, false);
    onEdt(module::init);
    // SQL || joins the text and the ID: for 60 this gives Leader 60, Admin 60 and code AF60, all
    // with ID 60.
    sql("insert into tblLecturer (ID, Name) values (?, 'Leader ' || ?)", moduleID, moduleID);
    sql("insert into tblAdministrator (ID, Name) values (?, 'Admin ' || ?)", moduleID, moduleID);
    sql("insert into tblModule (ID, Code, Name, LecturerID, AdministratorID) values (?, 'AF' || ?, 'Later', ?, ?)", moduleID, moduleID, moduleID, moduleID);
    sql("insert into tblModuleTerm (ModuleID, ID, AcademicYearID, TermNumber, PredictedNumStudents) values (?, 1, 100, 2, 40)", moduleID);
    onEdt(() -> {
      try {
        // find throws checked exceptions, so they are rethrown unchecked to get them out of the
        // lambda.
        module.find(moduleID, false, false);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return module;
  }

  @Test
  public void moduleLeaderAddedLater() throws Exception {
    Module module = moduleAddedLater(60);
    assertEquals("Leader 60", module.getLecturer());
    assertEquals("Admin 60", module.getAdministrator());
    // Loading a module must not count as a change.
    assertFalse(module.modified());
  }

  @Test
  public void termSortKeepsNewRows() throws Exception {
    Module module = moduleAddedLater(61);
    ModuleTerm terms = find(module, ModuleTerm.class);
    JTable termTable = find(terms, JTable.class);
    onEdt(() -> find(terms, AbstractButton.class).doClick());
    settle();
    // Sorts the term table after adding a row; the loaded term and the new row must both remain,
    // and the new row marks the module modified.
    onEdt(() -> termTable.getTableHeader().dispatchEvent(new MouseEvent(termTable.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
    assertEquals(2, termTable.getRowCount());
    assertTrue(module.modified());
  }

  @Test
  public void searchListsAfterFailure() throws Exception {
    ModuleSearch search = new ModuleSearch(null, null);
    Statement statement = Params.db_statement;
    // A closed statement in place of the shared one makes init's queries fail; the finally block
    // puts the real one back even if answering fails.
    Params.db_statement = Params.db.createStatement();
    Params.db_statement.close();
    try {
      answered(search::init, OK_OPTION);
    } finally {
      Params.db_statement = statement;
    }
    // After the failure, the second combo box still shows its first entry.
    assertEquals(0, all(search, JComboBox.class).get(1).getSelectedIndex());
  }

  @Test
  public void searchWhereClause() throws Exception {
    ModuleSearch search = new ModuleSearch(null, null);
    onEdt(() -> {
      search.init();
      all(search, TextField.class).get(0).setText("AB");
      all(search, TextField.class).get(1).setText("O'Neil");
      all(search, JComboBox.class).get(0).setSelectedItem("Leader A");
    });
    // Text fields become %…% like patterns, the quote in O'Neil is doubled, and the leader is
    // matched by its ID, 100.
    assertEquals(" where tblModule.Code like '%AB%' and tblModule.Name like '%O''Neil%' and tblModule.LecturerID = 100", search.getWhereClause());
  }
}
