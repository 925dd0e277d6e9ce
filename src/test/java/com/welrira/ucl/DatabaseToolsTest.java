/*
 * Checks the File > Database tools against a database seeded once with one linked row per table,
 * including text with an ampersand, angle brackets and a line break. data() takes a sorted
 * snapshot of every row of every table, so a round trip of export, clear down and import is judged
 * by comparing snapshots. Menu items are clicked without waiting, because their file choosers and
 * confirmations would block, and answerDialog is set up before the click that opens a
 * confirmation. Two further tests parse a fixed XML document directly, once as plain text and once
 * with every character XORed with a key.
 */
package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static org.junit.Assert.*;

import com.welrira.textfields.TextField;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** File > Database > Export, Import and Clear down, and the parser they rest on. */
public class DatabaseToolsTest {

  @BeforeClass
  public static void start() throws Exception {
    startProgram();
    String[] rows = {"insert into tblAcademicYear (ID, Description, StartDate, EndDate) values (1, '2025/26', '2025-09-01', '2026-08-31')",
        "insert into tblActivity (ID, Description) values (1, 'Marking & <feedback>')",
        "insert into tblModule (ID, Code, Name) values (1, 'M1', 'Line one\nline two')",
        "insert into tblModuleTerm (ModuleID, ID, AcademicYearID, TermNumber) values (1, 1, 1, 2)",
        "insert into tblTeachingAssistant (ID, Name) values (1, 'Ann')",
        "insert into tblTeachingAssistantActivity (TeachingAssistantID, ID, AcademicYearID, ActivityID, Rate, RatePer) values (1, 1, 1, 1, 18.50, 1)",
        "insert into tblTeachingAssistantWork (ID, TeachingAssistantID, WorkDate, ActivityID, Hours, Minutes, PaymentAmount) values (1, 1, '2025-10-07', 1, 2, 30, 46.25)"};
    // The rows are ordered so that each row's IDs point at rows already inserted, and they are
    // committed so every test sees them.
    for (String row : rows) Params.db_statement.executeUpdate(row);
    Params.db.commit();
  }

