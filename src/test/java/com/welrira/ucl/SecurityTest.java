/*
 * Shares one program, started once for the class, across five name-ordered jobs whose state lives
 * in the database and in Params: navigation for menus and actions, userLogon for the logon and
 * password dialogs, securityEnabled and frame. The helpers open a screen by menu path and take its
 * first table, and they add rows through Navigation's Add. They also open the logon window through
 * TestSupport.later and submit it. A fourth helper rebuilds the main window after a logon, so its
 * menus follow the new user's access.
 */
package com.welrira.ucl;

import static com.welrira.ucl.TestSupport.*;
import static org.junit.Assert.*;

import com.welrira.utils.EscapeDialog;

import java.awt.Container;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Setup > Security's jobs in order, each on the state the one before left: users and user types,
 * Enable security, logon, Change password, and logout at exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityTest {

  @BeforeClass
  public static void start() throws Exception {
    startProgram();
  }

  /** Opens the screen from the menu and gives its table. */
  static JTable open(String... path) throws Exception {
    click(path);
    // The table is looked for in the screen that Navigation reports as current, so the click must
    // have made the wanted screen current.
    return find((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), JTable.class);
  }

  /** Adds a row through Navigation's Add and fills it. */
  static void addRow(JTable table, Object... values) throws Exception {
    onEdt(() -> Params.navigation.actionAdd());
    settle();
    onEdt(() -> {
      // Add leaves the new row editing. Cancelling first keeps the editor from later writing its
      // own value over the cell, and getCellEditor() would be null if Add had started no edit. The
      // values fill columns 0 onward of the selected row, which is the new one.
      table.getCellEditor().cancelCellEditing();
      for (int column = 0; column < values.length; column++) table.setValueAt(values[column], table.getSelectedRow(), column);
    });
  }

  /** Opens the logon window as a start with security on does. */
  static EscapeDialog startLogon() throws Exception {
    later(() -> Params.userLogon.logon());
    return window(EscapeDialog.class);
  }

  /** Fills the logon window and presses Ok, without waiting for a refusal to be answered. */
  static void submit(EscapeDialog dialog, String userID, String password) {
    later(() -> {
      Params.userLogon.userID.setText(userID);
      Params.userLogon.password.setText(password);
      dialog.getRootPane().getDefaultButton().doClick();
    });
  }

  /** Builds the main window again once the logon is done, as the start does. */
  static void newFrame() throws Exception {
    settle();
    onEdt(() -> {
      // The old frame is disposed and a new one built, as the start does after a logon.
      Params.frame.dispose();
      UCL.createFrame();
    });
  }

  @Test
  public void job1SetUpUsersAndEnableSecurity() throws Exception {
    // With no users set up, turning security on is refused with this message, and the check-box
    // item stays off.
    Future<String> refused = answerDialog(JOptionPane.OK_OPTION);
    later(() -> menuItem("Setup", "Security", "Enable security").doClick());
    assertEquals("No users have been setup", message(refused));
    settle();
    assertFalse(Params.navigation.securityEnabledMenuOption.getState());

    JTable table = open("Setup", "Security", "User types");
    // The types are saved before the users, whose type column names them.
    addRow(table, "Admin");
    addRow(table, "Clerk");
    onEdt(() -> Params.navigation.actionSave());

    JTable users = open("Setup", "Security", "System users");
    addRow(users, "A", "User A", "Admin", "apw");
    // User B gets an empty type, so the save is refused. B's row, row 1, is then set to Clerk in
    // column 2 and saved again.
    addRow(users, "B", "User B", "", "bpw");
    Future<String> noType = answerDialog(JOptionPane.OK_OPTION);
    later(() -> Params.navigation.actionSave());
    assertEquals("Select a user type", message(noType));
    settle();
    onEdt(() -> users.setValueAt("Clerk", 1, 2));
    onEdt(() -> Params.navigation.actionSave());

    table = open("Setup", "Security", "Menu access");
    // Admin gets a row for every configurable menu item, taking each entry's first element, which
    // has the same form as 'Setup|Activities'. Clerk gets that one item only.
    for (Vector menuItem : Params.navigation.configurableAccessMenuItems) addRow(table, "Admin", menuItem.elementAt(0));
    addRow(table, "Clerk", "Setup|Activities");
    onEdt(() -> Params.navigation.actionSave());

    onEdt(() -> menuItem("Setup", "Security", "Enable security").doClick());
    // Clearing the flag before the reload shows that the setting was read back from storage, not
    // kept in memory.
    Params.securityEnabled = false;
    Params.loadSecurityEnabled();
    assertTrue(Params.securityEnabled);
  }

  @Test
  public void job2DeletingAHeldUserTypeIsRefused() throws Exception {
    JTable table = open("Setup", "Security", "User types");
    // Row 1 is Clerk, which user B holds, so after the Yes to the confirmation the delete is
    // refused.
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
    // A valid user with another user's password and an unknown user with an empty password are
    // both rejected.
    assertFalse(Params.userLogon.checkPassword("B", "apw"));
    assertFalse(Params.userLogon.checkPassword("C", ""));
    EscapeDialog dialog = startLogon();
    Future<String> refused = answerDialog(JOptionPane.OK_OPTION);
    submit(dialog, "B", "wrong");
    assertEquals("Invalid user ID or password", message(refused));
    settle();
    // After a refused logon the window stays open for another try.
    assertTrue(dialog.isShowing());
    submit(dialog, "B", "bpw");
    newFrame();
    assertEquals("B", Params.navigation.userId.getText().trim());
    assertEquals("Clerk", Params.navigation.userType.getText().trim());
    // Clerk's only menu access row is Setup|Activities, so that item stays enabled while Modules
    // and the Security screens are disabled. Menu shortcuts stays enabled although Clerk has no
    // row for it.
    assertTrue(menuItem("Setup", "Activities").isEnabled());
    assertFalse(menuItem("Setup", "Modules").isEnabled());
    assertFalse(menuItem("Setup", "Security", "User types").isEnabled());
    assertTrue(menuItem("Edit", "Menu shortcuts").isEnabled());
  }

  @Test
  public void job4ChangePassword() throws Exception {
    later(() -> menuItem("Edit", "Change password").doClick());
    EscapeDialog dialog = window(EscapeDialog.class);
    onEdt(() -> {
      // All three fields and the default button are set in one event-thread step, and the stored
      // password is then checked directly.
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
    // B, the current user, is logged out before A logs on, so Logged on users then lists A alone.
    Params.userLogon.logoutUser(Params.userID);
    submit(startLogon(), "A", "apw");
    newFrame();
    JTable table = open("Setup", "Security", "Logged on users");
    assertEquals(1, table.getRowCount());
    assertEquals("A", table.getValueAt(0, 0));
    // A second click on Enable security turns it off, and the reload shows that the stored setting
    // is off too.
    onEdt(() -> menuItem("Setup", "Security", "Enable security").doClick());
    Params.loadSecurityEnabled();
    assertFalse(Params.securityEnabled);
  }
}
