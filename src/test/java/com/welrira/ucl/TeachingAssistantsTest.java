/*
 * Builds its own data once after starting the program: two academic years placed around today, two
 * activities and one module. It also adds assistant 900 with rates for both years, assistant 901
 * with rate, module and work rows, three named assistants and fifty "Zz" ones. Its own sql and
 * count methods shadow the statically imported TestSupport ones and run on Params.db. open reaches
 * the list through the Teaching Assistants menu, frame waits for a details or search window by its
 * title, and addRow presses a tab's add button. work builds a TeachingAssistantWork model on its
 * own, so pay can be checked without the details window.
 */
package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static org.junit.Assert.*;

import com.welrira.textfields.TextField;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Teaching Assistants > Teaching assistants, and the pay worked out on the Work tab. */
public class TeachingAssistantsTest {

  @BeforeClass
  public static void start() throws Exception {
    startProgram();
    // This year runs from 200 days ago to 200 days ahead, and last year from 600 to 201 days ago.
    // So day(0) falls in this year, day(-400) in last year and day(-1000) in neither.
    sql("insert into tblAcademicYear values (1, 'This year', ?, ?)", day(-200), day(200));
    sql("insert into tblAcademicYear values (2, 'Last year', ?, ?)", day(-600), day(-201));
    sql("insert into tblActivity values (1, 'Lab')");
    sql("insert into tblActivity values (2, 'Marking')");
    sql("insert into tblModule (ID, Code, Name) values (1, 'CS1', 'Programming')");
    // 900 has rates: Lab per hour 12.00 this year and 10.00 last year, Marking per session 5.00
    sql("insert into tblTeachingAssistant values (900, 'Rated')");
    sql("insert into tblTeachingAssistantActivity values (900, 1, 1, 1, 12.00, 1)");
    sql("insert into tblTeachingAssistantActivity values (900, 2, 2, 1, 10.00, 1)");
    sql("insert into tblTeachingAssistantActivity values (900, 3, 1, 2, 5.00, 2)");
    // 901 is deleted with its rows
    sql("insert into tblTeachingAssistant values (901, 'Gone')");
    sql("insert into tblTeachingAssistantActivity values (901, 1, 1, 1, 12.00, 1)");
    sql("insert into tblTeachingAssistantModule values (901, 1, 1, 1, 'B')");
    // The work row is dated today.
    sql("insert into tblTeachingAssistantWork values (1, 901, ?, 1, 1, 0, 1, 0, 12.00)", day(0));
    sql("insert into tblTeachingAssistant values (1, 'Anna Jones'), (2, 'Bob Smith'), (3, 'Carl Jonas')");
    // The two-digit suffix keeps these after the named rows and in number order. With 55
    // assistants in all, the list's first page shows 50.
    for (int i = 0; i < 50; i++) sql("insert into tblTeachingAssistant values (?, ?)", 1000 + i, String.format("Zz %02d", i));
    Params.db.commit();
  }

  static void sql(String sql, Object... values) throws Exception {
    PreparedStatement statement = Params.db.prepareStatement(sql);
    // JDBC parameters count from 1.
    for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
    statement.executeUpdate();
    statement.close();
  }

  static int count(String table, long id) throws Exception {
    // The table argument carries its where column, so "tblTeachingAssistantModule where
    // TeachingAssistantID" gives "select count(*) from tblTeachingAssistantModule where
    // TeachingAssistantID = ?".
    PreparedStatement statement = Params.db.prepareStatement("select count(*) from " + table + " = ?");
    statement.setLong(1, id);
    ResultSet resultSet = statement.executeQuery();
    resultSet.next();
    int count = resultSet.getInt(1);
    statement.close();
    return count;
  }

  static java.sql.Date day(int offset) {
    Calendar day = Calendar.getInstance();
    // Adds the offset in days to now and keeps the time of day; a negative offset goes back.
    day.add(Calendar.DAY_OF_MONTH, offset);
    return new java.sql.Date(day.getTimeInMillis());
  }

  /** Teaching Assistants > Teaching assistants; gives the list. */
  static JTable open() throws Exception {
    onEdt(() -> {
      JMenu menu = (JMenu) button(Params.frame.getJMenuBar(), "Teaching Assistants");
      // JMenu.getItem gives null for separators, hence the null check before the text is read.
      for (int i = 0; i < menu.getItemCount(); i++)
        if (menu.getItem(i) != null && menu.getItem(i).getText().equals("Teaching assistants")) menu.getItem(i).doClick();
    });
    // The list is the first table of the TeachingAssistants panel in the main frame.
    return find(find(Params.frame.getContentPane(), TeachingAssistants.class), JTable.class);
  }

