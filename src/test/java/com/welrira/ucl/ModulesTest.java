package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

/** Setup > Course leaders, Administrators and Modules, driven through Navigation. */
public class ModulesTest {

  @BeforeClass
  public static void start() throws Exception {
    startProgram();
    sql("insert into tblLecturer (ID, Name) values (100, 'Leader A')",
        "insert into tblAdministrator (ID, Name) values (100, 'Admin A')",
        "insert into tblAcademicYear (ID, Description) values (100, '2025/26')",
        "insert into tblActivity (ID, Description) values (100, 'Marking')");
  }

  static void sql(String... statements) throws Exception {
    for (String statement : statements) Params.db_statement.executeUpdate(statement);
    Params.db.commit();
  }

  static int count(String query) throws Exception {
    ResultSet resultSet = Params.db_statement.executeQuery(query);
    resultSet.next();
    int count = resultSet.getInt(1);
    resultSet.close();
    return count;
  }

  /** Clicks Setup > item and gives the table of the screen it shows. */
  static JTable open(String item) throws Exception {
    onEdt(() -> {
      JMenu setup = (JMenu) Arrays.stream(Params.navigation.getMenuBar().getComponents())
          .filter(menu -> ((JMenu) menu).getText().equals("Setup")).findFirst().get();
      for (Component menuItem : setup.getMenuComponents())
        if (menuItem instanceof JMenuItem && ((JMenuItem) menuItem).getText().equals(item)) ((JMenuItem) menuItem).doClick(0);
    });
    settle();
    return find((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), JTable.class);
  }

  /** Runs the action, answers the dialogs it opens in turn and gives the last one's message. */
  static String answered(Runnable action, Object... answers) throws Exception {
    String message = null;
    Future<String> dialog = answerDialog(answers[0]);
    later(action);
    for (int i = 0; i < answers.length; i++) {
      message = message(dialog);
      settle();
      if (i + 1 < answers.length) dialog = answerDialog(answers[i + 1]);
    }
    settle();
    return message;
  }

  static List<Object> column(JTable table, int column) {
    List<Object> values = new ArrayList<Object>();
    for (int row = 0; row < table.getRowCount(); row++) values.add(table.getModel().getValueAt(row, column));
    return values;
  }

