/*
 * Logs users on, records them in tblLoggedOnUser and changes passwords, comparing and storing
 * SHA-256 hex hashes of the typed text. All database work goes through Params.db, so openDatabase
 * must have run first, and every change is committed explicitly. logon and changePassword build
 * their modal dialogs with createDialog and attach their own Ok listener to its default button.
 * Because each dialog is modal, the code after setVisible runs only once the dialog is closed. The
 * password fields are instance fields reused by every dialog, and loggedOn carries the outcome of
 * the Ok listener back to logon.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Logs users on and off while security is enabled, and changes their passwords. Passwords are
 * stored in tblUser as the hex SHA-256 hash of the text typed.
 */
public class UserLogon {
  TextField userID = new TextField(15);
  JPasswordField password = new JPasswordField(15);
  JPasswordField oldPassword = new JPasswordField(15);
  JPasswordField newPassword = new JPasswordField(15);
  JPasswordField confirmPassword = new JPasswordField(15);
  /**
   * Set only by the Ok listener in logon and read once the modal dialog has closed.
   */
  private boolean loggedOn = false;

  /*--------------------------------------------------------------------------------*/
  /**
   * Asks for a user ID and password until a pair matches tblUser; Cancel or Escape ends the
   * program.
   */
  public void logon() {
    // A null owner centres the logon dialog on the screen, as no main window exists yet.
    final EscapeDialog dialog = createDialog(null, Params.licensedApplicationTitle + " - Logon", new String[] {"User ID: ", "Password: "}, new JTextField[] {userID, password});
    dialog.getRootPane().getDefaultButton().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // The user ID is trimmed but the password is not, so spaces typed in a password count.
          if (checkPassword(userID.getText().trim(), new String(password.getPassword()))) {
            logonUser(userID.getText().trim());
            loggedOn = true;
            dialog.dispose();
          } else {
            JOptionPane.showMessageDialog(dialog, "Invalid user ID or password", "Error", JOptionPane.ERROR_MESSAGE);
            // Only the password is cleared; the user ID stays for the next try.
            password.setText("");
            password.requestFocus();
          }
        } catch (Exception ex) {
          // A database error leaves the dialog open so the user can try again.
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // Blocks until the dialog is disposed by a valid logon, Cancel or Escape.
    dialog.setVisible(true);
    // Cancel and Escape both leave loggedOn false, so the connections are closed and the program
    // exits with status 0.
    if (!loggedOn) {
      Params.CloseDBConnections();
      System.exit(0);
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Asks for the old password and the new one twice, and stores the new one.
   */
  public void changePassword(final String userID) {
    // The fields are shared across calls, so text from an earlier change would otherwise still be
    // there.
    oldPassword.setText("");
    newPassword.setText("");
    confirmPassword.setText("");
    final EscapeDialog dialog = createDialog(Params.frame, "Change Password", new String[] {"Old password: ", "New password: ", "Confirm new password: "}, new JTextField[] {oldPassword, newPassword, confirmPassword});
    dialog.getRootPane().getDefaultButton().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // A wrong old password or a mismatch throws and the dialog stays open for another try;
          // success disposes it.
          updatePassword(userID, new String(oldPassword.getPassword()), new String(newPassword.getPassword()), new String(confirmPassword.getPassword()));
          dialog.dispose();
          Params.navigation.setStatus("Password changed");
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    dialog.setVisible(true);
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Removes the user's logged on record.
   */
  public void logoutUser(String userID) throws Exception {
    try {
      // Deletes every record for the user ID; a user with no record is not an error.
      PreparedStatement statement = Params.db.prepareStatement(" delete from tblLoggedOnUser where UserID = ?");
      statement.setString(1, userID);
      statement.executeUpdate();
      statement.close();
      Params.db.commit();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * True when tblUser holds the user ID with the hash of the password.
   */
  boolean checkPassword(String userID, String password) throws Exception {
    // An unknown user ID returns no row and stays false, the same as a wrong password.
    boolean valid = false;
    try {
      PreparedStatement statement = Params.db.prepareStatement(" select Password from tblUser where UserID = ?");
      statement.setString(1, userID);
      ResultSet resultSet = statement.executeQuery();
      if (resultSet.next()) {
        // The comparison is exact, so a stored value counts only if it is the 64-character
        // lower-case hex form hashPassword produces.
        valid = hashPassword(password).equals(resultSet.getString(1));
      }
      resultSet.close();
      statement.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    return valid;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Makes the user the logged on user, with the user's type, and records the logon time.
   */
  void logonUser(String userID) throws Exception {
    try {
      PreparedStatement statement = Params.db.prepareStatement(" select t.Name from tblUser u left join tblUserType t on t.ID = u.UserTypeID where u.UserID = ?");
      statement.setString(1, userID);
      ResultSet resultSet = statement.executeQuery();
      // Reset first, so a user without a type, or whose type has been deleted, gets "" rather than
      // the previous user's type.
      Params.userType = "";
      if (resultSet.next() && resultSet.getString(1) != null) {
        Params.userType = resultSet.getString(1).trim();
      }
      resultSet.close();
      statement.close();
      Params.userID = userID;
      // A record left by a program that ended without logging out is replaced.
      logoutUser(userID);
      statement = Params.db.prepareStatement(" insert into tblLoggedOnUser (UserID, LogonTime) values (?, ?)");
      statement.setString(1, userID);
      // The logon time comes from this machine's clock, not the database server's.
      statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      statement.executeUpdate();
      statement.close();
      Params.db.commit();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /*--------------------------------------------------------------------------------*/
  void updatePassword(String userID, String oldPassword, String newPassword, String confirmPassword) throws Exception {
    // The old password is checked first, so a wrong one reports "Invalid password" even when the
    // new ones also differ.
    if (!checkPassword(userID, oldPassword)) {
      throw new Exception("Invalid password");
    }
    // The strings must match exactly; two empty entries pass and store the hash of "".
    if (!newPassword.equals(confirmPassword)) {
      throw new Exception("The new passwords do not match");
    }
    try {
      PreparedStatement statement = Params.db.prepareStatement(" update tblUser set Password = ? where UserID = ?");
      statement.setString(1, hashPassword(newPassword));
      statement.setString(2, userID);
      statement.executeUpdate();
      statement.close();
      Params.db.commit();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The hex SHA-256 hash of the password, as tblUser stores it.
   */
  static String hashPassword(String password) {
    try {
      // SHA-256 gives 32 bytes, so the result is always 64 hex characters.
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
      StringBuilder hash = new StringBuilder();
      for (int i = 0; i < digest.length; i++) {
        // "%02x" pads to two digits and prints a negative byte unsigned: 0x0a gives "0a" and -1
        // gives "ff".
        hash.append(String.format("%02x", digest[i]));
      }
      return hash.toString();
    } catch (Exception ex) {
      // Every Java platform supports SHA-256 and UTF-8, so the checked exceptions are rethrown
      // unchecked.
      throw new RuntimeException(ex);
    }
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * A modal dialog of labelled fields with Ok, the default button, and Cancel, centred on the
   * screen.
   */
  private EscapeDialog createDialog(Frame owner, String title, String[] labels, JTextField[] fields) {
    final EscapeDialog dialog = new EscapeDialog(owner, title, true);
    // One column with as many rows as there are entries; the labels get a vertical gap of 7 and
    // the fields a gap of 3.
    JPanel labelsPanel = new JPanel(new GridLayout(0, 1, 0, 7));
    JPanel fieldsPanel = new JPanel(new GridLayout(0, 1, 0, 3));
    // Labels and fields are paired by index, so labels must have at least as many entries as
    // fields.
    for (int i = 0; i < fields.length; i++) {
      labelsPanel.add(new JLabel(labels[i]));
      fieldsPanel.add(fields[i]);
    }
    JPanel detailPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailPanel.add(labelsPanel);
    detailPanel.add(fieldsPanel);
    detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    JButton okay = new JButton("Ok");
    JButton cancel = new JButton("Cancel");
    // Cancel only disposes the dialog; each caller learns the outcome from its own state.
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dialog.dispose();
      }
    });
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);
    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // Pressing Enter in a field presses Ok; callers fetch this button through getDefaultButton to
    // attach their listener.
    dialog.getRootPane().setDefaultButton(okay);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    return dialog;
  }
}
