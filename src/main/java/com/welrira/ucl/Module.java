/*
 * Provides a Swing panel for editing one module record: code, name, taught-with text, and a
 * lecturer and an administrator picked from combo boxes filled from the lecturer and administrator
 * tables, with tabs for the module's terms and activities. The owning application calls init to
 * load the lists and blank the form, find to load a record by ID, modified to compare the screen
 * with the stored row, and save to insert or update the row together with the terms and activities
 * panels. Each combo box has parallel ID and name vectors in the same order, with a blank entry of
 * ID 0 at index 0. The navigation buttons call the parent's actionSave and then its previousRecord
 * or nextRecord through reflection. The static deleteModule removes a module and its child rows
 * without using any panel.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/*
 * The Module class displays a facility to enter data
 * on tblModule.
 */
class Module extends JPanel {

	/**
	 * Held as a plain Object and used only through reflection, so at click time the parent's class
	 * must have public no-argument methods named actionSave, previousRecord and nextRecord; a
	 * missing one shows up as a NoSuchMethodException in the error dialog.
	 */
	private Object parent;				// The passed in reference to the calling application
	private JFrame parentFrame;			// Current frame
	private boolean showNavigation;		// Navigation buttons displayed if true
	/**
	 * Zero after clear; save inserts when no row has this ID and then replaces it with the
	 * generated ID.
	 */
	private long moduleID;				// ID of current module

	/**
	 * Both buttons are disabled by clear and enabled only through the flags passed to find(long,
	 * boolean, boolean).
	 */
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	private TextField code = new TextField(8);	// Data item fields
	private TextField name = new TextField(30);
	@SuppressWarnings("rawtypes")
	private JComboBox lecturer = new JComboBox();
	@SuppressWarnings("rawtypes")
	private JComboBox administrator = new JComboBox();
	private TextField taughtWith = new TextField(30);
	
	private ModuleTerm terms;			// Panels displaying data for related tables
	private ModuleActivity activities;
	
	/**
	 * modified reads this to decide whether to compare the screen with the database row or with
	 * blank values.
	 */
	private boolean foundModule = false;	// Set to true if record found
	/**
	 * Element 0 is always the blank entry with ID 0, so index 0 in the combo box means no
	 * lecturer.
	 */
	private Vector<Integer> lecturerIDs = new Vector<Integer>();	// Database IDs of lecturers
	private Vector<String> lecturerNames = new Vector<String>();	// Names of lecturers
	private Vector<Integer> administratorIDs = new Vector<Integer>();	// Database IDs of administrators
	private Vector<String> administratorNames = new Vector<String>();	// Names of administrators

	/*
	 * Module constructor.
	 */
	Module(Object parent, JFrame parentFrame, boolean showNavigation) {

		this.parent = parent;
		this.parentFrame = parentFrame;
		this.showNavigation = showNavigation;
		// The child panels must exist before setupPanel runs, because it adds them as tabs.
		terms = new ModuleTerm(this, this.parentFrame);
		activities = new ModuleActivity(this, this.parentFrame);
		// setupPanel reads showNavigation, so the fields above must be assigned first.
		setupPanel();
	}

