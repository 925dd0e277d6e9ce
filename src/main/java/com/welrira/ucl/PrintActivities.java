/*
 * Opens a non-modal dialog where the user picks an academic year and, optionally, a teaching
 * assistant, and previews the activities report for them. The constructor fills both combo boxes
 * from the database through the shared Params.db_statement, then builds, centres and shows the
 * dialog, so creating the object is enough to display it. Each combo box is backed by two parallel
 * vectors of IDs and names whose positions match the combo's item indices, with a blank entry of
 * ID 0 at index 0. Print checks the year, maps the selected names back to IDs and runs the report
 * in preview mode.
 */
package com.welrira.ucl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintActivities {

    private JComboBox academicYear = new JComboBox();
    private JComboBox teachingAssistant = new JComboBox();
    private EscapeDialog dialog;
    private JButton print = new JButton("Print");
    /**
     * Parallel to the academicYear items: position i holds the ID and trimmed name shown at combo
     * index i, starting with the blank entry at 0.
     */
    private Vector<Integer> academicYearIDs = new Vector<Integer>();
    private Vector<String> academicYearNames = new Vector<String>();
    /**
     * The same pairing for the teachingAssistant items.
     */
    private Vector<Integer> teachingAssistantIDs = new Vector<Integer>();
    private Vector<String> teachingAssistantNames = new Vector<String>();

    public PrintActivities() {
        // A database failure is reported but the dialog is still built. A failure in the year
        // query also skips loading teaching assistants, leaving that combo with no items at all.
        try {
            getAcademicYears();
            getTeachingAssistants();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Teaching Assistant Activities", false);

        academicYear.setEditable(false);
        academicYear.setBackground(Color.white);
        academicYear.setFont(academicYear.getFont().deriveFont(Font.PLAIN));

        teachingAssistant.setEditable(false);
        teachingAssistant.setBackground(Color.white);
        teachingAssistant.setFont(teachingAssistant.getFont().deriveFont(Font.PLAIN));

        print.setMnemonic('P');
        // Errors from previewReport, including the missing-year check, are shown over this dialog,
        // which stays open.
        print.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    previewReport();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel academicYearPanel = new JPanel();
        academicYearPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        academicYearPanel.add(academicYear);
        academicYearPanel.add(new JLabel("    "));
        academicYearPanel.add(print);

        JPanel teachingAssistantPanel = new JPanel();
        teachingAssistantPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        teachingAssistantPanel.add(teachingAssistant);

        JPanel labelsPanel = new JPanel();
        // Labels and fields are two separate two-row grids placed side by side, so both must keep
        // the same row order for each label to sit beside its field.
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Academic year: "));
        labelsPanel.add(new JLabel("Teaching assistant: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(academicYearPanel);
        fieldsPanel.add(teachingAssistantPanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // Only the centring uses the clamped values; the dialog itself is not resized. Example: a
        // 1920 by 1080 screen and a 300 by 100 dialog give a location of (810, 490); a dialog
        // taller than the screen is centred as if it were half the screen high.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // Because the dialog is non-modal, the constructor returns while it is still on screen.
        dialog.setVisible(true);
    }

    private void getAcademicYears() throws Exception {
        // The combo and both vectors are cleared together and refilled in the same order, which
        // keeps their indices aligned; the blank item at index 0 means no year chosen and maps to
        // ID 0.
        academicYear.removeAllItems();
        academicYearIDs.removeAllElements();
        academicYearNames.removeAllElements();
        academicYear.addItem("");
        academicYearIDs.addElement(new Integer(0));
        academicYearNames.addElement("");
        String query = " select ID,"
                + "\t Description"
                + " from"
                + "\t tblAcademicYear"
                + " order by Description";

        try {
            // The result set is read to the end before any other query runs on this shared
            // Statement, since JDBC keeps only one open result set per statement.
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                int ID = resultSet.getInt(1);
                String description = resultSet.getString(2);

                if (description != null) {
                    description = description.trim();
                }

                academicYear.addItem(description);
                academicYearIDs.addElement(new Integer(ID));
                academicYearNames.addElement(description);
            }

            resultSet.close();
        } catch (SQLException ex) {
            // The SQL error is rewrapped as text of the form: message [SQLState] Database error
            // code:vendor code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The combo is at least 100 pixels wide, wider if its longest entry needs it, and always
        // 20 pixels high.
        int width = (int) academicYear.getPreferredSize().getWidth();

        if (width < 100) {
            width = 100;
        }

        academicYear.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Linear search by name: the first match wins, so two rows with the same description both
     * resolve to the earlier row's ID. A name not in the list, or the blank entry, yields 0;
     * Objects.equals also lets a null name match a null description.
     */
    private int getAcademicYearID(String academicYearName) {
        int academicYearID = 0;

        for (int i = 0; i < academicYearNames.size(); i++) {
            if (java.util.Objects.equals(academicYearName, academicYearNames.elementAt(i))) {
                academicYearID = academicYearIDs.elementAt(i).intValue();
                break;
            }
        }

        return academicYearID;
    }

    /**
     * Loads tblTeachingAssistant in the same shape as the year list: the blank ID-0 entry first,
     * then rows ordered by name with names trimmed.
     */
    private void getTeachingAssistants() throws Exception {
        teachingAssistant.removeAllItems();
        teachingAssistantIDs.removeAllElements();
        teachingAssistantNames.removeAllElements();
        teachingAssistant.addItem("");
        teachingAssistantIDs.addElement(new Integer(0));
        teachingAssistantNames.addElement("");
        String query = " select ID,"
                + "\t Name"
                + " from"
                + "\t tblTeachingAssistant"
                + " order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                int ID = resultSet.getInt(1);
                String description = resultSet.getString(2);

                if (description != null) {
                    description = description.trim();
                }

                teachingAssistant.addItem(description);
                teachingAssistantIDs.addElement(new Integer(ID));
                teachingAssistantNames.addElement(description);
            }

            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        int width = (int) teachingAssistant.getPreferredSize().getWidth();

        if (width < 100) {
            width = 100;
        }

        teachingAssistant.setPreferredSize(new Dimension(width, 20));
    }

    private int getTeachingAssistantID(String teachingAssistantName) {
        int teachingAssistantID = 0;

        for (int i = 0; i < teachingAssistantNames.size(); i++) {
            if (java.util.Objects.equals(teachingAssistantName, teachingAssistantNames.elementAt(i))) {
                teachingAssistantID = teachingAssistantIDs.elementAt(i).intValue();
                break;
            }
        }

        return teachingAssistantID;
    }

    private void previewReport() throws Exception {
        // Index 0 is the blank entry, so a year is required; focus moves to the year combo before
        // the error message is shown.
        if (academicYear.getSelectedIndex() == 0) {
            academicYear.requestFocus();
            throw new Exception("Select an academic year");
        }

        // The teaching assistant is optional: leaving it blank passes ID 0. The year's display
        // text is passed along with its ID.
        Params.crystalReport.runActivitiesReport(getAcademicYearID((String) academicYear.getSelectedItem()),
                (String) academicYear.getSelectedItem(), 
                getTeachingAssistantID((String) teachingAssistant.getSelectedItem()),
                CrystalReport.PREVIEW_REPORT, "");
    }
}
