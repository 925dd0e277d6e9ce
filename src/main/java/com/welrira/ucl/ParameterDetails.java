/*
 * A panel for editing two system parameters, the environment name and the amount format, which
 * live in Params and in tblParameter row 1. init copies the current Params values into the fields
 * and into the saved copies, and modified compares the trimmed field text against those copies.
 * save checks the format, writes both values to Params, has Params store them, updates the status
 * bar text and then calls init so the saved copies match what was stored.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;

import java.awt.FlowLayout;
import java.sql.SQLException;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The system parameters kept in tblParameter row 1 besides the security tick: the environment
 * name shown in the status bar and the amount format of the amount fields.
 */
class ParameterDetails extends JPanel {
  private TextField environment = new TextField(20);
  private TextField amountFormat = new TextField(20);
  private String savedEnvironment = "";
  private String savedAmountFormat = "";

  ParameterDetails() {
    environment.setToolTipText("Environment name shown in the status bar");
    amountFormat.setToolTipText("Amount format, e.g. #,##0.00");
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    JLabel environmentLabel = new JLabel("Environment:");
    environmentLabel.setForeground(Params.labelColour);
    row0Panel.add(environmentLabel);
    row0Panel.add(environment);
    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    JLabel amountFormatLabel = new JLabel("Amount format:");
    amountFormatLabel.setForeground(Params.labelColour);
    // Gives the environment label the preferred size of the amount format label so the two text
    // fields start at the same horizontal position.
    environmentLabel.setPreferredSize(amountFormatLabel.getPreferredSize());
    row1Panel.add(amountFormatLabel);
    row1Panel.add(amountFormat);
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(row0Panel);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(row1Panel);
    add(workBox);
  }

  public void init() {
    savedEnvironment = Params.environment;
    savedAmountFormat = Params.amountFormat;
    environment.setText(savedEnvironment);
    amountFormat.setText(savedAmountFormat);
    environment.requestFocus();
  }

  public void clear() {
    // Emptying the saved copies means modified reports a change only once a field holds non-blank
    // text.
    savedEnvironment = "";
    savedAmountFormat = "";
    environment.setText("");
    amountFormat.setText("");
  }

  /**
   * Stores the values and hands them to Params at once; the status bar shows the new environment.
   */
  public void save() throws Exception {
    if (amountFormat.getText().trim().equals("")) {
      throw(new Exception("Enter a valid amount format"));
    }
    try {
      // The DecimalFormat is built only to check the pattern: a malformed pattern raises
      // IllegalArgumentException, while a pattern such as #,##0.00 passes.
      new DecimalFormat(amountFormat.getText().trim());
    } catch (IllegalArgumentException e) {
      throw(new Exception("Enter a valid amount format"));
    }
    // Params is set before saveParameters because that method binds the current Params values into
    // its statements.
    Params.environment = environment.getText().trim();
    Params.amountFormat = amountFormat.getText().trim();
    try {
      Params.saveParameters();
    } catch (SQLException ex) {
      throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
    }
    Params.navigation.environment.setText(" " + Params.environment);
    // Re-reading Params resets the saved copies, so modified returns false straight after a
    // successful save.
    init();
  }

  public boolean modified() {
    // Both sides are trimmed, so adding or removing spaces around a value does not count as a
    // change.
    return !environment.getText().trim().equals(savedEnvironment) || !amountFormat.getText().trim().equals(savedAmountFormat);
  }
}
