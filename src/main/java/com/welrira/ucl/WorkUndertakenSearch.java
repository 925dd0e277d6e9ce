package com.welrira.ucl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * This class provides the form to enter the details for searching for a teaching assistant's work.
 */
class WorkUndertakenSearch extends JPanel {

    /**
     * Index 0 is a blank "no choice" entry, so the YES and NO constants are positions in this
     * array.
     */
    public static final String[] booleanValues = {"", "Yes", "No"};
    public static final int booleanValue_YES = 1;
    public static final int booleanValue_NO = 2;
    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL = "No";
    public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
    public static final int matchingValue_STARTS_WITH = 0;
    public static final int matchingValue_CONTAINS = 1;
    public static final int matchingValue_ENDS_WITH = 2;
    private Object parent;
    private JFrame parentFrame;
    private TextField teachingAssistantName = new TextField(30);
    private TextField workDate = new TextField(20);
    private JComboBox module = new JComboBox();
    private JComboBox activity = new JComboBox();
    private Vector<Integer> moduleIDs = new Vector<Integer>();
    private Vector<String> moduleNames = new Vector<String>();
    private Vector<Integer> activityIDs = new Vector<Integer>();
    private Vector<String> activityNames = new Vector<String>();

    /**
     * setupPanel only lays out the fields. The combo boxes stay empty until init() loads them.
     */
    WorkUndertakenSearch(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        setupPanel();
    }

