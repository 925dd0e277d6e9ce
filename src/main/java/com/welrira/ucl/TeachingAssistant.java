/*
 * Swing panel for viewing and editing one teaching-assistant record: a name field above three
 * tabbed sub-panels for activities, modules and work. teachingAssistantID and
 * foundTeachingAssistant track the loaded record, and find, save, clear and modified pass the same
 * ID to each sub-panel. Data moves through the shared Params.db_statement and Params.db
 * connection. save writes the tblTeachingAssistant row and all sub-panels, then commits once,
 * rolling back on any failure. The navigation buttons save first and then move by calling, through
 * reflection, public no-argument methods named actionSave, previousRecord and nextRecord on the
 * parent object.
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
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * A panel to show TeachingAssistant information
 */

class TeachingAssistant extends JPanel {

	/**
	 * Typed as Object and reached only through reflection, so any class with the three public
	 * no-argument methods can act as parent.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Controls only whether the arrow buttons are placed in the layout; they are created in every
	 * case.
	 */
	private boolean showNavigation;

	/**
	 * ID of the loaded record; 0 after clear, replaced by a generated ID on the first save of a
	 * new record.
	 */
	private long teachingAssistantID;

	// Navigation buttons
	private JButton previous;
	private JButton next;

	// Fields
	private TextField name;

	// Panels
	private TeachingAssistantActivity activities;
	private TeachingAssistantModule modules;
	private TeachingAssistantWork work;

	/**
	 * True once the row has been read or saved; modified compares against the database only when
	 * it is set.
	 */
	private boolean foundTeachingAssistant;

	TeachingAssistant(Object parent, JFrame parentFrame, boolean showNavigation) {

		super();

		previous = new JButton(Images.upIcon);
		next = new JButton(Images.downIcon);
		name = new TextField(30);
		foundTeachingAssistant = false;

		this.parent = parent;
		this.parentFrame = parentFrame;
		this.showNavigation = showNavigation;

		// The sub-panels must exist before setupPanel, which adds them as tabs.
		activities = new TeachingAssistantActivity(this,this.parentFrame);
		modules = new TeachingAssistantModule(this,this.parentFrame);
		work = new TeachingAssistantWork(this,this.parentFrame);

		setupPanel();
	}