  static int row(JTable list, String name) {
    // Looks in column 0 and gives -1 when no row holds the name.
    for (int row = 0; row < list.getRowCount(); row++) if (name.equals(list.getValueAt(row, 0))) return row;
    return -1;
  }

  static JFrame frame(String title) throws Exception {
    // Sleeps 50 ms after each pass over the open windows, for up to 400 passes or about 20
    // seconds, then gives null.
    for (int wait = 0; wait < 400; wait++, Thread.sleep(50))
      for (Window window : Window.getWindows())
        if (window instanceof JFrame && window.isShowing() && title.equals(((JFrame) window).getTitle())) return (JFrame) window;
    return null;
  }

  /** The tab's table, after a click on its add button; the editing the add starts is dropped. */
  static JTable addRow(JFrame details, int index) throws Exception {
    // index is the tab's position, used below as 0 for rates, 1 for modules and 2 for work.
    Container tab = (Container) find(details.getContentPane(), JTabbedPane.class).getComponentAt(index);
    onEdt(() -> tip(tab, "Add record").doClick());
    settle();
    JTable table = find(tab, JTable.class);
    // Only tabs 0 and 1 drop the edit. The Work tab stays editing so its date can be typed.
    if (index < 2) onEdt(() -> table.getCellEditor().cancelCellEditing());
    return table;
  }

  static TeachingAssistantWork.TeachingAssistantWorkModel work(long teachingAssistantID) {
    // Built with null arguments and loaded for the given assistant. The one new row, row 0, is
    // what the pay tests fill, and both callers run this inside onEdt.
    TeachingAssistantWork work = new TeachingAssistantWork(null, null);
    work.init();
    work.find(teachingAssistantID);
    TeachingAssistantWork.TeachingAssistantWorkModel model = (TeachingAssistantWork.TeachingAssistantWorkModel) find(work, JTable.class).getModel();
    model.addRow(0);
    return model;
  }