	/*
	 * Set up the panel.
	 */
	private void setupPanel() {

		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The parent saves first; if that throws, for example because checkMand finds no
				// code, the move is skipped and the message is shown instead.
				try {
					actionSave();
					previousRecord();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					nextRecord();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		code.setFont(code.getFont().deriveFont(Font.PLAIN, 20f));
		code.setForeground(Params.titleColour);
		name.setFont(name.getFont().deriveFont(Font.PLAIN, 20f));
		name.setForeground(Params.titleColour);
		taughtWith.setFont(taughtWith.getFont().deriveFont(Font.PLAIN, 18f));
		taughtWith.setForeground(Params.titleColour);

		lecturer.setEditable(false);
		lecturer.setForeground(Params.titleColour);
		lecturer.setFont(lecturer.getFont().deriveFont(Font.PLAIN));
		lecturer.setFont(lecturer.getFont().deriveFont(Font.PLAIN, 20f));
		lecturer.setPreferredSize(new Dimension(250, 30));
		administrator.setEditable(false);
		administrator.setForeground(Params.titleColour);
		administrator.setFont(administrator.getFont().deriveFont(Font.PLAIN));
		administrator.setFont(administrator.getFont().deriveFont(Font.PLAIN, 20f));
		administrator.setPreferredSize(new Dimension(250, 30));

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new javax.swing.border.EmptyBorder(0, 10, 0, 0));
		
		JPanel lecturerPanel = new JPanel();
		lecturerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		lecturerPanel.add(lecturer);
		
		JPanel administratorPanel = new JPanel();
		administratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		administratorPanel.add(administrator);

		JPanel taughtWithPanel = new JPanel();
		taughtWithPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		taughtWithPanel.add(taughtWith);


		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Code:"));
		// The leading spaces push the Name label to the right so it sits over the name field,
		// because this row uses no horizontal gap.
		row0Panel.add(new JLabel("                                   Name:"));
		row0Panel.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(code);
		row1Panel.add(name);
		// The buttons and their listeners exist either way; only their placement depends on the
		// flag.
		if (showNavigation) {
			row1Panel.add(navigationPanel);
		}

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row2Panel.add(new JLabel("Course leader:"));
		row2Panel.add(new JLabel("                                                        Administrator:"));
		row2Panel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 0, 5));
		
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(lecturerPanel);
		row3Panel.add(administratorPanel);
		row3Panel.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 5));
		
		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row4Panel.add(new JLabel("Taught with:"));
		row4Panel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 0, 5));
		
		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(taughtWithPanel);
		row5Panel.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 5));

		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row4Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row5Panel);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JTabbedPane modulePane = new JTabbedPane();
		modulePane.add("Terms", terms);
		modulePane.add("Activities", activities);

		// The fields sit at the top and the tabbed pane fills the remaining space, 10 pixels below
		// them.
		setLayout(new BorderLayout(0, 10));
		add(titlePanel, BorderLayout.NORTH);
		add(modulePane, BorderLayout.CENTER);
		setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
	}

	/*
	 * Get the lecturer name from the database ID.
	 */
	private String getLecturerName(Integer lecturerID) throws Exception {
	    
		// Example: with IDs [0, 5, 9], asking for 9 gives index 2 and its name; asking for 7
		// reloads, still finds nothing, and Math.max turns -1 into 0, the blank name.
		String lecturerName = null;
		
		int i = lecturerIDs.indexOf(lecturerID);
		// A lecturer added since the list was loaded is found by loading it again; an ID still
		// missing gives the blank entry.
		if (i < 0) {
			getLecturers();
			i = Math.max(lecturerIDs.indexOf(lecturerID), 0);
		}
		lecturerName = lecturerNames.elementAt(i);
		return lecturerName;
	}
	
	/*
	 * Get the lecturer database ID from the name.
	 */
	private int getLecturerID(String lecturerName) {
	    
		Integer lecturerID = null;
		
		int i = lecturerNames.indexOf(lecturerName);
		if (i >= 0) {
			lecturerID = lecturerIDs.elementAt(i);
		}
		return lecturerID;
	}
	
	/*
	 * Get the lecturer names from the database and use to add to the combo box. Save the database IDs and names.
	 */
	@SuppressWarnings("unchecked")
	private void getLecturers() throws Exception {

		String query = "";
		
		// All three lists are cleared together so their indexes stay aligned.
		lecturer.removeAllItems();
		lecturerIDs.removeAllElements();
		lecturerNames.removeAllElements();
		// The blank entry is added before the query runs, so even after a database error clear can
		// still select index 0.
		lecturer.addItem("");
		lecturerIDs.addElement(new Integer(0));
		lecturerNames.addElement("");
		
		query =	" select ID," + 
				"	 Name from" + 
				"	 tblLecturer" +
				" order by Name";

		try {
			// Params.db_statement is shared, and under JDBC running a new query on a statement
			// closes its open result set, which matters when this reload runs during find.
			java.sql.ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int lecturerID = resultSet.getInt(1);
				String lecturerName = resultSet.getString(2);
				// Names are trimmed so they equal the values the name lookups later compare
				// against.
				if (lecturerName != null) {
					lecturerName = lecturerName.trim();
				}
				lecturer.addItem(lecturerName);
				lecturerIDs.addElement(new Integer(lecturerID));
				lecturerNames.addElement(lecturerName);
			}
			resultSet.close();
		} catch (java.sql.SQLException ex) {
			// The SQLException is rewrapped as a plain Exception whose message carries the SQL
			// state and vendor error code for the error dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/*
	 * Get the administrator name from the database ID.
	 */
	private String getAdministratorName(Integer administratorID) throws Exception {
	    
		String administratorName = null;
		
		// Works like getLecturerName: an unknown ID triggers one reload and otherwise falls back
		// to the blank entry at index 0.
		int i = administratorIDs.indexOf(administratorID);
		if (i < 0) {
			getAdministrators();
			i = Math.max(administratorIDs.indexOf(administratorID), 0);
		}
		administratorName = administratorNames.elementAt(i);
		return administratorName;
	}
	
	/*
	 * Get the administrator database ID from the name.
	 */
	private int getAdministratorID(String administratorName) {
	    
		Integer administratorID = null;
		
		int i = administratorNames.indexOf(administratorName);
		if (i >= 0) {
			administratorID = administratorIDs.elementAt(i);
		}
		return administratorID;
	}
	
	/*
	 * Get the administrator names from the database and use to add to the combo box. Save the database IDs and names.
	 */
	@SuppressWarnings("unchecked")
	private void getAdministrators() throws Exception {

		String query = "";
		
		// Same layout as the lecturer lists: blank entry with ID 0 first, then rows in name order.
		administrator.removeAllItems();
		administratorIDs.removeAllElements();
		administratorNames.removeAllElements();
		administrator.addItem("");
		administratorIDs.addElement(new Integer(0));
		administratorNames.addElement("");
		
		query =	" select ID," + 
				"	 Name from" + 
				"	 tblAdministrator" +
				" order by Name";

		try {
			java.sql.ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int administratorID = resultSet.getInt(1);
				String administratorName = resultSet.getString(2);
				if (administratorName != null) {
					administratorName = administratorName.trim();
				}
				administrator.addItem(administratorName);
				administratorIDs.addElement(new Integer(administratorID));
				administratorNames.addElement(administratorName);
			}
			resultSet.close();
		} catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/*
	 * Trigger a save of the master record.
	 */
	private void actionSave() throws Exception {

		try {
		    Class<?>[] parameterTypes = null;
			Object[] arguments = null;
		    // Null parameter types and arguments select and call the no-argument method; getMethod
		    // finds only public methods, including inherited ones.
		    Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			
		    actionSaveMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// The wrapped exception is unwrapped so the dialog shows the parent's own message
			// rather than the reflection wrapper.
			throw (Exception)e.getCause();
		}
	}

	/*
	 * Select and display the previous record.
	 */
	private void previousRecord() throws Exception {

		try {
		    Class<?>[] parameterTypes = null;
			Object[] arguments = null;
		    // Resolved by name on each click, like actionSave, with the same unwrapping of the
		    // parent's exception.
		    Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			
		    previousRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/*
	 * Select and display the next record.
	 */
	private void nextRecord() throws Exception {

		try {
		    Class<?>[] parameterTypes = null;
			Object[] arguments = null;
		    Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			
		    nextRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/*
	 * Perform checks on the data item fields.
	 */
	public void checkMand() throws Exception {

		// Only an exactly empty string fails, so a code of a single space passes; code is checked
		// first, so only the first missing field is reported and receives focus.
		if (code.getText().equals("")) {
			code.requestFocus();
			throw new Exception("Enter a module code");
		}

		if (name.getText().equals("")) {
			name.requestFocus();
			throw new Exception("Enter a module name");
		}
	}

	/*
	 * Add the lists of lecturers and administrators from the database. Clear the panels.
	 */
	public void init() {

		try {
			// The finally block loads administrators even when the lecturer query fails; if both
			// fail, the administrators' exception replaces the first and is the one shown.
			try {
				getLecturers();
			} finally {
				getAdministrators();
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// These steps run even after a load error, and clear depends on index 0 existing in both
		// combo boxes.
		terms.init();
		activities.init();
		clear();
		code.requestFocus();
	}

	/*
	 * Clear the panels
	 */
	public void clear() {

		// With ID 0 the next save inserts, unless a row with ID 0 already exists in tblModule.
		moduleID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);

		code.setText("");
		name.setText("");
		lecturer.setSelectedIndex(0);
		administrator.setSelectedIndex(0);
		taughtWith.setText("");

		terms.clear();
		activities.clear();

		foundModule = false;
		code.requestFocus();
	}

	/*
	 * Find and display the data corresponding to moduleID.
	 */
	public void find(long moduleID, boolean enablePrevious, boolean enableNext) throws Exception {

		// Clearing first ensures no values from the previous record remain if the ID is not found.
		clear();

		this.moduleID = moduleID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}

	/*
	 * Find and display the data corresponding to moduleID.
	 */
	public void find() throws Exception {

		// When no row matches, the form stays as it was and foundModule stays false, so the terms
		// and activities are not loaded.
		foundModule = false;
		
		String query =	" select Code," +
						"        Name," +
						"        LecturerID," +
						"        AdministratorID," +
						"        TaughtWith from" +
						"	 tblModule where" +
						"	 ID = " + moduleID;

		try {
			java.sql.ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				code.setText(resultSet.getString(1));
				name.setText(resultSet.getString(2));
				int lecturerID = resultSet.getInt(3);
				int administratorID = resultSet.getInt(4);
				taughtWith.setText(resultSet.getString(5));

				if (!code.getText().equals("")) {
					code.setText(code.getText().trim());
				}
				if (!name.getText().equals("")) {
					name.setText(name.getText().trim());
				}
				if (!taughtWith.getText().equals("")) {
					taughtWith.setText(taughtWith.getText().trim());
				}

				// Both lookups run after every column has been read, because a lookup may reload a
				// list on the shared statement and close this result set.
				lecturer.setSelectedItem(getLecturerName(new Integer(lecturerID)));
				administrator.setSelectedItem(getAdministratorName(new Integer(administratorID)));
				
				foundModule = true;
			}
			resultSet.close();
		} catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		if (foundModule) {
			try {
				terms.find(moduleID);
				activities.find(moduleID);
			} catch (Exception ex) {
				throw ex;
			}
		}
		code.requestFocus();
	}

	public void add() {
	}

	/*
	 * Save the data.
	 */
	public long save() throws Exception {

		// Steps: mandatory check, existence check to choose insert or update, build the statement,
		// then write the module, terms and activities and commit them together.
		boolean insert = true;

		try {
			checkMand();
		} catch (Exception me) {
			throw me;
		}

		// The selected constant is ignored; only whether a row exists matters.
		String select = "select 0 from tblModule where ID = " + moduleID;

		try {
			java.sql.ResultSet resultSet = Params.db_statement.executeQuery(select);
			if (resultSet.next()) {
				insert = false;
			}
			resultSet.close();
		} catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// These locals shadow the text fields, which are reached through this below.
		String code = null;
		String name = null;
		String taughtWith = null;

		if (!this.code.getText().equals("")) {
			// An empty field leaves the local null, and string concatenation writes it as the SQL
			// literal null; for example, an empty taught-with ends the insert with ",null)".
			code = "'" + StringManager.SQLStringFormat(this.code.getText()) + "'";
		}

		if (!this.name.getText().equals("")) {
			name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'";
		}

		if (!this.taughtWith.getText().equals("")) {
			taughtWith = "'" + StringManager.SQLStringFormat(this.taughtWith.getText()) + "'";
		}

		String saveStatement = "";

		if (insert) {
			try {
				// A new ID is generated only for an insert; if the generator throws, nothing has
				// been written.
				moduleID = IDGenerator.getID("tblModule", "ID");
			} catch (Exception ex) {
				throw ex;
			}
			saveStatement = " insert into tblModule" + 
							"	(ID," +
							"	 Code," +
							"	 Name," +
							"    LecturerID," +
							"    AdministratorID," +
							"    TaughtWith)" +
							" values (" +
							moduleID + "," +
							code + "," +
							name + "," +
							getLecturerID((String)lecturer.getSelectedItem()) + "," +
							getAdministratorID((String)administrator.getSelectedItem()) + "," +
							taughtWith + ")";
		} else {
			saveStatement =	" update tblModule set" +
							"    Code = " + code + "," +
							"        Name = " + name + "," +
							"        LecturerID = " + getLecturerID((String)lecturer.getSelectedItem()) + "," +
							"        AdministratorID = " + getAdministratorID((String)administrator.getSelectedItem()) + "," +
							"        TaughtWith = " + taughtWith +
							" where  ID = " + moduleID;
		}

		// The commit comes only after the module row and both child panels are written under the
		// same moduleID; on any failure a rollback is attempted, and its own error is ignored so
		// the original error reaches the caller.
		try {
			Params.db_statement.executeUpdate(saveStatement);
			terms.save(moduleID);
			activities.save(moduleID);
			Params.db.commit();
		} catch (java.sql.SQLException ex) {
			try {
				Params.db.rollback();
			} catch (java.sql.SQLException re) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			try {
				Params.db.rollback();
			} catch (java.sql.SQLException re) {
			}
			throw ex;
		}
		
		// From now on modified compares the screen with the row just saved.
		foundModule = true;
		
		// After an insert this is the new ID, which the caller needs to find the record again.
		return moduleID;
	}

	/*
	 * Return true if the user has changed data.
	 */
	public boolean modified() {
	    
		// For a form with no found record, every baseline stays blank or 0, so an untouched new
		// form reports no change; typing "M1" as the code gives "" against "M1" and so reports a
		// change.
		boolean modifiedFlag = false;

		String code = "";
		String name = "";
		int lecturerID = 0;
		int administratorID = 0;
		String taughtWith = "";
				
		if (foundModule) {
			String query =	" select Code," +
							"        Name," +
							"        LecturerID," +
							"        AdministratorID," +
							"        TaughtWith from" +
							"   tblModule where" +
							"  ID = " + moduleID;

			try {
				java.sql.ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					code = resultSet.getString(1);
					name = resultSet.getString(2);
					lecturerID = resultSet.getInt(3);
					administratorID = resultSet.getInt(4);
					taughtWith = resultSet.getString(5);
					// Null columns become empty strings to match an empty field, and both sides
					// are trimmed, so trailing spaces alone never count as a change.
					if (code != null) {
					    code = code.trim();
					} else {
					    code = "";
					}
					if (name != null) {
					    name = name.trim();
					} else {
					    name = "";
					}
					if (taughtWith != null) {
					    taughtWith = taughtWith.trim();
					} else {
					    taughtWith = "";
					}
				}
				resultSet.close();
			} catch (Exception ex) {
				// If the record cannot be reread, the module reports a change, so the caller offers
				// to save rather than dropping the edits; terms and activities are not consulted.
				return true;
			}
		}

		if (!code.equals(this.code.getText().trim())) {
			modifiedFlag = true;
		}

		if (!name.equals(this.name.getText().trim())) {
			modifiedFlag = true;
		}

		// JDBC getInt returns 0 for SQL NULL, which matches the blank entry's ID of 0, so a module
		// with no lecturer and a blank selection compare equal.
		if (lecturerID != getLecturerID((String)lecturer.getSelectedItem())) {
			modifiedFlag = true;
		}

		if (administratorID != getAdministratorID((String)administrator.getSelectedItem())) {
			modifiedFlag = true;
		}

		if (!taughtWith.equals(this.taughtWith.getText().trim())) {
			modifiedFlag = true;
		}

		// The child panels are asked even when a module field already differs, so each still runs
		// its own check.
		if (terms.modified()) {
			modifiedFlag = true;
		}

		if (activities.modified()) {
			modifiedFlag = true;
		}

		return modifiedFlag;
	}

	/*
	 * Override the addKeyListener method so that the passed in key listener will
	 * be added to the data item fields and all panels added to the panel.
	 */
	public void addKeyListener(java.awt.event.KeyListener l) {

		// super is not called, so the panel itself gets no listener; only the fields and the two
		// child panels receive it.
		code.addKeyListener(l);
		name.addKeyListener(l);
		lecturer.addKeyListener(l);
		administrator.addKeyListener(l);
		taughtWith.addKeyListener(l);
		terms.addKeyListener(l);
		activities.addKeyListener(l);
	}

	/*
	 * Delete the module with the passed in ID.
	 */
	public static void deleteModule(long moduleID) throws Exception {

		// The terms and activities rows are deleted before the module row they refer to by
		// ModuleID, and all three deletes are committed together; on failure a rollback is
		// attempted before the error is rethrown.
		String delete = "";
		
		try {
			delete =	" delete from tblModuleTerm where " +
						" ModuleID = " + moduleID;
			Params.db_statement.executeUpdate(delete);
			delete =	" delete from tblModuleActivity where " +
						" ModuleID = " + moduleID;
			Params.db_statement.executeUpdate(delete);
			delete =	" delete from tblModule where " +
						" ID = " + moduleID;
			Params.db_statement.executeUpdate(delete);
			Params.db.commit();
		} catch (java.sql.SQLException ex) {
			try {
				Params.db.rollback();
			} catch (java.sql.SQLException re) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			try {
				Params.db.rollback();
			} catch (java.sql.SQLException re) {
			}
		    throw ex;
		}
	}

	/*
	 * One of the dialogs called from this class has closed - ensure the focus is set correctly
	 */
	public void dialogClosed() {
        // Returns focus to this panel after a dialog opened from it closes.
        requestFocus();
	}

	/*
	 * Getters / Setters
	 */
	public String getCode() {

		// The getters return what is on screen now, not the stored values; the combo getters
		// return the selected name, which is the empty string for the blank entry.
		return code.getText();
	}

	public String getName() {

		return name.getText();
	}

	public String getLecturer() {

		return (String)lecturer.getSelectedItem();
	}

	public String getAdministrator() {

		return (String)administrator.getSelectedItem();
	}

}