  /** Every row of every table of the schema, as text. */
  static List<String> data() throws Exception {
    List<String> rows = new ArrayList<String>();
    for (String table : ExportDatabaseDialog.getTableNames()) {
      ResultSet resultSet = Params.db_statement.executeQuery("select * from " + table);
      while (resultSet.next()) {
        String row = table;
        // Columns are joined with | after the table name; a SQL null comes back from getString as
        // null and becomes the text null through concatenation.
        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) row += "|" + resultSet.getString(i);
        rows.add(row);
      }
      resultSet.close();
    }
    // Sorting in natural order makes the snapshot independent of the order in which the tables and
    // rows come back.
    rows.sort(null);
    return rows;
  }

  /** Clicks File > Database > item without waiting. */
  static void menu(String item) {
    later(() -> menuItem("File", "Database", item).doClick(0));
  }

  /** Clicks File > Database > item and picks the file in its file chooser. */
  static void choose(String item, File file) throws Exception {
    menu(item);
    JFileChooser chooser = find(window(JDialog.class), JFileChooser.class);
    // approveSelection picks the file as if the dialog's approve button were pressed; settle()
    // then lets the export or import run.
    onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
    settle();
  }

  /** Message of the answered dialog, once the dialog has closed and what it started has run. */
  static String answered(Future<String> dialog) throws Exception {
    String message = message(dialog);
    // Polls every 50 ms until no JDialog is showing; the sleep is the loop's update step, so it
    // also runs once after the scan that finds none.
    for (boolean open = true; open; Thread.sleep(50)) {
      open = false;
      for (Window window : Window.getWindows()) open |= window instanceof JDialog && window.isShowing();
    }
    settle();
    return message;
  }

  @Test
  public void exportClearDownImport() throws Exception {
    List<String> before = data();
    File file = File.createTempFile("ucl", ".exp");
    choose("Export database", file);
    // Registered before the clear down click, so the Yes is ready when its confirmation appears.
    Future<String> dialog = answerDialog(JOptionPane.YES_OPTION);
    menu("Clear down database");
    assertEquals("Delete all the data in the database", answered(dialog));
    List<String> cleared = data();
    // Clear down leaves only the tblDatabaseVersion row, whose first column is 1.
    assertEquals(1, cleared.size());
    assertTrue(cleared.get(0).startsWith("tblDatabaseVersion|1|"));
    choose("Import database", file);
    assertEquals(before, data());
    // A second import over the same data gives the same snapshot, so import does not add duplicate
    // rows.
    choose("Import database", file);
    assertEquals(before, data());
  }

  @Test
  public void importOfOtherFileAndClearDownNoChangeNothing() throws Exception {
    List<String> before = data();
    File file = File.createTempFile("ucl", ".xml");
    FileOutputStream out = new FileOutputStream(file);
    // A compressed, well-formed XML file whose root is other rather than database, so it must be
    // refused by name.
    out.write(Zipper.compress("<other><table name=\"tblActivity\"/></other>".getBytes("UTF-8")));
    out.close();
    Future<String> dialog = answerDialog(JOptionPane.OK_OPTION);
    choose("Import database", file);
    assertEquals(file.getName() + " is not a database export", answered(dialog));
    // Answering No to the clear down must leave every row in place.
    dialog = answerDialog(JOptionPane.NO_OPTION);
    menu("Clear down database");
    answered(dialog);
    assertEquals(before, data());
  }

  @Test
  public void clearDownTurnsSecurityOffSoALaterSaveKeepsItOff() throws Exception {
    List<String> before = data();
    File file = File.createTempFile("ucl", ".exp");
    choose("Export database", file);
    sql("insert into tblUser (ID, UserID, Name) values (?, ?, ?)", 1, "ANN", "Ann");
    onEdt(() -> menuItem("Setup", "Security", "Enable security").doClick());
    assertTrue(Params.securityEnabled);
    // These are non-default values that the clear down must reset; the amount format returns to
    // #,##0.00.
    onEdt(() -> { Params.environment = "LIVE"; Params.amountFormat = "0.0"; });
    Future<String> dialog = answerDialog(JOptionPane.YES_OPTION);
    menu("Clear down database");
    answered(dialog);
    assertFalse(Params.navigation.securityEnabledMenuOption.getState());
    assertEquals("#,##0.00", Params.amountFormat);
    click("Setup", "System configuration");
    List<TextField> fields = ModulesTest.all((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), TextField.class);
    assertEquals("", fields.get(0).getText());
    onEdt(() -> { fields.get(0).setText("TEST"); Params.navigation.actionSave(); });
    // Reads the flag back from the database, so the check covers what the save stored and not only
    // the menu state.
    Params.loadSecurityEnabled();
    assertFalse(Params.securityEnabled);
    choose("Import database", file);
    assertEquals(before, data());
  }

  /**
   * Covers an XML declaration, a comment, a field with no value attribute, a primarykey that comes
   * after a field, and an escaped ampersand.
   */
  static final String DOCUMENT = "<?xml version=\"1.0\"?>\n<database>\n <!-- rows -->\n"
      + " <table name=\"tblActivity\"><primarykey name=\"ID\" value=\"7\"/><field name=\"ID\" value=\"7\"/><field name=\"Description\"/></table>\n"
      + " <table name=\"tblModuleActivity\"><field name=\"ModuleID\" value=\"a&amp;b\"/><primarykey name=\"ModuleID,ActivityID\" value=\"1,2\"/></table>\n"
      + "</database>";

  static void assertParsed(DatabaseParser parser) {
    Vector<GenericObject> tables = parser.getDatabase().getDuplicateObjects("tables");
    assertEquals(2, tables.size());
    assertEquals("tblActivity", tables.get(0).getObjectName());
    assertEquals("ID", tables.get(0).getObject("primarykey").getString("name"));
    assertEquals("7", tables.get(0).getObject("primarykey").getString("value"));
    Vector<GenericObject> fields = tables.get(0).getDuplicateObjects("fields");
    assertEquals("ID", fields.get(0).getObjectName());
    assertEquals("7", fields.get(0).getString("value"));
    assertEquals("Description", fields.get(1).getObjectName());
    // A field without a value attribute reads as null.
    assertNull(fields.get(1).getString("value"));
    assertEquals("tblModuleActivity", tables.get(1).getObjectName());
    assertEquals("1,2", tables.get(1).getObject("primarykey").getString("value"));
    // The &amp; entity comes back decoded as a single ampersand.
    assertEquals("a&b", tables.get(1).getDuplicateObjects("fields").get(0).getString("value"));
  }

  @Test
  public void parserWalk() throws Exception {
    assertParsed(new DatabaseParser(DOCUMENT));
  }

  @Test
  public void parserXorDecoding() throws Exception {
    StringBuilder encoded = new StringBuilder();
    // XOR with the same key twice gives back each character, so the parser given 0x5A must recover
    // DOCUMENT exactly.
    for (char c : DOCUMENT.toCharArray()) encoded.append((char) (c ^ 0x5A));
    assertParsed(new DatabaseParser(encoded.toString(), 0x5A));
  }
}