  @Test
  public void listIsSortedByNameAndPaged() throws Exception {
    JTable list = open();
    assertEquals("Anna Jones", list.getValueAt(0, 0));
    assertEquals(50, list.getRowCount());
    onEdt(() -> tip(find(Params.frame.getContentPane(), TeachingAssistants.class), "Next group of records").doClick());
    assertEquals("Zz 49", list.getValueAt(list.getRowCount() - 1, 0));
    // A single click at (5, 5) of the header, over the first column, changes the sort order, and
    // two clicks bring the first name back to row 0.
    Runnable headerClick = () -> list.getTableHeader().dispatchEvent(new MouseEvent(list.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    onEdt(headerClick);
    assertEquals("Zz 49", list.getValueAt(0, 0));
    onEdt(headerClick);
    assertEquals("Anna Jones", list.getValueAt(0, 0));
  }

  @Test
  public void addWithRateModuleAndWork() throws Exception {
    JTable list = open();
    // Add opens the details frame through later. Ok with no name then gives this refusal, which is
    // answered with OK.
    later(() -> Params.navigation.actionAdd());
    JFrame details = frame("Teaching Assistant Details");
    Future<String> error = answerDialog(JOptionPane.OK_OPTION);
    later(() -> button(details.getContentPane(), "Ok").doClick());
    assertEquals("Enter a teaching assistant name", message(error));
    onEdt(() -> find(details.getContentPane(), TextField.class).setText("Dora New"));
    // The first add on tab 0 makes row 0 and the second makes row 1, and the table that is
    // returned then gets both rates.
    addRow(details, 0);
    JTable activities = addRow(details, 0);
    onEdt(() -> {
      String[][] rates = {{"This year", "Lab", "12.00", "Hour"}, {"This year", "Marking", "4.00", "Session"}};
      for (int row = 0; row < 2; row++) for (int column = 0; column < 4; column++) activities.setValueAt(rates[row][column], row, column);
    });
    JTable modules = addRow(details, 1);
    onEdt(() -> {
      modules.setValueAt("This year", 0, 0);
      modules.setValueAt("CS1 Programming", 0, 1);
      modules.setValueAt("A", 0, 2);
    });
    // The Work tab's add saves first, then opens the date of the new row: a day alone is typed
    JTable work = addRow(details, 2);
    onEdt(() -> {
      JTextField date = find((Container) work.getEditorComponent(), JTextField.class);
      date.setText("5");
      // postActionEvent commits the day 5, which becomes the 5th of the current month, as checked
      // below in yyyy-MM-dd form.
      date.postActionEvent();
      work.setValueAt("CS1 Programming", 0, 1);
      work.setValueAt("Lab", 0, 2);
      // The expected 30.00 fits columns 4 and 5 as hours and minutes: 2 h 30 min of Lab at 12.00
      // an hour.
      work.setValueAt("2", 0, 4);
      work.setValueAt("30", 0, 5);
    });
    assertEquals("30.00", work.getValueAt(0, 6));
    Calendar fifth = Calendar.getInstance();
    fifth.set(Calendar.DAY_OF_MONTH, 5);
    assertEquals(String.format("%tF", fifth), String.format("%tF", work.getValueAt(0, 0)));
    onEdt(() -> button(details.getContentPane(), "Ok").doClick());
    assertFalse(details.isShowing());
    // The new assistant's ID is the key of its list row, as a Long.
    long id = (Long) ((TeachingAssistants.TeachingAssistantsModel) list.getModel()).getKeyValueAt(row(list, "Dora New"), 0);
    assertEquals(2, count("tblTeachingAssistantActivity where TeachingAssistantID", id));
    assertEquals(1, count("tblTeachingAssistantModule where TeachingAssistantID", id));
    assertEquals(1, count("tblTeachingAssistantWork where TeachingAssistantID", id));
  }

  @Test
  public void openStepAndRename() throws Exception {
    JTable list = open();
    // A double click (click count 2) at (5, 5) opens the first row's record in the details frame.
    onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
    JFrame details = frame("Teaching Assistant Details");
    TextField name = find(details.getContentPane(), TextField.class);
    assertEquals("Anna Jones", name.getText());
    // On the first record Previous is off, and two Nexts and one Previous walk the list order to
    // the second record.
    assertFalse(tip(details, "Previous record").isEnabled());
    onEdt(() -> tip(details, "Next record").doClick());
    onEdt(() -> tip(details, "Next record").doClick());
    assertEquals("Carl Jonas", name.getText());
    onEdt(() -> tip(details, "Previous record").doClick());
    assertEquals("Bob Smith", name.getText());
    onEdt(() -> name.setText("Bobby Smith"));
    onEdt(() -> button(details.getContentPane(), "Ok").doClick());
    // The renamed record shows in its own list row, row 1.
    assertEquals("Bobby Smith", list.getValueAt(1, 0));
  }

  @Test
  public void exactlyFiftyMatchesEndThePaging() throws Exception {
    JTable list = open();
    // The where clause matches exactly the 50 Zz rows, a full page, and the model must still
    // report the end of the records.
    onEdt(() -> find(Params.frame.getContentPane(), TeachingAssistants.class).teachingAssistantSearch(" where Name like 'Zz%'"));
    assertEquals(50, list.getRowCount());
    assertTrue(((TeachingAssistants.TeachingAssistantsModel) list.getModel()).getEndOfRecords());
  }

  @Test
  public void detailsUsedAgainSaveOnceAndAskBeforeDroppingEdits() throws Exception {
    JTable list = open();
    // One details object serves two Adds: the first is cancelled, and the record saved by the
    // second must appear once in the list.
    TeachingAssistantDetails details = new TeachingAssistantDetails(find(Params.frame.getContentPane(), TeachingAssistants.class));
    onEdt(() -> details.add());
    JFrame first = frame("Teaching Assistant Details");
    onEdt(() -> button(first.getContentPane(), "Cancel").doClick());
    onEdt(() -> details.add());
    JFrame second = frame("Teaching Assistant Details");
    onEdt(() -> {
      find(second.getContentPane(), TextField.class).setText("Eve Twice");
      button(second.getContentPane(), "Ok").doClick();
    });
    int shown = 0;
    for (int row = 0; row < list.getRowCount(); row++) if ("Eve Twice".equals(list.getValueAt(row, 0))) shown++;
    assertEquals(1, shown);
    // Opened again on the saved record, edited and closed by the title bar
    int row = row(list, "Eve Twice");
    long id = (Long) ((TeachingAssistants.TeachingAssistantsModel) list.getModel()).getKeyValueAt(row, 0);
    onEdt(() -> {
      try {
        // find loads the saved record into the same details window, whose name is then changed.
        details.find(row, id, false, false);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
      find(second.getContentPane(), TextField.class).setText("Eve Changed");
    });
    Future<String> ask = answerDialog(JOptionPane.NO_OPTION);
    // Closing through the title bar asks whether to save the edit, and the No answer closes the
    // window.
    later(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
    assertEquals("Do you want to save the changes made", message(ask));
    assertFalse(second.isShowing());
  }

  @Test
  public void findByPartOfName() throws Exception {
    JTable list = open();
    later(() -> Params.navigation.actionFind());
    JFrame search = frame("Find Teaching Assistant(s)");
    onEdt(() -> {
      // The part "Jon" matches two of the names, which are listed in name order.
      find(search.getContentPane(), TextField.class).setText("Jon");
      button(search.getContentPane(), "Ok").doClick();
    });
    assertEquals(2, list.getRowCount());
    assertEquals("Anna Jones", list.getValueAt(0, 0));
    assertEquals("Carl Jonas", list.getValueAt(1, 0));
  }

  @Test
  public void deleteRemovesRatesModulesAndWork() throws Exception {
    JTable list = open();
    // The deleted assistant is the one inserted with rate, module and work rows, and after the Yes
    // to the confirmation none of them remain.
    onEdt(() -> list.setRowSelectionInterval(row(list, "Gone"), row(list, "Gone")));
    Future<String> confirm = answerDialog(JOptionPane.YES_OPTION);
    later(() -> Params.navigation.actionDelete());
    assertEquals("Delete the selected record(s)", message(confirm));
    settle();
    assertEquals(-1, row(list, "Gone"));
    for (String table : new String[] {"tblTeachingAssistantActivity", "tblTeachingAssistantModule", "tblTeachingAssistantWork"})
      assertEquals(0, count(table + " where TeachingAssistantID", 901));
    assertEquals(0, count("tblTeachingAssistant where ID", 901));
  }

  @Test
  public void payIsHoursAtAnHourlyRateElseQuantity() throws Exception {
    onEdt(() -> {
      TeachingAssistantWork.TeachingAssistantWorkModel work = work(900);
      // Today's date picks this year's rates.
      work.setValueAt(day(0), 0, 0);
      work.setValueAt("Marking", 0, 2);
      work.setValueAt("4", 0, 3);
      // Marking is paid per session, so 4 sessions at 5.00 give 20.00.
      assertEquals("20.00", work.getValueAt(0, 6));
      work.setValueAt("Lab", 0, 2);
      work.setValueAt("1", 0, 4);
      work.setValueAt("15", 0, 5);
      // Lab is paid per hour, so 1 hour 15 minutes at 12.00 gives 15.00.
      assertEquals("15.00", work.getValueAt(0, 6));
    });
  }

  @Test
  public void rateIsThatOfTheAcademicYearOfTheDate() throws Exception {
    // A one-element array lets the model built on the event thread be used after the block, since
    // the lambda can only assign through it.
    TeachingAssistantWork.TeachingAssistantWorkModel[] work = new TeachingAssistantWork.TeachingAssistantWorkModel[1];
    onEdt(() -> {
      work[0] = work(900);
      work[0].setValueAt("Lab", 0, 2);
      work[0].setValueAt("1", 0, 4);
      // 400 days ago falls in last year, whose Lab rate of 10.00 applies to the one hour; today
      // gives 12.00.
      work[0].setValueAt(day(-400), 0, 0);
      assertEquals("10.00", work[0].getValueAt(0, 6));
      work[0].setValueAt(day(0), 0, 0);
      assertEquals("12.00", work[0].getValueAt(0, 6));
    });
    Future<String> error = answerDialog(JOptionPane.OK_OPTION);
    // 1000 days ago lies in neither year, so no rate applies. The message is answered with OK, and
    // the pay becomes 0.00.
    later(() -> work[0].setValueAt(day(-1000), 0, 0));
    assertEquals("No applicable rate found", message(error));
    settle();
    assertEquals("0.00", work[0].getValueAt(0, 6));
  }
}
