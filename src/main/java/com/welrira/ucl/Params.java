/*
 * Application-wide state kept in static fields: window and navigation references, settings-file
 * and connection values, display formats and the logged-on user's security data. loadSettings
 * reads the settings file and fixes the database kind, the port default and the date storage
 * format that getDatabaseURL and the date handling rely on. Once db and db_statement hold an open
 * connection, the load and save methods read and write tblParameter row 1, the menu access list
 * and the menu accelerators. saveParameters writes all three row 1 values from the current fields,
 * so callers set the fields first. CloseDBConnections releases the connection and clears the
 * references.
 */
package com.welrira.ucl;

import com.welrira.textfields.LightDateField;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Application wide parameters, read from the settings file at start.
 */
public class Params {

  /* Settings file in the working folder */
  public static final String SETTINGS_FILE = "ucl.properties";

  /* Application */
  public static JFrame frame = null;
  public static Navigation navigation = null;
  public static String licensedApplicationTitle = "UCL Teaching Assistants";
  public static String iconFile = "ucl.ico";
  public static String jarFile = "target/ucl.jar";
  public static String applicationShortcutLog = "ucl.log";
  public static String helpDirectory = "help";
  public static String reportDirectory = "reports";
  public static boolean logFile = false;
  public static int opSystem = 0;
  public static int applicationLF = 0;
  public static String environment = "";
  public static Vector<File> tempFiles = new Vector<File>();
  public static CrystalReport crystalReport = null;

  /* Database */
  public static Connection db = null;
  public static Statement db_statement = null;
  public static Statement db_statement2 = null;
  public static String database = "DERBY";
  public static String db_server = "localhost";
  /**
   * Stays empty for Derby; loadSettings fills it with the port for the chosen database kind.
   */
  public static String db_port = "";
  public static String db_name = "ucldb";
  public static String db_username = "";
  public static String db_password = "";

  /* Formats */
  public static int dateFormat = LightDateField.DDMMYYYY;
  public static String dateDelimiter = "/";
  /**
   * loadSettings replaces this with DB_MYSQL when the database is MYSQL and DB_ISO otherwise.
   */
  public static int dateDBFormat = LightDateField.DB_ISO;
  /** The amount format a start uses while tblParameter holds none. */
  public static final String DEFAULT_AMOUNT_FORMAT = "#,##0.00";
  /**
   * loadParameters replaces this only when tblParameter row 1 has a non-null AmountFormat.
   */
  public static String amountFormat = DEFAULT_AMOUNT_FORMAT;
  public static Color titleColour = new Color(0, 0, 128);
  public static Color labelColour = Color.black;
  /** Index 1 is the hourly rate; a RatePer of 0 names no rate. */
  public static String[] ratePerNames = {"", "Hour", "Session"};

  /* Security */
  public static boolean securityEnabled = false;
  public static String userID = "SYSTEM";
  public static String userType = "";
  public static UserLogon userLogon = null;
  /**
   * setupMenuItemAccess replaces this with a new list on each call.
   */
  public static Vector<MenuItemAccess> menuItemAccess = new Vector<MenuItemAccess>();
  public static Vector<MenuItemAccelerator> menuItemAccelerators = new Vector<MenuItemAccelerator>();

