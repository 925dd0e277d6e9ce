/*
 * Drives the Reports menu of the running program and checks which parameters each report receives,
 * as read from the text of its preview window. print opens an item's parameter dialog, gathers its
 * combo boxes in component-tree order, selects the given items on the event thread and hands the
 * Print click and the dialog's disposal to TestSupport.later. preview then takes the first text
 * area of the viewer frame and closes that frame. The rows that start inserts supply the IDs and
 * dates the assertions look for.
 */
package com.welrira.ucl;

import static org.junit.Assert.*;

import com.welrira.utils.EscapeDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

public class ReportsTest {

  @Before
  public void start() throws Exception {
    // @Before runs before every test, so this flag keeps the program from starting again and keeps
    // these fixed-ID rows from being inserted twice.
    if (!TestSupport.started) {
      TestSupport.startProgram();
      String year = "insert into tblAcademicYear (ID, Description, StartDate, EndDate) values (?, ?, ?, ?)";
      // Year IDs 1 and 2 and these dates reappear in the previews, for example FromDate =
      // 2023-09-01 and ToDate = 2024-08-31 for the second year.
      TestSupport.sql(year, 1, "2022/23", java.sql.Date.valueOf("2022-09-01"), java.sql.Date.valueOf("2023-08-31"));
      TestSupport.sql(year, 2, "2023/24", java.sql.Date.valueOf("2023-09-01"), java.sql.Date.valueOf("2024-08-31"));
      // The assistant's and the activity's IDs show up as TeachingAssistantID = 7 and ActivityID =
      // 4.
      TestSupport.sql("insert into tblTeachingAssistant (ID, Name) values (?, ?)", 7, "Ann Lee");
      TestSupport.sql("insert into tblActivity (ID, Description) values (?, ?)", 4, "Lab demonstrating");
    }
  }

  /** Opens the Reports item's dialog, picks its combo boxes' items in order, presses Print and closes it. */
  static void print(String item, String... picks) throws Exception {
    TestSupport.click("Reports", item);
    EscapeDialog dialog = TestSupport.window(EscapeDialog.class);
    List<JComboBox> combos = new ArrayList<JComboBox>();
    // Boxes are gathered depth first, so picks[0] goes to the first box found and picks[1] to the
    // next. Fewer picks leave the other boxes as they are, and more picks than boxes throw
    // IndexOutOfBoundsException.
    combos(dialog.getContentPane(), combos);
    TestSupport.onEdt(() -> {
      for (int i = 0; i < picks.length; i++) combos.get(i).setSelectedItem(picks[i]);
    });
    TestSupport.later(() -> {
      TestSupport.button(dialog, "Print").doClick();
      dialog.dispose();
    });
  }

  static void combos(Container container, List<JComboBox> found) {
    for (Component component : container.getComponents()) {
      // A JComboBox is itself a Container, so testing for it first keeps the search out of the
      // box's own children.
      if (component instanceof JComboBox) found.add((JComboBox) component);
      else if (component instanceof Container) combos((Container) component, found);
    }
  }

  /** The text of the preview window, which is then closed. */
  static String preview() throws Exception {
    ReportViewerFrame frame = TestSupport.window(ReportViewerFrame.class);
    String text = TestSupport.find(frame, JTextArea.class).getText();
    TestSupport.onEdt(() -> frame.dispose());
    return text;
  }

  @Test
  public void modulesReportTakesTheChosenYear() throws Exception {
    print("Modules", "2023/24");
    String text = preview();
    assertTrue(text, text.startsWith("Modules") && text.contains("AcademicYearID = 2\n  AcademicYear = 2023/24\n"));
  }

  @Test
  public void modulesReportWantsAYear() throws Exception {
    // The answer is armed before print, so the warning that Print raises without a year is closed
    // with OK and its text returned.
    Future<String> dialog = TestSupport.answerDialog(JOptionPane.OK_OPTION);
    print("Modules");
    assertEquals("Select an academic year", TestSupport.message(dialog));
    TestSupport.settle();
  }

  @Test
  public void courseLeadersReportOpensAtOnce() throws Exception {
    // This item opens the preview with no parameter dialog, so print is not used.
    TestSupport.click("Reports", "Course leaders");
    assertTrue(preview().startsWith("Course leaders"));
  }

  @Test
  public void activitiesReportTakesYearAndAssistant() throws Exception {
    print("Teaching assistant activities", "2022/23", "Ann Lee");
    assertTrue(preview().contains("AcademicYearID = 1\n  AcademicYear = 2022/23\n  TeachingAssistantID = 7\n"));
    print("Teaching assistant activities", "2022/23");
    // With only the year picked, the assistant parameter comes through as 0.
    assertTrue(preview().contains("TeachingAssistantID = 0\n"));
  }

  @Test
  public void teachingAssistantPayReportTakesTheYearsDates() throws Exception {
    print("Teaching assistant pay", "2023/24", "Ann Lee");
    assertTrue(preview().contains("AcademicYearID = 2\n  FromDate = 2023-09-01\n  ToDate = 2024-08-31\n  AcademicYear = 2023/24\n  TeachingAssistantID = 7\n"));
  }

  @Test
  public void activityPayReportTakesTheYearsDates() throws Exception {
    print("Activity pay", "2022/23", "Lab demonstrating");
    assertTrue(preview().contains("AcademicYearID = 1\n  FromDate = 2022-09-01\n  ToDate = 2023-08-31\n  AcademicYear = 2022/23\n  ActivityID = 4\n"));
  }

  @Test
  public void missingTemplateIsNamed() throws Exception {
    File folder = Files.createTempDirectory("reports").toFile();
    // The new temporary folder holds no template, so the item fails and names the file it wanted,
    // Lecturers.rpt, inside that folder.
    Params.reportDirectory = folder.getPath();
    Future<String> dialog = TestSupport.answerDialog(JOptionPane.OK_OPTION);
    // Clicked through TestSupport.later, as the other clicks that raise a dialog are.
    TestSupport.later(() -> TestSupport.menuItem("Reports", "Course leaders").doClick());
    assertEquals("Cannot find report file: " + new File(folder, "Lecturers.rpt").getPath(), TestSupport.message(dialog));
    // Puts the report directory back to "reports" for the tests that follow.
    Params.reportDirectory = "reports";
  }
}
