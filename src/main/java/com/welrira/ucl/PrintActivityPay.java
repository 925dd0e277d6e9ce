/*
 * Opens a non-modal dialog for choosing an academic year and, optionally, an activity, then
 * previews the activity pay report for that year's date range. The constructor loads both combo
 * boxes through the shared Params.db_statement and then builds, centres and shows the dialog. Each
 * combo is paired with ID and name vectors kept index-aligned with its items, with a blank entry
 * of ID 0 first. On Print, previewReport checks that a year is chosen, reads that year's start and
 * end dates from tblAcademicYear, and passes them with the year and activity IDs to the report in
 * preview mode.
 */
package com.welrira.ucl;

import com.welrira.textfields.LightDateField;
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

public class PrintActivityPay {

    private JComboBox academicYear = new JComboBox();
    private JComboBox activity = new JComboBox();
    private EscapeDialog dialog;
    private JButton print = new JButton("Print");
    /**
     * Index i of these two vectors describes academicYear item i; entry 0 is the blank choice with
     * ID 0.
     */
    private Vector<Integer> academicYearIDs = new Vector<Integer>();
    private Vector<String> academicYearNames = new Vector<String>();
    /**
     * The same pairing for the activity combo, filled from tblActivity.
     */
    private Vector<Integer> activityIDs = new Vector<Integer>();
    private Vector<String> activityNames = new Vector<String>();

    public PrintActivityPay() {
        // Loading errors are shown but the dialog is still created; if the year query fails, the
        // activity list is never loaded and its combo stays empty.
        try {
            getAcademicYears();
            getActivities();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Activity Pay", false);

        academicYear.setEditable(false);
        academicYear.setBackground(Color.white);
        academicYear.setFont(academicYear.getFont().deriveFont(Font.PLAIN));

        activity.setEditable(false);
        activity.setBackground(Color.white);
        activity.setFont(activity.getFont().deriveFont(Font.PLAIN));

        print.setMnemonic('P');
        // Validation and database errors from previewReport are shown over this dialog rather than
        // the main frame, leaving it open for another try.
        print.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    previewReport();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // The Print button shares the academic year row, separated from the combo by a spacer
        // label.
        JPanel academicYearPanel = new JPanel();
        academicYearPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        academicYearPanel.add(academicYear);
        academicYearPanel.add(new JLabel("    "));
        academicYearPanel.add(print);

        JPanel activityPanel = new JPanel();
        activityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        activityPanel.add(activity);

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Academic year: "));
        labelsPanel.add(new JLabel("Activity: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(academicYearPanel);
        fieldsPanel.add(activityPanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.pack();

        // The clamped size is used only to compute the centred position. With a 1280 by 800 screen
        // and a 320 by 90 dialog the location is (480, 355).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }

    private void getAcademicYears() throws Exception {
        // Clearing and refilling the combo and both vectors together keeps item i, ID i and name i
        // in step.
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
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                int ID = resultSet.getInt(1);
                String description = resultSet.getString(2);

                // Descriptions are trimmed before use, so the name stored for lookup matches the
                // text the combo shows.
                if (description != null) {
                    description = description.trim();
                }

                academicYear.addItem(description);
                academicYearIDs.addElement(new Integer(ID));
                academicYearNames.addElement(description);
            }

            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The combo gets a minimum width of 100 pixels and a fixed height of 20.
        int width = (int) academicYear.getPreferredSize().getWidth();

        if (width < 100) {
            width = 100;
        }

        academicYear.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Returns the ID of the first entry whose name equals the argument, or 0 when none does or the
     * blank entry is chosen.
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
     * Fills the activity combo from tblActivity ordered by description, with the same blank ID-0
     * first entry, trimming and size rule as the year list.
     */
    private void getActivities() throws Exception {
        activity.removeAllItems();
        activityIDs.removeAllElements();
        activityNames.removeAllElements();
        activity.addItem("");
        activityIDs.addElement(new Integer(0));
        activityNames.addElement("");
        String query = " select ID,"
                + "\t Description"
                + " from"
                + "\t tblActivity"
                + " order by Description";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                int ID = resultSet.getInt(1);
                String description = resultSet.getString(2);

                if (description != null) {
                    description = description.trim();
                }

                activity.addItem(description);
                activityIDs.addElement(new Integer(ID));
                activityNames.addElement(description);
            }

            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        int width = (int) activity.getPreferredSize().getWidth();

        if (width < 100) {
            width = 100;
        }

        activity.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Same name-to-ID rule as getAcademicYearID: first match, otherwise 0, so a blank activity
     * passes 0 to the report.
     */
    private int getActivityID(String activityName) {
        int activityID = 0;

        for (int i = 0; i < activityNames.size(); i++) {
            if (java.util.Objects.equals(activityName, activityNames.elementAt(i))) {
                activityID = activityIDs.elementAt(i).intValue();
                break;
            }
        }

        return activityID;
    }

    private void previewReport() throws Exception {
        // A year is required because it supplies the report's date range; the blank index 0 is
        // rejected before any query runs.
        if (academicYear.getSelectedIndex() == 0) {
            academicYear.requestFocus();
            throw new Exception("Select an academic year");
        }

        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();

        // Both date fields get the application's display format, delimiter and database format
        // before any date is set on them.
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // The report period is the selected academic year's start and end dates
        String query = " select StartDate,"
                + "        EndDate"
                + " from"
                + "   tblAcademicYear"
                + " where"
                + "  ID = " + getAcademicYearID((String) academicYear.getSelectedItem());

        // The ID in the query is an int from getAcademicYearID. Each row read overwrites both date
        // fields, so the last row returned supplies the dates.
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                fromDate.setDate(resultSet.getDate(1));
                toDate.setDate(resultSet.getDate(2));
            }

            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The year ID, start and end dates, the year's display text and the activity ID are passed
        // in that order, followed by the preview mode flag.
        Params.crystalReport.runActivityPayReport(getAcademicYearID((String) academicYear.getSelectedItem()),
                fromDate.getDate().getTime(),
                toDate.getDate().getTime(),
                (String) academicYear.getSelectedItem(),
                getActivityID((String) activity.getSelectedItem()),
                CrystalReport.PREVIEW_REPORT, "");
    }
}
