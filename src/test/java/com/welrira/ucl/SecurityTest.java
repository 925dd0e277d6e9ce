package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static org.junit.Assert.*;

import com.welrira.utils.EscapeDialog;

import java.awt.Component;
import java.util.concurrent.Future;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 10's jobs in order, each on the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityTest {

  @BeforeClass
  public static void start() throws Exception {
    startProgram();
  }

  /** The menu item at the path of menu texts, from the menu bar. */
  static JMenuItem item(String... path) {
    Component[] items = Params.frame.getJMenuBar().getComponents();
    JMenuItem found = null;
    for (String name : path) {
      found = null;
      for (Component component : items) {
        if (component instanceof JMenuItem && name.equals(((JMenuItem) component).getText())) found = (JMenuItem) component;
      }
      if (found instanceof JMenu) items = ((JMenu) found).getMenuComponents();
    }
    return found;
  }

  /** Opens the screen from the menu and gives its table. */
  static JTable open(String... path) throws Exception {
    onEdt(() -> item(path).doClick());
    return find((JPanel) Params.navigation.getCurrentApplicationScreen().getScreenObject(), JTable.class);
  }

  /** Adds a row through Navigation's Add and fills it. */
  static void addRow(JTable table, Object... values) throws Exception {
    onEdt(() -> Params.navigation.actionAdd());
    settle();
    onEdt(() -> {
      table.getCellEditor().cancelCellEditing();
      for (int column = 0; column < values.length; column++) table.setValueAt(values[column], table.getSelectedRow(), column);
    });
  }

  /** Logs the user on through the logon window and builds the main window again, as a new start. */
  static void logon(String userID, String password) throws Exception {
    later(() -> Params.userLogon.logon());
    EscapeDialog dialog = window(EscapeDialog.class);
    onEdt(() -> {
      Params.userLogon.userID.setText(userID);
      Params.userLogon.password.setText(password);
      dialog.getRootPane().getDefaultButton().doClick();
      Params.frame.dispose();
      UCL.createFrame();
    });
  }

  @Test
  public void job1SetUpUsersAndEnableSecurity() throws Exception {
    Future<String> refused = answerDialog(JOptionPane.OK_OPTION);
    later(() -> item("Setup", "Security", "Enable security").doClick());
    assertEquals("No users have been setup", message(refused));
    settle();
    assertFalse(Params.navigation.securityEnabledMenuOption.getState());

    JTable table = open("Setup", "Security", "User types");
    addRow(table, "Admin");
    addRow(table, "Clerk");
    onEdt(() -> Params.navigation.actionSave());

    table = open("Setup", "Security", "System users");
    addRow(table, "A", "User A", "Admin", "apw");
    addRow(table, "B", "User B", "", "bpw");
    Future<String> noType = answerDialog(JOptionPane.OK_OPTION);
    later(() -> Params.navigation.actionSave());
    assertEquals("Select a user type", message(noType));
    settle();
    onEdt(() -> table.setValueAt("Clerk", 1, 2));
    onEdt(() -> Params.navigation.actionSave());

    table = open("Setup", "Security", "Menu access");
    for (Object menuItem : Params.navigation.configurableAccessMenuItems) addRow(table, "Admin", ((java.util.Vector) menuItem).elementAt(0));
    addRow(table, "Clerk", "Setup|Activities");
    onEdt(() -> Params.navigation.actionSave());

    onEdt(() -> item("Setup", "Security", "Enable security").doClick());
    Params.securityEnabled = false;
    Params.loadSecurityEnabled();
    assertTrue(Params.securityEnabled);
  }

  @Test
  public void job2DeletingAHeldUserTypeIsRefused() throws Exception {
    JTable table = open("Setup", "Security", "User types");
    onEdt(() -> table.setRowSelectionInterval(1, 1));
    Future<String> confirm = answerDialog(JOptionPane.YES_OPTION);
    later(() -> Params.navigation.actionDelete());
    message(confirm);
    settle();
    Future<String> refused = answerDialog(JOptionPane.OK_OPTION);
    assertEquals("User type 'Clerk' has been assigned to one or more user record(s)", message(refused));
  }

  @Test
  public void job3LogonAsB() throws Exception {
    assertFalse(Params.userLogon.checkPassword("B", "apw"));
    assertFalse(Params.userLogon.checkPassword("C", ""));
    later(() -> Params.userLogon.logon());
    EscapeDialog dialog = window(EscapeDialog.class);
    onEdt(() -> {
      Params.userLogon.userID.setText("B");
      Params.userLogon.password.setText("wrong");
    });
    Future<String> refused = answerDialog(JOptionPane.OK_OPTION);
    later(() -> dialog.getRootPane().getDefaultButton().doClick());
    assertEquals("Invalid user ID or password", message(refused));
    settle();
    assertTrue(dialog.isShowing());
    onEdt(() -> dialog.dispose());
    logon("B", "bpw");
    assertEquals("B", Params.navigation.userId.getText().trim());
    assertEquals("Clerk", Params.navigation.userType.getText().trim());
    assertTrue(item("Setup", "Activities").isEnabled());
    assertFalse(item("Setup", "Modules").isEnabled());
    assertFalse(item("Setup", "Security", "User types").isEnabled());
    assertTrue(item("Edit", "Menu shortcuts").isEnabled());
  }

  @Test
  public void job4ChangePassword() throws Exception {
    later(() -> item("Edit", "Change password").doClick());
    EscapeDialog dialog = window(EscapeDialog.class);
    onEdt(() -> {
      Params.userLogon.oldPassword.setText("bpw");
      Params.userLogon.newPassword.setText("new");
      Params.userLogon.confirmPassword.setText("new");
      dialog.getRootPane().getDefaultButton().doClick();
    });
    assertFalse(Params.userLogon.checkPassword("B", "bpw"));
    assertTrue(Params.userLogon.checkPassword("B", "new"));
  }

  @Test
  public void job5ExitLogsOutAndSecurityOff() throws Exception {
    Params.userLogon.logoutUser(Params.userID);
    logon("A", "apw");
    JTable table = open("Setup", "Security", "Logged on users");
    assertEquals(1, table.getRowCount());
    assertEquals("A", table.getValueAt(0, 0));
    onEdt(() -> item("Setup", "Security", "Enable security").doClick());
    Params.loadSecurityEnabled();
    assertFalse(Params.securityEnabled);
  }
}
