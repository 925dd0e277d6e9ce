/*
 * Starts the program: command-line options are read first, then settings, the database and the
 * main window. A "/log=" argument sends all output to a file before anything else runs, so later
 * errors land in that file. openDatabase connects, creates the schema on an empty database, checks
 * its version and builds the shared helpers. The helpers include the UserLogon instance that main
 * then uses on the Swing event thread, so the database must be open before logon. Connection,
 * statements, user and window are all kept in static fields of Params, which every step reads and
 * writes.
 */
package com.welrira.ucl;

import com.welrira.utils.SaveOutput;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Starts the application: java -jar ucl.jar [/log=FILE]
 */
public class UCL {

  public static void main(String[] args) {
    // The match ignores case and substring(5) drops the five-character prefix, so "/LOG=out.txt"
    // logs to "out.txt"; a repeated option restarts logging, as SaveOutput.start stops any earlier
    // file.
    for (int i = 0; i < args.length; i++) {
      if (args[i].toLowerCase().startsWith("/log=")) {
        Params.applicationShortcutLog = args[i].substring(5);
        Params.logFile = true;
        SaveOutput.start(Params.applicationShortcutLog);
      }
    }
    // Any failure in settings or database setup is printed (into the log file when one is open),
    // shown in a dialog and ends the program with status 1.
    try {
      Params.loadSettings();
      openDatabase();
    }
    catch (Exception ex) {
      System.out.println(ex.getMessage());
      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      if (Params.logFile) SaveOutput.stop();
      System.exit(1);
    }
    // Logon and frame creation run on the event dispatch thread, logon first, so the window
    // appears only after a successful logon.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // While security is on a user logs on first; Cancel ends the program.
        if (Params.securityEnabled) Params.userLogon.logon();
        createFrame();
      }
    });
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Opens the connection with auto-commit off and its two statements, creates the tables on an
   * empty database and brings the database to the current version.
   */
  public static void openDatabase() throws Exception {
    try {
      Params.db = DriverManager.getConnection(Params.getDatabaseURL(), Params.db_username, Params.db_password);
      // With auto-commit off, nothing is kept until commit; createTables and the UserLogon updates
      // each commit their own work.
      Params.db.setAutoCommit(false);
      Params.db_statement = Params.db.createStatement();
      Params.db_statement2 = Params.db.createStatement();
      // The schema is created only when the catalog holds no table at all; a single existing table
      // counts as an existing schema.
      if (!tablesExist()) createTables();
    }
    catch (SQLException ex) {
      // The SQL state and vendor error code are folded into the message that main prints and
      // shows.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // These steps run after the try block, so on a new database they already see the tables just
    // created.
    DatabaseVersion.checkVersion();
    Params.loadSecurityEnabled();
    Params.loadParameters();
    Params.crystalReport = new CrystalReport();
    Params.userLogon = new UserLogon();
  }

  private static boolean tablesExist() throws SQLException {
    // "%" matches every table name and the type filter "TABLE" leaves views and system tables out;
    // a null schema pattern does not narrow the search.
    ResultSet resultSet = Params.db.getMetaData().getTables(Params.db.getCatalog(), null, "%", new String[] {"TABLE"});
    boolean found = resultSet.next();
    resultSet.close();
    return found;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Runs the schema file shipped with the program; its statements end with a semicolon.
   */
  private static void createTables() throws Exception {
    // getResourceAsStream with a relative name looks beside this class, in com/welrira/ucl on the
    // classpath.
    BufferedReader reader = new BufferedReader(new InputStreamReader(UCL.class.getResourceAsStream("schema.sql"), "UTF-8"));
    StringBuilder statement = new StringBuilder();
    Statement schemaStatement = Params.db.createStatement();
    String line;
    while ((line = reader.readLine()) != null) {
      // Only whole lines whose trimmed text starts with "--" are skipped; a comment after code on
      // the same line stays in the statement.
      if (line.trim().startsWith("--")) continue;
      statement.append(line).append('\n');
      // A statement ends at a line whose trimmed text ends with ";", which is cut off before
      // execution: "create table t (a int);" runs as "create table t (a int)". Text after the last
      // semicolon never runs.
      if (line.trim().endsWith(";")) {
        String sql = statement.toString().trim();
        schemaStatement.executeUpdate(sql.substring(0, sql.length() - 1));
        statement.setLength(0);
      }
    }
    reader.close();
    schemaStatement.close();
    Params.db.commit();
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Builds the main window from Navigation: menu bar, toolbar at the top, navigation panel in the
   * centre and status bar at the bottom.
   */
  public static JFrame createFrame() {
    JFrame frame = new JFrame(Params.licensedApplicationTitle);
    Params.frame = frame;
    Params.navigation = new Navigation();
    frame.setIconImage(Images.iconImage);
    frame.setJMenuBar(Params.navigation.getMenuBar());
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(Params.navigation.getToolBar(), BorderLayout.NORTH);
    frame.getContentPane().add(Params.navigation.getNavigationPanel(), BorderLayout.CENTER);
    frame.getContentPane().add(Params.navigation.getStatusBar(), BorderLayout.SOUTH);
    Params.navigation.userId.setText(" " + Params.userID);
    Params.navigation.userType.setText(" " + Params.userType);
    Params.navigation.environment.setText(" " + Params.environment);
    // DO_NOTHING_ON_CLOSE hands the close button to AppExit, which decides whether the program
    // ends.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        Params.navigation.AppExit();
      }
    });
    frame.setSize(1024, 740);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    return frame;
  }
}