    private void setupPanel() {
        teachingAssistantName.setFont(teachingAssistantName.getFont().deriveFont(Font.PLAIN, 20f));
        teachingAssistantName.setForeground(Params.titleColour);

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Teaching assistant:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(teachingAssistantName);

        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JTabbedPane pane = new JTabbedPane();
        pane.add("Details", detailsPanel());

        setLayout(new BorderLayout(0, 10));
        add(titlePanel, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private JPanel detailsPanel() {

        module.setEditable(false);
        module.setBackground(Color.white);
        // The combo boxes are filled from the database by init(), not here.
        module.setFont(module.getFont().deriveFont(Font.PLAIN));

        activity.setEditable(false);
        activity.setBackground(Color.white);
        activity.setFont(activity.getFont().deriveFont(Font.PLAIN));

        JPanel workDatePanel = new JPanel();
        workDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        workDatePanel.add(workDate);

        JPanel modulePanel = new JPanel();
        modulePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        modulePanel.add(module);

        JPanel activityPanel = new JPanel();
        activityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        activityPanel.add(activity);

        JPanel labelsPanel = new JPanel();
        // Both grids have three rows in the same order, so each label sits beside its field.
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        labelsPanel.add(new JLabel("Date: "));
        labelsPanel.add(new JLabel("Module: "));
        labelsPanel.add(new JLabel("Activity: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        fieldsPanel.add(workDatePanel);
        fieldsPanel.add(modulePanel);
        fieldsPanel.add(activityPanel);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return detailsPanel;
    }

    /**
     * Fills the combo box and the two vectors together. Index n refers to the same module in all
     * three, and index 0 is the blank entry with ID 0. The blank entry is added before the query,
     * so index 0 exists even if the query fails.
     */
    private void getModules() throws Exception {

        module.removeAllItems();
        moduleIDs.removeAllElements();
        moduleNames.removeAllElements();

        // Add a default module entry
        module.addItem("");
        // Add the moduleID to the vector so that the indexes of all 3 are kept in sync
        moduleIDs.addElement(new Integer(0));
        // Add the moduleName to the vector so that the indexes of all 3 are kept in sync
        moduleNames.addElement("");

        // Now read the modules from the database

        String query = " select ID,	Code,        Name from	tblModule order by Code, Name";

        // The result set is closed however the loop ends.
        try (ResultSet resultSet = Params.db_statement.executeQuery(query)) {

            // Now add the modules to the combobox as we read through them.
            while (resultSet.next()) {

                // read the moduleID
                int moduleID = resultSet.getInt(1);
                // read the module code
                String code = resultSet.getString(2);
                // read the module name
                String name = resultSet.getString(3);

                // Strip out any un-trimmed white space
                if (code != null) {
                    code = code.trim();
                }

                // Strip out any un-trimmed white space
                if (name != null) {
                    name = name.trim();
                }

                // The displayed text is "code name", and getModuleID looks it up by this same
                // text.
                String moduleName = code + " " + name;

                // Now add the stripped name to the combo box.
                module.addItem(moduleName);
                // Add the moduleID to the vector so that the indexes of all 3 are kept in sync
                moduleIDs.addElement(new Integer(moduleID));
                // Add the moduleName to the vector so that the indexes of all 3 are kept in sync
                moduleNames.addElement(moduleName);
            }

        }
        catch (SQLException ex) {
            // Rethrown as a plain Exception whose message carries the SQL state and vendor code,
            // for example "msg [42000] Database error code:102", because callers show only the
            // message.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Set the module drop down list to the correct size
        module.setPreferredSize(new Dimension((int) module.getPreferredSize().getWidth(), 20));
    }

    /**
     * Looks up the ID by display text. A name that is not in the list gives 0, and if two modules
     * share the same text, the first one's ID wins.
     */
    private int getModuleID(String moduleName) {
        Integer moduleID = new Integer(0);

        // Get the index of the specified module name
        int i = moduleNames.indexOf(moduleName);
        if (i >= 0) {
            // get the moduleID of the specified module name
            moduleID = moduleIDs.elementAt(i);
        }
        return moduleID;
    }

    /**
     * Same layout as getModules: the vectors stay index-aligned with the combo box, and index 0 is
     * the blank entry with ID 0.
     */
    private void getActivities() throws Exception {

        activity.removeAllItems();
        activityIDs.removeAllElements();
        activityNames.removeAllElements();

        // Add a default activity entry
        activity.addItem("");
        // Add the activityID to the vector so that the indexes of all 3 are kept in sync
        activityIDs.addElement(new Integer(0));
        // Add the activityName to the vector so that the indexes of all 3 are kept in sync
        activityNames.addElement("");

        // Now read the activities from the database

        String query = " select ID,	Description from	tblActivity order by Description";

        // The result set is closed however the loop ends.
        try (ResultSet resultSet = Params.db_statement.executeQuery(query)) {

            // Now add the activities to the combobox as we read through them.
            while (resultSet.next()) {

                // read the activityID
                int activityID = resultSet.getInt(1);
                // read the activity name
                String activityName = resultSet.getString(2);

                // Strip out any un-trimmed white space
                if (activityName != null) {
                    activityName = activityName.trim();
                }

                // Now add the stripped name to the combo box.
                activity.addItem(activityName);
                // Add the activityID to the vector so that the indexes of all 3 are kept in sync
                activityIDs.addElement(new Integer(activityID));
                // Add the activityName to the vector so that the indexes of all 3 are kept in sync
                activityNames.addElement(activityName);
            }

        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Set the activity drop down list to the correct size
        activity.setPreferredSize(new Dimension((int) activity.getPreferredSize().getWidth(), 20));
    }

    /**
     * Linear match on the description. An unknown name gives 0, and for duplicate descriptions the
     * first one's ID wins.
     */
    private int getActivityID(String activityName) {
        int activityID = 0;

        for (int i = 0; i < activityNames.size(); i++) {
            if (activityName.equals(activityNames.elementAt(i))) {
                activityID = activityIDs.elementAt(i).intValue();
                break;
            }
        }
        return activityID;
    }

    /**
     * A database error is reported but does not stop the method: the form is still cleared and
     * focused.
     */
    public void init() {
        try {
            getModules();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Activities load even when the modules fail, so both combo boxes have their blank entry.
        try {
            getActivities();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        clear();
        teachingAssistantName.requestFocus();
    }

    public void clear() {
        teachingAssistantName.setText("");
        workDate.setText("");
        // Index 0 is the blank entry, which means "no filter" in getWhereClause.
        module.setSelectedIndex(0);
        activity.setSelectedIndex(0);

        teachingAssistantName.requestFocus();
    }

    /**
     * The panel itself seldom has focus, so listeners go on each input field instead. This lets
     * Enter in any field reach the listener.
     */
    @Override
    public void addKeyListener(KeyListener l) {
        teachingAssistantName.addKeyListener(l);
        workDate.addKeyListener(l);
        module.addKeyListener(l);
        activity.addKeyListener(l);
    }

    @Override
    public void requestFocus() {
        teachingAssistantName.requestFocus();
    }

    /**
     * Returns null when no criterion is set. Otherwise it returns " where ..." with the conditions
     * joined by " and ".
     */
    public String getWhereClause() throws Exception {

        String whereClause = null;

        if (!teachingAssistantName.getText().equals("")) {
            if (whereClause == null) {
                // The name is always a contains match (%text%), escaped by
                // StringManager.SQLStringFormat.
                whereClause = " where tblTeachingAssistant.Name like '%" + StringManager.SQLStringFormat(teachingAssistantName.getText()) + "%'";
            }
            else {
                whereClause += " and tblTeachingAssistant.Name like '%" + StringManager.SQLStringFormat(teachingAssistantName.getText()) + "%'";
            }
        }

        if (!workDate.getText().equals("")) {

            String workDateSearch = null;
            // The two-character operators must be tested before "<" and ">". Otherwise "<=x" would
            // match "<" and leave "=x" as the date.
            if (workDate.getText().startsWith("<=")) {
                LightDateField workDt = new LightDateField();
                workDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                workDt.setDate(workDate.getText().substring(2));

                workDateSearch = "tblTeachingAssistantWork.WorkDate <= " + workDt.getDBQueryDate();
            }
            else if (workDate.getText().startsWith(">=")) {
                LightDateField workDt = new LightDateField();
                workDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                workDt.setDate(workDate.getText().substring(2));

                workDateSearch = "tblTeachingAssistantWork.WorkDate >= " + workDt.getDBQueryDate();
            }
            else if (workDate.getText().startsWith("<")) {
                LightDateField workDt = new LightDateField();
                workDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                workDt.setDate(workDate.getText().substring(1));

                workDateSearch = "tblTeachingAssistantWork.WorkDate < " + workDt.getDBQueryDate();
            }
            else if (workDate.getText().startsWith(">")) {
                LightDateField workDt = new LightDateField();
                workDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                workDt.setDate(workDate.getText().substring(1));

                workDateSearch = "tblTeachingAssistantWork.WorkDate > " + workDt.getDBQueryDate();
            }
            else if (workDate.getText().indexOf("-") > 0) {
                int i = workDate.getText().indexOf("-");
                String workDateFrom = workDate.getText().substring(0, i).trim();
                String workDateTo = workDate.getText().substring(i + 1).trim();

                LightDateField workDtFrom = new LightDateField();
                workDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                workDtFrom.setDate(workDateFrom);

                LightDateField workDtTo = new LightDateField();
                workDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                workDtTo.setDate(workDateTo);

                workDateSearch = "tblTeachingAssistantWork.WorkDate between " + workDtFrom.getDBQueryDate() + " and " + workDtTo.getDBQueryDate();


            }
            else {
                // With no operator or dash, the text is taken as a single exact date.
                LightDateField workDt = new LightDateField();
                workDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                workDt.setDate(workDate.getText());

                workDateSearch = "tblTeachingAssistantWork.WorkDate = " + workDt.getDBQueryDate();
            }

            if (workDateSearch != null) {
                if (whereClause == null) {
                    whereClause = " where " + workDateSearch;
                }
                else {
                    whereClause += " and " + workDateSearch;
                }
            }
        }

        // Index 0 is the blank "any" entry, so a condition is added only for a real selection.
        if (module.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where tblTeachingAssistantWork.ModuleID = " + getModuleID((String) module.getSelectedItem());
            }
            else {
                whereClause += " and tblTeachingAssistantWork.ModuleID = " + getModuleID((String) module.getSelectedItem());
            }
        }

        if (activity.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where tblTeachingAssistantWork.ActivityID = " + getActivityID((String) activity.getSelectedItem());
            }
            else {
                whereClause += " and tblTeachingAssistantWork.ActivityID = " + getActivityID((String) activity.getSelectedItem());
            }
        }

        return whereClause;

    }
}