  /*--------------------------------------------------------------------------------*/
  /**
   * Reads the settings file; a missing file or key keeps the default.
   */
  public static void loadSettings() throws IOException {
    Properties settings = new Properties();
    File settingsFile = new File(SETTINGS_FILE);
    // Without the file the Properties stay empty, so every getProperty below returns its default.
    if (settingsFile.exists()) {
      FileInputStream in = new FileInputStream(settingsFile);
      try {
        settings.load(in);
      }
      finally {
        in.close();
      }
    }
    // Read first because the port default and the date format depend on it; upper-casing lets the
    // file say mysql and still match MYSQL.
    database = settings.getProperty("database", database).toUpperCase();
    db_server = settings.getProperty("db_server", db_server);
    // The default comes from the database kind, not the current db_port: MYSQL without a db_port
    // key gives 3306, POSTGRESQL gives 5432, any other kind gives an empty string.
    db_port = settings.getProperty("db_port", database.equals("POSTGRESQL") ? "5432" : database.equals("MYSQL") ? "3306" : "");
    db_name = settings.getProperty("db_name", db_name);
    db_username = settings.getProperty("db_username", db_username);
    db_password = settings.getProperty("db_password", db_password);
    dateDBFormat = database.equals("MYSQL") ? LightDateField.DB_MYSQL : LightDateField.DB_ISO;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * JDBC URL for the database kind and connection settings.
   */
  public static String getDatabaseURL() {
    if (database.equals("POSTGRESQL")) return "jdbc:postgresql://" + db_server + ":" + db_port + "/" + db_name;
    if (database.equals("MYSQL")) return "jdbc:mysql://" + db_server + ":" + db_port + "/" + db_name + "?permitMysqlScheme";
    return "jdbc:derby:" + db_name + ";create=true";
  }

  /*--------------------------------------------------------------------------------*/
  public static Calendar getCurrentDate() {
    return Calendar.getInstance();
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Reads the security state that setSecurityEnabled stores in tblParameter.
   */
  public static void loadSecurityEnabled() throws Exception {
    try {
      ResultSet resultSet = db_statement.executeQuery(" select SecurityEnabled from tblParameter where ID = 1");
      // Only a stored 1 means enabled; when row 1 is missing the current value is kept.
      if (resultSet.next()) securityEnabled = resultSet.getInt(1) == 1;
      resultSet.close();
    }
    catch (SQLException ex) {
      // The SQLException becomes a plain Exception carrying its message, SQLState and vendor error
      // code, the same form used throughout this class.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Reads the environment name and amount format that ParameterDetails stores in tblParameter.
   */
  public static void loadParameters() throws Exception {
    try {
      ResultSet resultSet = db_statement.executeQuery(" select Environment, AmountFormat from tblParameter where ID = 1");
      if (resultSet.next()) {
        // A null column keeps the current value, so amountFormat stays DEFAULT_AMOUNT_FORMAT while
        // the column is empty.
        if (resultSet.getString(1) != null) environment = resultSet.getString(1).trim();
        if (resultSet.getString(2) != null) amountFormat = resultSet.getString(2).trim();
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Stores the security state.
   */
  public static void setSecurityEnabled(boolean enabled) throws Exception {
    // The flag is set first because saveParameters reads it. On a database error the old value is
    // restored so memory matches the table, and the commit is done here because saveParameters
    // does not commit.
    boolean previous = securityEnabled;
    securityEnabled = enabled;
    try {
      saveParameters();
      db.commit();
    }
    catch (SQLException ex) {
      securityEnabled = previous;
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Stores the security state, environment name and amount format in tblParameter row 1; the row
   * is written anew when a clear down of the database has removed it.
   */
  public static void saveParameters() throws SQLException {
    // The update is tried first and the insert is used only when no row was updated. Both
    // statements bind SecurityEnabled, Environment and AmountFormat in the same order, which is
    // why ID comes last in the insert column list.
    String[] statements = {" update tblParameter set SecurityEnabled = ?, Environment = ?, AmountFormat = ? where ID = 1",
        " insert into tblParameter (SecurityEnabled, Environment, AmountFormat, ID) values (?, ?, ?, 1)"};
    for (int i = 0; i < statements.length; i++) {
      PreparedStatement statement = db.prepareStatement(statements[i]);
      statement.setInt(1, securityEnabled ? 1 : 0);
      statement.setString(2, environment);
      statement.setString(3, amountFormat);
      int rows = statement.executeUpdate();
      statement.close();
      // After the update hits row 1 the loop stops, so the insert runs only when the row does not
      // exist.
      if (rows > 0) break;
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Loads the menu items the logged on user's type may use; tblMenuAccess holds their menu paths.
   */
  public static void setupMenuItemAccess() {
    // A fresh list means a reload for another user keeps none of the previous user's entries, even
    // if the query then fails.
    menuItemAccess = new Vector<MenuItemAccess>();
    try {
      // Joins on user type, so every user sharing userID's type gets the same menu items.
      PreparedStatement statement = db.prepareStatement(" select m.MenuItem from tblMenuAccess m, tblUser u where m.UserTypeID = u.UserTypeID and u.UserID = ?");
      statement.setString(1, userID);
      ResultSet resultSet = statement.executeQuery();
      while (resultSet.next()) {
        // A stored path is split on the bar character and its last two parts become the parent
        // menu and the item, so File|Reports|Print gives Reports and Print.
        String[] path = resultSet.getString(1).trim().split("\\|");
        menuItemAccess.addElement(new MenuItemAccess(path[path.length - 2], path[path.length - 1]));
      }
      resultSet.close();
      statement.close();
    }
    catch (SQLException ex) {
      // Errors are shown in a dialog rather than thrown, leaving the list with whatever rows were
      // read before the failure.
      JOptionPane.showMessageDialog(frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Loads the key strokes that MenuAccelerators stores in tblMenuAccelerator by menu path.
   */
  public static void setupMenuItemAccelerators() {
    menuItemAccelerators = new Vector<MenuItemAccelerator>();
    try {
      ResultSet resultSet = db_statement.executeQuery(" select MenuItem, KeyStroke from tblMenuAccelerator");
      while (resultSet.next()) {
        String[] path = resultSet.getString(1).trim().split("\\|");
        // KeyStroke.getKeyStroke parses text such as ctrl P into the key stroke kept for that menu
        // item.
        menuItemAccelerators.addElement(new MenuItemAccelerator(path[path.length - 2], path[path.length - 1], KeyStroke.getKeyStroke(resultSet.getString(2).trim())));
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      JOptionPane.showMessageDialog(frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Closes the statements and the connection; an embedded Derby database is shut down.
   */
  public static void CloseDBConnections() {
    try {
      if (db_statement != null) db_statement.close();
      if (db_statement2 != null) db_statement2.close();
      if (db != null) {
        // The rollback discards uncommitted work before the connection is closed.
        db.rollback();
        db.close();
      }
    }
    catch (SQLException ex) {
      System.out.println(ex.getMessage());
    }
    if (database.equals("DERBY")) {
      try {
        // For embedded Derby this ends the named database so its files are released.
        java.sql.DriverManager.getConnection("jdbc:derby:" + db_name + ";shutdown=true");
      }
      catch (SQLException ex) {
        /* Derby reports a completed shutdown as an exception */
      }
    }
    // The references are cleared even when closing failed, so later code sees no connection.
    db_statement = null;
    db_statement2 = null;
    db = null;
  }
}
