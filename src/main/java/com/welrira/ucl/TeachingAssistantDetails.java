/*
 * Opens a window for adding or viewing one teaching assistant record, with a TeachingAssistant
 * panel in the centre and Ok and Cancel buttons on the right. Saving goes through the panel's save
 * and then commits or rolls back Params.db. The outcome goes back to the parent object by calling
 * its methods through reflection, so the parent needs public methods with exactly the boxed
 * parameter types used here. The mode, rowID and teachingAssistantID fields carry state from add
 * or find into the save paths and the previous and next record calls. Closing the window, Cancel
 * and Ok all lead to the same save prompt and okayAction.
 */
package com.welrira.ucl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class TeachingAssistantDetails {
	/**
	 * Values of mode: in ADD a save is reported to the parent's teachingAssistantAdded, and in
	 * VIEW to teachingAssistantSaved.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
	
	private Object parent;
	private JFrame dialog;
	private JButton okay;
	private JButton cancel;
	private TeachingAssistant teachingAssistantDetails;
	/**
	 * Key returned by the panel's save; it is 0 until a new record has been saved.
	 */
	private long teachingAssistantID = 0;
	/**
	 * Row position used by the parent. It is passed back in the saved, previous and next calls,
	 * and after an add it is replaced by the value the parent returns.
	 */
	private int rowID = 0;
	private byte mode;
	/**
	 * When false, the window listener skips the save prompt. It is set false just before each
	 * dispose so that closing is not questioned a second time, and true again when add or find
	 * shows the window.
	 */
	private boolean checkModified = true;
	
	public TeachingAssistantDetails (Object parent) {
		this.parent = parent;
	}
	
	/**
	 * Builds a fresh window on every call, resets both IDs to 0 and sets add mode before showing
	 * the window.
	 */
	public void add () {
		rowID = 0;
		teachingAssistantID = 0;
		mode = mode_ADD;
		checkModified = true;
		
		createDialog();
		// Clears the panel, then calls its add, before the window becomes visible.
		teachingAssistantDetails.clear();
		teachingAssistantDetails.add();
		
		dialog.setVisible (true);
	}
	
	/**
	 * Reuses the window once it exists, so moving between records keeps the same frame. The
	 * panel's find loads the record and receives the previous and next enable flags.
	 */
	public void find (int rowID, long teachingAssistantID, boolean enablePrevious, boolean enableNext) throws Exception {
		this.rowID = rowID;
		this.teachingAssistantID = teachingAssistantID;
		mode = mode_VIEW;
		checkModified = true;

		if (dialog == null) {
			createDialog();
		}
		
		teachingAssistantDetails.find (this.teachingAssistantID, enablePrevious, enableNext);
		dialog.setVisible (true);
	}
	
	private void createDialog() {
		dialog = new JFrame ("Teaching Assistant Details");
		dialog.setIconImage (Images.iconImage);
		// The frame ignores the close button itself and leaves the decision to the window
		// listener, which may ask to save first.
		dialog.setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
		
		teachingAssistantDetails = new TeachingAssistant (this, dialog, true);
		init();
		// Each window gets buttons of its own, so after a second add one click runs okayAction once.
		okay = new JButton ("Ok");
		cancel = new JButton ("Cancel");
		
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				teachingAssistantDetails.requestFocus();
			}
			
			// On Yes, okayAction saves and disposes only if the save succeeds. On No, or when
			// nothing changed, checkModified is cleared and the window is disposed.
			public void windowClosing(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						}
						else {
							checkModified = false;
							dialog.dispose();
						}
					}
					else {
						checkModified = false;
						dialog.dispose();
					}
				}
			}
			
			// Runs after any dispose. The paths that clear checkModified first make this handler
			// do nothing; a dispose from okayAction leaves the flag set, so the modified check
			// runs again here.
			public void windowClosed(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						}
						else {
							checkModified = false;
							dialog.dispose();
						}
					}
					else {
						checkModified = false;
						dialog.dispose();
					}
				}
			}
		});
		
		okay.setMnemonic ('O');
		okay.setPreferredSize (new Dimension (80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae){
				okayAction();
			}
		});
		
		cancel.setMnemonic ('C');
		cancel.setPreferredSize (new Dimension (80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae){
				// Same prompt as closing the window: save on Yes, otherwise discard the changes
				// and dispose.
				if (modified()) {
					int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						okayAction();
					}
					else {
						checkModified = false;
						dialog.dispose();
					}
				}
				else {
					checkModified = false;
					dialog.dispose();
				}
			}
		});
		
		JPanel okayPanel = new JPanel();
		okayPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
		okayPanel.add (okay);
		
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
		cancelPanel.add (cancel);
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add (okayPanel);
		buttonBox.add (Box.createVerticalStrut (2));
		buttonBox.add (cancelPanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout (new BorderLayout());
		buttonPanel.add (buttonBox, BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout (new BorderLayout (5,5));
		controlPanel.add (buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder (new EmptyBorder (5,5,5,5));
		
		dialog.getContentPane().add (teachingAssistantDetails, BorderLayout.CENTER);
		dialog.getContentPane().add (controlPanel, BorderLayout.EAST);
		dialog.pack();
		
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		// Centres the window over Params.frame. Example: a frame at (100, 50) sized 800 by 600 and
		// a packed window of 400 by 300 give offsets 200 and 150, so the window goes to (300,
		// 200); integer division drops odd halves.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		
		point.translate (translateX, translateY);
		dialog.setLocation (point);
	}
	
	private void init() {
		teachingAssistantDetails.init();
	}
	
	private boolean modified() {
		boolean modifiedFlag = false;
		if (teachingAssistantDetails.modified()) {
			modifiedFlag = true;
		}
		return modifiedFlag;
	}
	
	/**
	 * Saves, notifies the parent according to mode, then disposes. Any failure, including one
	 * thrown by the parent, is shown in an error box and the window stays open for another try.
	 */
	private void okayAction() {
		try {
			save();
			if (mode == mode_VIEW) {
				teachingAssistantSaved();
			}
			if (mode == mode_ADD) {
				teachingAssistantAdded();
			}
			dialog.dispose();	
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog (dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Saves without closing the window. After a successful add it keeps the parent's row ID and
	 * switches to view mode, so a later save is reported as teachingAssistantSaved instead of
	 * adding the record again.
	 */
	public void actionSave() throws Exception {
		try {
			save();
			if (mode == mode_VIEW) {
				teachingAssistantSaved();
			}
			if (mode == mode_ADD) {
				rowID = teachingAssistantAdded();
				mode = mode_VIEW;							
			}
		}
		catch (Exception ex) {
			throw ex;
		}		
	}
	
	private void save() throws Exception {
		try {			
			// The ID is stored before commit so the parent notifications that follow use the saved
			// key.
			teachingAssistantID = teachingAssistantDetails.save();
			Params.db.commit();
		}
		catch (SQLException ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException re) {
			}
			throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException re) {
			}
			throw ex;
		}
	}
	
	/**
	 * Calls parent.teachingAssistantSaved(Integer, Long, String) with the row, the key and the
	 * panel's name. getMethod finds only public methods whose parameters are exactly these boxed
	 * types, so a parent declared with int or long is not found and the "No method" error results.
	 */
	public void teachingAssistantSaved() throws Exception {
		String teachingAssistantName = teachingAssistantDetails.getName();
		
		try {
			Class [] parameterTypes = {Integer.class, Long.class, String.class};
			Object [] arguments = {new Integer (rowID), new Long (teachingAssistantID), teachingAssistantName};
			Method teachingAssistantSavedMethod = parent.getClass().getMethod ("teachingAssistantSaved", parameterTypes);
			teachingAssistantSavedMethod.invoke (parent, arguments);
		}
		catch (NoSuchMethodException e) {
			throw new Exception ("No teachingAssistantSaved method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception ("The teachingAssistantSaved method could not be accessed");
		}
		catch (InvocationTargetException e) {
			// Unwraps an exception thrown inside the parent's method so callers see that exception
			// directly.
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Calls parent.teachingAssistantAdded(Long, String) and returns the Integer it gives back as
	 * the new row ID.
	 */
	public int teachingAssistantAdded() throws Exception {
		String teachingAssistantName = teachingAssistantDetails.getName();
		
		try {
			Class [] parameterTypes = {Long.class, String.class};
			Object [] arguments = {new Long (teachingAssistantID), teachingAssistantName};
			Method teachingAssistantAddedMethod = parent.getClass().getMethod ("teachingAssistantAdded", parameterTypes);
			Integer rowId = (Integer)teachingAssistantAddedMethod.invoke (parent, arguments);
			return rowId;
		}
		catch (NoSuchMethodException e) {
			throw new Exception ("No teachingAssistantAdded method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception ("The teachingAssistantAdded method could not be accessed");
		}
		catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Looks up a public no-argument dialogClosed on the parent; failures are only printed and
	 * never thrown.
	 */
	private void dialogClosed () {
		try {
			Class [] parameterTypes = null;
			Object [] arguments = null;
			Method dialogClosedMethod = parent.getClass().getMethod ("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke (parent, arguments);
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the parent to move to the record before rowID and passes this instance so the parent
	 * can act on it. Lookup errors propagate unchanged, unlike in the saved and added calls, which
	 * rewrap them.
	 */
	public void previousRecord() throws Exception {
		try {
			Class [] parameterTypes = {TeachingAssistantDetails.class, Integer.class};
			Object [] arguments = {this, new Integer (rowID)};
			Method previousRecordMethod = parent.getClass().getMethod ("previousRecord", parameterTypes);
			previousRecordMethod.invoke (parent, arguments);
		}
		catch (NoSuchMethodException e) {
			throw e;
		}
		catch (IllegalAccessException e) {
			throw e;
		}
		catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Mirror of previousRecord for the parent's nextRecord method.
	 */
	public void nextRecord() throws Exception {
		try {
			Class [] parameterTypes = {TeachingAssistantDetails.class, Integer.class};
			Object [] arguments = {this, new Integer (rowID)};
			Method nextRecordMethod = parent.getClass().getMethod ("nextRecord", parameterTypes);
			nextRecordMethod.invoke (parent, arguments);
		}
		catch (NoSuchMethodException e) {
			throw e;
		}
		catch (IllegalAccessException e) {
			throw e;
		}
		catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
	
}