  static <T> List<T> all(Container container, Class<T> type, List<T> found) {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) found.add(type.cast(component));
      if (component instanceof Container) all((Container) component, type, found);
    }
    return found;
  }

  static JFrame frame(String title) throws Exception {
    for (int i = 0; i < 200; i++, Thread.sleep(50))
      for (Window window : Window.getWindows())
        if (window instanceof JFrame && window.isShowing() && title.equals(((JFrame) window).getTitle())) return (JFrame) window;
    return null;
  }

  /** Adds a row with Add and types the name into the cell it opens. */
  static void addName(JTable table, String name) throws Exception {
    onEdt(() -> Params.navigation.addAction.actionPerformed(null));
    settle();
    onEdt(() -> ((JTextField) table.getEditorComponent()).setText(name));
  }

  static void select(JTable table, int column, Object value) throws Exception {
    onEdt(() -> table.setRowSelectionInterval(column(table, column).indexOf(value), column(table, column).indexOf(value)));
  }

  @Test
  public void courseLeaders() throws Exception {
    JTable table = open("Course leaders");
    addName(table, "Smith");
    addName(table, "Jones");
    onEdt(() -> Params.navigation.saveAction.actionPerformed(null));
    onEdt(() -> Params.navigation.closeAction.actionPerformed(null));
    table = open("Course leaders");
    List<Object> names = column(table, 0);
    assertTrue(names.containsAll(Arrays.asList("Jones", "Smith")));
    List<Object> sorted = new ArrayList<Object>(names);
    sorted.sort(null);
    assertEquals(sorted, names);
    TableModel model = table.getModel();
    int jones = names.indexOf("Jones");
    onEdt(() -> model.setValueAt("Brown", jones, 0));
    onEdt(() -> Params.navigation.saveAction.actionPerformed(null));
    addName(table, "");
    assertEquals("Enter a course leader name", answered(() -> Params.navigation.saveAction.actionPerformed(null), JOptionPane.OK_OPTION));
    answered(() -> Params.navigation.deleteAction.actionPerformed(null), JOptionPane.YES_OPTION);
    select(table, 0, "Smith");
    answered(() -> Params.navigation.deleteAction.actionPerformed(null), JOptionPane.YES_OPTION);
    names = column(open("Course leaders"), 0);
    assertTrue(names.contains("Brown"));
    assertFalse(names.contains("Jones") || names.contains("Smith") || names.contains(""));
  }

  @Test
  public void administratorsDeleteRefused() throws Exception {
    JTable table = open("Administrators");
    addName(table, "Named");
    onEdt(() -> Params.navigation.saveAction.actionPerformed(null));
    sql("insert into tblModule (ID, Code, Name, AdministratorID) values (900, 'ADM1', 'Admin module', "
        + "(select ID from tblAdministrator where Name = 'Named'))");
    select(table, 0, "Named");
    assertEquals("Administrator 'Named' has been assigned to one or more module record(s)",
        answered(() -> Params.navigation.deleteAction.actionPerformed(null), JOptionPane.YES_OPTION, JOptionPane.OK_OPTION));
    assertTrue(column(open("Administrators"), 0).contains("Named"));
  }

  @Test
  public void moduleList() throws Exception {
    for (int i = 1; i <= 55; i++)
      sql("insert into tblModule (ID, Code, Name, LecturerID, AdministratorID) values (" + (1000 + i) + ", 'ZZ" + (100 + i) + "', 'Module " + (200 - i) + "', 100, 100)");
    JTable table = open("Modules");
    assertEquals(50, table.getRowCount());
    int row = column(table, 0).indexOf("ZZ101");
    assertEquals(Arrays.asList("ZZ101", "Module 199", "Leader A", "Admin A"), Arrays.asList(column(table, 0).get(row), column(table, 1).get(row), column(table, 2).get(row), column(table, 3).get(row)));
    Container screen = (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
    AbstractButton forward = all(screen, AbstractButton.class, new ArrayList<AbstractButton>()).get(1);
    onEdt(() -> forward.doClick());
    assertEquals(count("select count(*) from tblModule") - 50, table.getRowCount());
    onEdt(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, table.getTableHeader().getHeaderRect(1).x + 5, 5, 1, false)));
    List<Object> names = column(table, 1);
    List<Object> sorted = new ArrayList<Object>(names);
    sorted.sort(null);
    assertEquals(sorted, names);
    onEdt(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
  }

  @Test
  public void moduleDetails() throws Exception {
    JTable table = open("Modules");
    onEdt(() -> Params.navigation.addAction.actionPerformed(null));
    JFrame details = frame("Module Details");
    Module module = find(details, Module.class);
    List<TextField> fields = all(module, TextField.class, new ArrayList<TextField>());
    List<JComboBox> combos = all(module, JComboBox.class, new ArrayList<JComboBox>());
    onEdt(() -> {
      fields.get(0).setText("AA1");
      fields.get(1).setText("Alpha");
      fields.get(2).setText("Beta");
      combos.get(0).setSelectedItem("Leader A");
      combos.get(1).setSelectedItem("Admin A");
      find(find(module, ModuleTerm.class), AbstractButton.class).doClick();
    });
    settle();
    JTable terms = find(find(module, ModuleTerm.class), JTable.class);
    onEdt(() -> {
      ((JComboBox) terms.getEditorComponent()).setSelectedItem("2025/26");
      if (terms.isEditing()) terms.getCellEditor().stopCellEditing();
      terms.getModel().setValueAt("1", 0, 1);
      terms.getModel().setValueAt("120", 0, 2);
    });
    later(() -> find(find(module, ModuleActivity.class), AbstractButton.class).doClick());
    EscapeDialog pick = window(EscapeDialog.class);
    onEdt(() -> {
      find(pick, JList.class).setSelectedValue("Marking", false);
      button(pick, "Ok").doClick();
    });
    onEdt(() -> button(details, "Ok").doClick());
    int row = column(table, 0).indexOf("AA1");
    assertEquals(Arrays.asList("Alpha", "Leader A", "Admin A"), Arrays.asList(column(table, 1).get(row), column(table, 2).get(row), column(table, 3).get(row)));
    assertEquals(1, count("select count(*) from tblModuleTerm t, tblModule m where t.ModuleID = m.ID and m.Code = 'AA1' and t.TermNumber = 1 and t.PredictedNumStudents = 120 and t.AcademicYearID = 100"));
    assertEquals(1, count("select count(*) from tblModuleActivity a, tblModule m where a.ModuleID = m.ID and m.Code = 'AA1' and a.ActivityID = 100"));

    sql("insert into tblModule (ID, Code, Name) values (800, 'AA2', 'Second')");
    JTable list = open("Modules");
    onEdt(() -> {
      list.setRowSelectionInterval(0, 0);
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
    });
    JFrame opened = frame("Module Details");
    List<TextField> shown = all(find(opened, Module.class), TextField.class, new ArrayList<TextField>());
    assertEquals("AA1", shown.get(0).getText());
    List<AbstractButton> buttons = all(opened, AbstractButton.class, new ArrayList<AbstractButton>());
    onEdt(() -> buttons.get(1).doClick());
    assertEquals("AA2", shown.get(0).getText());
    onEdt(() -> buttons.get(0).doClick());
    assertEquals("AA1", shown.get(0).getText());
    onEdt(() -> {
      shown.get(1).setText("Alpha 2");
      button(opened, "Ok").doClick();
    });
    assertEquals("Alpha 2", list.getModel().getValueAt(0, 1));

    onEdt(() -> Params.navigation.findAction.actionPerformed(null));
    JFrame search = frame("Find Module(s)");
    onEdt(() -> {
      find(search, TextField.class).setText("A1");
      button(search, "Ok").doClick();
    });
    assertEquals(Arrays.asList("AA1"), column(list, 0));

    answered(() -> Params.navigation.deleteAction.actionPerformed(null), JOptionPane.YES_OPTION);
    assertEquals(0, list.getRowCount());
    assertEquals(0, count("select count(*) from tblModule where Code = 'AA1'"));
    assertEquals(0, count("select count(*) from tblModuleTerm where ModuleID not in (select ID from tblModule)")
        + count("select count(*) from tblModuleActivity where ModuleID not in (select ID from tblModule)"));
  }

  @Test
  public void moduleDeleteRefused() throws Exception {
    sql("insert into tblModule (ID, Code, Name) values (700, 'AB1', 'Taught')",
        "insert into tblModule (ID, Code, Name) values (701, 'AB2', 'Worked')",
        "insert into tblTeachingAssistantModule (TeachingAssistantID, ID, ModuleID) values (1, 1, 700)",
        "insert into tblTeachingAssistantWork (ID, TeachingAssistantID, ModuleID) values (1, 1, 701)");
    JTable table = open("Modules");
    select(table, 0, "AB1");
    assertEquals("Module 'AB1' has been assigned to one or more teaching assistant module record(s)",
        answered(() -> Params.navigation.deleteAction.actionPerformed(null), JOptionPane.YES_OPTION, JOptionPane.OK_OPTION));
    select(table, 0, "AB2");
    assertEquals("Module 'AB2' has been assigned to one or more teaching assistant work record(s)",
        answered(() -> Params.navigation.deleteAction.actionPerformed(null), JOptionPane.YES_OPTION, JOptionPane.OK_OPTION));
    assertEquals(2, count("select count(*) from tblModule where ID in (700, 701)"));
  }

  @Test
  public void moduleWithoutCode() throws Exception {
    open("Modules");
    onEdt(() -> Params.navigation.addAction.actionPerformed(null));
    JFrame details = frame("Module Details");
    assertEquals("Enter a module code", answered(() -> button(details, "Ok").doClick(), JOptionPane.OK_OPTION));
    onEdt(() -> button(details, "Cancel").doClick());
  }

  @Test
  public void searchWhereClause() throws Exception {
    ModuleSearch[] search = new ModuleSearch[1];
    onEdt(() -> {
      search[0] = new ModuleSearch(null, null);
      search[0].init();
      List<TextField> fields = all(search[0], TextField.class, new ArrayList<TextField>());
      fields.get(0).setText("AB");
      fields.get(1).setText("O'Neil");
      all(search[0], JComboBox.class, new ArrayList<JComboBox>()).get(0).setSelectedItem("Leader A");
    });
    assertEquals(" where tblModule.Code like '%AB%' and tblModule.Name like '%O''Neil%' and tblModule.LecturerID = 100", search[0].getWhereClause());
  }
}