	/** 
	 * Setup the panel
	 */
	private void setupPanel() {

		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		// Saving before moving keeps edits from being lost; if the save throws, the move is
		// skipped and the message is shown in a dialog.
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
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

		name.setFont(name.getFont().deriveFont(Font.PLAIN, 20.0f));
		name.setForeground(Params.titleColour);

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(name);
		if (showNavigation) row1Panel.add(navigationPanel);

		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Activities",activities);
		tabbedPane.add("Modules",modules);
		tabbedPane.add("Work",work);

		setLayout(new BorderLayout(0, 10));
		add(titlePanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5,5,5,5));
	}

	/**
	 * Action save, tell parent to do it.
	 */
	public void actionSave() throws Exception {

		// getMethod with null parameter types finds a public no-argument method, including
		// inherited ones. An InvocationTargetException is unwrapped so the caller sees the
		// exception thrown by the parent's own method.
		try {
			// Find the matching method (if any).
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);

			// Call the panel specific method.
			actionSaveMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw(e);
		} catch (IllegalAccessException e) {
			throw(e);
		} catch (InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
	}

	/**
	 * Navigate to the previous record.
	 */
	private void previousRecord()  throws Exception {

		try {
			// Find the matching method (if any).
			Class[] parameterTypes = null;

			Object[] arguments = null;

			// Same reflective pattern as actionSave, so the parent decides which record comes
			// before this one.
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);

			// Call the panel specific method.
			previousRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw(e);
		} catch (IllegalAccessException e) {
			throw(e);
		} catch (InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
	}

	/**
	 * Navigate to the next record.
	 */
	private void nextRecord()  throws Exception {

		try {
			// Find the matching method (if any).
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);

			// Call the panel specific method.
			nextRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw(e);
		} catch (IllegalAccessException e) {
			throw(e);
		} catch (InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
	}

	/** 
	 * Check for missing or invalid data.
	 */
	public void checkMand() throws Exception {

		// Focus moves to the empty field so the user can correct it, and the message is what the
		// button handlers display.
		if (name.getText().equals("")) {
			name.requestFocus();
			throw (new Exception("Enter a teaching assistant name"));
		}
	}

	/**
	 * Initialse the panel
	 */
	public void init() {
		// Sub-panels are initialised before clear resets them and this panel to a blank record.
		activities.init();
		modules.init();
		work.init();
		clear();
		name.requestFocus();
	}

	/**
	 * Clear the screen
     */
	public void clear() {

		// ID 0 marks a record not yet stored; both arrows stay disabled until find supplies the
		// caller's flags.
		teachingAssistantID = 0;

		previous.setEnabled(false);
		next.setEnabled(false);

		name.setText("");

		activities.clear();
		modules.clear();
		work.clear();

		foundTeachingAssistant = false;

		name.requestFocus();
	}

	/**
	 * Find a specific Teaching Assistant
	 */
	public void find(long teachingAssistantID, boolean enablePrevious, boolean enableNext) throws Exception {

		// Clearing first means a missing record leaves a blank screen rather than the previous
		// record's data; the caller knows the list position and so decides which arrows are
		// enabled.
		clear();
			
		this.teachingAssistantID = teachingAssistantID;

		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);
		find();

	}
	/**
	 * Find a specific Teaching Assistant
	 */
	public void find() throws Exception {

		// If no row matches, the name stays empty, the sub-panels are not loaded and
		// foundTeachingAssistant stays false, without an exception.
		foundTeachingAssistant = false;

		String query = " select Name from\t"
				+ " tblTeachingAssistant where\t"
				+ " ID = " + teachingAssistantID;

		try {
			// Execute query
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next()) {
				name.setText(resultSet.getString(1));
				// Removes blanks stored around the name before display.
				if (!name.getText().equals("")) name.setText(name.getText().trim());
				foundTeachingAssistant = true;
			}
			resultSet.close();
		} catch (SQLException ex) {
			// The SQL state and vendor error code are appended to the message, because only the
			// message reaches the error dialog.
			throw(new Exception(ex.getMessage() + " ["+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		if (foundTeachingAssistant) {
			try {
				activities.find(teachingAssistantID);
				modules.find(teachingAssistantID);
				work.find(teachingAssistantID);
			} catch (Exception ex) {
				throw(ex);
			}
		}
		name.requestFocus();
	}

	/**
	 * Add a record
	 */
	public void add() {

	}

	/**
	 * Save record(s)
	 * @return generated ID if applicable
	 */
	public long save() throws Exception {

		// insert is assumed until the existence check finds a row with the current ID; after clear
		// the ID is 0, which matches a row only if one is stored with ID 0.
		boolean insert = true;

		try {
			checkMand();
		} catch (Exception me) {
			throw(me);
		}

		String select = "select 0 from tblTeachingAssistant where ID = " + teachingAssistantID;


		// Check whether the record already exists

		try {
			// Execute query
			ResultSet resultSet = Params.db_statement.executeQuery(select);

			// If the record exists, update it
			if (resultSet.next()) {
				insert = false;
			}

			resultSet.close();

		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " ["+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}


		String name = null;
		// The text is quoted and passed through StringManager.SQLStringFormat; checkMand has
		// already rejected an empty name, so the null branch is not reached from here.
		if (!this.name.getText().equals("")) name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'";

		String saveStatement = "";

		// Generate an ID if it's an insert
		if (insert) {
			try {
				// The new ID is stored in the field before the insert so the sub-panels save under
				// the same ID, for example insert into tblTeachingAssistant (ID, Name) values
				// (42,'Smith').
				teachingAssistantID = IDGenerator.getID("tblTeachingAssistant","ID");
			} catch (Exception ex) {				
				throw(ex);
			}

			saveStatement = " insert into tblTeachingAssistant"
					+ "\t(ID,"
					+ "\t Name)"
					+ " values ("
					+ teachingAssistantID + ","
					+ name + ")";
		} else {
			saveStatement = " update tblTeachingAssistant set"
					+ "    Name = " + name
					+ " where "
					+ " ID = " + teachingAssistantID;

		}

		// The row and the three sub-panels are committed together only after all four succeed. Any
		// failure rolls back, and a failed rollback is ignored so the first error is the one
		// reported.
		try {
			Params.db_statement.executeUpdate(saveStatement);
			activities.save(teachingAssistantID);
			modules.save(teachingAssistantID);
			work.save(teachingAssistantID);

			Params.db.commit();
		} catch (SQLException ex) {
			try { Params.db.rollback(); } catch (SQLException re) {}
			throw(new Exception(ex.getMessage() + " ["+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		} catch (Exception ex) {
			try { Params.db.rollback(); } catch (SQLException re) {}
			throw(ex);
		}

		// Marks the record as stored so later calls to modified compare against the saved row.
		foundTeachingAssistant = true;

		return teachingAssistantID;
	}

	/**
	 * Has data been modified?
	 */
	public boolean modified() {

		// Starts from an empty stored name, so when no record is loaded any text typed in the
		// field counts as a change.
		boolean modifiedFlag = false;
		String name = "";

		if (foundTeachingAssistant) {
			//DATABASE CALL
			String query = " select Name from"
    					+ "   tblTeachingAssistant where"
					+ "  ID = " + teachingAssistantID;

	
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					name = resultSet.getString(1);
					if (name != null) {
						name = name.trim();
					} else {
						name = "";
					}
				}
				resultSet.close();
			} catch (Exception ex) {
				// A failed lookup reports the record as modified, so the caller offers to save.
				return(true);
			}
		}
		// Both sides are trimmed, so a stored "Smith " and a typed "Smith" are equal. Each
		// sub-panel is still asked even after a change has been found.
		if (!name.equals(this.name.getText().trim())) modifiedFlag = true;
		if (activities.modified()) modifiedFlag = true;
		if (modules.modified()) modifiedFlag = true;
		if (work.modified()) modifiedFlag = true;

		return(modifiedFlag);
	}

	/** 
	 * Add key listener for all fields so that we can detect modified status
	 *
	 * @param l keylistener
	 */
	@Override
	public void addKeyListener(KeyListener l) {

		// Passes the listener to the name field and the sub-panels instead of registering it on
		// the panel itself, so typing in any field can mark the record as modified.
		name.addKeyListener(l);
		activities.addKeyListener(l);
		modules.addKeyListener(l);
		work.addKeyListener(l);
	} 
	/**
	 * Delete a specific teaching assistant
	 */
	public static void deleteTeachingAssistant(long teachingAssistantID) throws Exception {


		// Static so a record can be removed without loading it; the three child tables are cleared
		// before the tblTeachingAssistant row, and all four deletes commit together or roll back.
		String delete = "";

		try {
			delete  = " delete from tblTeachingAssistantModule where "
				+ " TeachingAssistantID = " + teachingAssistantID;
			Params.db_statement.executeUpdate(delete);

			delete  = " delete from tblTeachingAssistantActivity where "
				+ " TeachingAssistantID = " + teachingAssistantID;
			Params.db_statement.executeUpdate(delete);

			delete  = " delete from tblTeachingAssistantWork where "
				+ " TeachingAssistantID = " + teachingAssistantID;
			Params.db_statement.executeUpdate(delete);

			delete  = " delete from tblTeachingAssistant where "
				+ " ID = " + teachingAssistantID;
			Params.db_statement.executeUpdate(delete);
			
			Params.db.commit();
		} catch (SQLException ex) {
			try { Params.db.rollback(); } catch (SQLException re) {}
			throw(new Exception(ex.getMessage() + " ["+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		} catch (Exception ex) {
			try { Params.db.rollback(); } catch (SQLException re) {}
			throw(ex);
		}
		
	}

	/**
	 * The dialog has closed; set the focus back to here.
	 */
	public void dialogClosed() {
		requestFocus();
	}

	/**
	 * Return the name of the Teaching Assistant
	 *
	 * @return Teaching Assistant name
	 */
	@Override
	public String getName() {
		// Overrides Component.getName to return the teaching assistant's name from the field, not
		// the component's name.
		return name.getText();
	}
}
