/*
 * Shows, edits and stores the rate records of one teaching assistant, each record linking an
 * academic year and an activity to a rate and a rate period. A JTable is backed by the inner
 * AbstractTableModel, which holds the display rows, a parallel vector of record IDs, and the
 * indices of rows added or edited since the last load or save. init() must run first to fill the
 * academic year and activity name lists that both the dropdown editors and the model's save use.
 * find(id) sets the current assistant and reloads from the database, sorted by the clicked header
 * column. save(id) writes each modified row as an update or an insert, while delete removes rows
 * from the database at once and commits.
 */
package com.welrira.ucl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class TeachingAssistantActivity extends JPanel {
	private Object parent;
	private JFrame parentFrame;
	/**
	 * The assistant whose records are shown; it appears in every select, update, insert and delete
	 * the model builds, and clear() resets it to 0.
	 */
	private long teachingAssistantID;
	private TeachingAssistantActivityModel 
		teachingAssistantActivityModel = new TeachingAssistantActivityModel();
	private JTable teachingAssistantActivityTable = 
		new JTable (teachingAssistantActivityModel);
	private JScrollPane teachingAssistantActivityTableScrollPane = 
		new JScrollPane(teachingAssistantActivityTable);
	/**
	 * Last non-negative minimum selection index seen by the selection listener; it starts at 0 and
	 * is never set below 0 by that listener.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	/**
	 * Shared by the four Tab handlers: set on each key press in an editor and reset to null once a
	 * Tab has been handled.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Model column index whose field orders the query; executeQuery maps 0 to 3 onto academic
	 * year, activity, rate and rate period.
	 */
	private int sortColumn = 0;
	/**
	 * Appended directly to the order by clause, so it must stay "asc" or "desc"; the header click
	 * handler only ever assigns those two values.
	 */
	private String sortDirection = "desc";
	/**
	 * Parallel lookup lists: the name at index i in academicYearNames belongs to the ID at index i
	 * here, and index 0 is always a blank name with ID 0.
	 */
	private Vector<Integer> academicYearIDs = new Vector<Integer>();
	private Vector<String> academicYearNames = new Vector<String>();
	/**
	 * Parallel lookup lists for activities, kept the same way as the academic year lists: index 0
	 * is a blank name with ID 0.
	 */
	private Vector<Integer> activityIDs = new Vector<Integer>();
	private Vector<String> activityNames = new Vector<String>();
	
	TeachingAssistantActivity(Object parent, JFrame parentFrame) {
		// Constructor.
		
		super();
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// The table and its four columns already exist from the field initialisers, so widths,
		// renderers, editors and listeners can be attached before the panel is laid out.
		resultsTable();
		
		setLayout(new BorderLayout(0,5));
		add(setupControlPanel(), BorderLayout.NORTH); 
		add(teachingAssistantActivityTableScrollPane, BorderLayout.CENTER); 
		setBorder(new EmptyBorder(5,5,5,5));
	}
	
	//--------------------------------------------------
	private JPanel setupControlPanel() {
	//--------------------------------------------------
		// Set up and return the control panel.
		
		JButton addButton = new JButton(Images.addIcon);
		// Maximum and preferred size are both fixed so the icon buttons stay 22 by 22 pixels in
		// the flow layout.
		addButton.setMaximumSize(new Dimension(22,22));
		addButton.setPreferredSize(new Dimension(22,22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Any exception from add(), such as a database error, is shown in a dialog
					// instead of escaping the event thread.
					try {
						add();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, 
							ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		JButton deleteButton = new JButton(Images.deleteIcon);
		deleteButton.setMaximumSize(new Dimension(22,22));
		deleteButton.setPreferredSize(new Dimension(22,22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// delete() throws when no row is selected; that message reaches the user
						// through this dialog.
						delete();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, 
							ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		controlPanel.add(addButton);
		// A one-space label puts a small gap between the buttons, because the flow layout uses
		// zero gaps.
		controlPanel.add(new JLabel(" "));
		controlPanel.add(deleteButton);
		
		return controlPanel;
	}

	//----------------------------------------------------------------
	private void resultsTable() {
	//----------------------------------------------------------------
		// Initialise the results table.
	
		teachingAssistantActivityTable.
			setPreferredScrollableViewportSize(new Dimension(560, 200));
		// Column widths and cell renderers/editors are attached to the table's column objects, so
		// they must be set again whenever the table rebuilds its columns.
		setColumnSizes();
        setColumnCells();
        teachingAssistantActivityTable.setShowHorizontalLines(false);

        JTableHeader th = teachingAssistantActivityTable.getTableHeader();
        // A single header click sorts by the clicked column: a new column starts ascending and a
        // repeated click flips the direction. For example, with sortColumn 0, clicking column 1
        // gives "asc", and clicking it again gives "desc".
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = teachingAssistantActivityTable.getColumnModel();
                // The view index is converted to a model index so that sorting still targets the
                // right field after the user drags columns around; -1 means the click fell outside
                // every column.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = teachingAssistantActivityTable.convertColumnIndexToModel(viewColumn);
                if(e.getClickCount() == 1 && column != -1) {
                    if(column == sortColumn) {
                    	if(sortDirection.equals("asc"))
                    		sortDirection = "desc";
                    	else
                    		sortDirection = "asc";
                    }
                    else
                    	sortDirection = "asc";
                    sortColumn = column;
                    // Sorting is done by the database: find() re-runs the query with the new order
                    // by clause and rebuilds the table.
                    find();
                }
            }
        });

		teachingAssistantActivityTable.getSelectionModel().
			addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (selectedRow < 0)
							// The user has clicked on a blank row
							// beyond the last row.
							previousSelectedRow = 0;
						else
							// The user has selected a new row.
							previousSelectedRow = selectedRow;

						// getMinSelectionIndex returns -1 when the selection has just been
						// cleared, in which case selectedRow keeps its old value.
						int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
						if (row >= 0) {
							selectedRow = row;
						}
					}
				}
			);
	}
	
    //-------------------------------
    private void setColumnSizes() {
    //-------------------------------
    	TableColumn column = null;
    	// Academic year column
    	column = teachingAssistantActivityTable.getColumnModel().getColumn(0);
    	column.setPreferredWidth(100);
    	// Activity column.
    	column = teachingAssistantActivityTable.getColumnModel().getColumn(1);
    	column.setPreferredWidth(250);
    	// Rate column.
    	column = teachingAssistantActivityTable.getColumnModel().getColumn(2);
    	column.setPreferredWidth(60);
		// Rate per column.
    	column = teachingAssistantActivityTable.getColumnModel().getColumn(3);
    	column.setPreferredWidth(110);
    }
    
    //---------------------------
    private void setColumnCells() {
    //---------------------------
    	
    	// Column headers.
    	TableCellRenderer headerRenderer = 
    		teachingAssistantActivityTable.getTableHeader().getDefaultRenderer();
    	// The header's default renderer is shared by all four headers, so this tooltip and
    	// centring apply to every column header.
    	if (headerRenderer instanceof DefaultTableCellRenderer) {
    		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Activities");
    		((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    	}
    	
    	// Academic year name column.
    	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Academic year");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		teachingAssistantActivityTable.getColumnModel().getColumn(0)
			.setCellRenderer(renderer);
    	// The academic year editor offers the entries of academicYearNames, which init() fills;
    	// setColumnCells runs again after every reload, so a fresh editor is built each time.
    	DropdownCellEditor academicYearCellEditor = new DropdownCellEditor(academicYearNames);
    	academicYearCellEditor.addKeyListener(
    		new KeyAdapter() {
    			public void keyPressed(KeyEvent ke) {
    				lastKeyEvent = ke;
    				// Tab moves editing to the next column and Shift+Tab to the previous one,
    				// wrapping in the order 0,1,2,3. From column 0, Shift+Tab goes to column 3.
    				// Consuming the event stops the key from being processed further.
    				if (ke != null && ke.getKeyChar() == '\t') {
    					ke.consume();
    					if (lastKeyEvent.isShiftDown())
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 3);
    					else
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 1);
	    				lastKeyEvent = null;
    				}
    			}
    		}
    	);
    	teachingAssistantActivityTable.getColumnModel().getColumn(0)
    		.setCellEditor(academicYearCellEditor);
    	
    	// Activity name column.
    	renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Activity");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		teachingAssistantActivityTable.getColumnModel().getColumn(1)
			.setCellRenderer(renderer);
    	// The activity editor is built over activityNames; from this column Tab goes to the rate
    	// and Shift+Tab back to the academic year.
    	DropdownCellEditor activityCellEditor = new DropdownCellEditor(activityNames);
    	activityCellEditor.addKeyListener(
    		new KeyAdapter() {
    			public void keyPressed(KeyEvent ke) {
    				lastKeyEvent = ke;
    				if (ke != null && ke.getKeyChar() == '\t') {
    					ke.consume();
    					if (lastKeyEvent.isShiftDown())
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 0);
    					else
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 2);
	    				lastKeyEvent = null;
    				}
    			}
    		}
    	);
    	teachingAssistantActivityTable.getColumnModel().getColumn(1)
    		.setCellEditor(activityCellEditor);
    	
    	// Rate column.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Rate");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		teachingAssistantActivityTable.getColumnModel().getColumn(2)
			.setCellRenderer(renderer);
		// The rate editor wraps an AmountField using the shared amount format, and a click count
		// of 1 starts editing on a single click.
		AmountField rate = new AmountField();
		rate.setAmountFormat(Params.amountFormat);
		CellEditor editor = new CellEditor(rate);
		editor.setClickCountToStart(1);
    	editor.addKeyListener(
    		new KeyAdapter() {
    			public void keyPressed(KeyEvent ke) {
    				lastKeyEvent = ke;
    				if (ke != null && ke.getKeyChar() == '\t') {
    					ke.consume();
    					if (lastKeyEvent.isShiftDown())
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 1);
    					else
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 3);
	    				lastKeyEvent = null;
    				}
    			}
    		}
    	);
		teachingAssistantActivityTable.getColumnModel().getColumn(2)
    		.setCellEditor(editor);
		
    	// Rate per column.
    	renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Rate per");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		teachingAssistantActivityTable.getColumnModel().getColumn(3)
			.setCellRenderer(renderer);
    	// The rate period choices come from Params.ratePerNames; a name's array index is the
    	// integer stored in RatePer, which executeQuery and save convert both ways.
    	DropdownCellEditor ratePerCellEditor = new DropdownCellEditor(Params.ratePerNames);
    	ratePerCellEditor.addKeyListener(
    		new KeyAdapter() {
    			public void keyPressed(KeyEvent ke) {
    				lastKeyEvent = ke;
    				if (ke != null && ke.getKeyChar() == '\t') {
    					ke.consume();
    					if (lastKeyEvent.isShiftDown())
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 2);
    					else
    						editCell(teachingAssistantActivityTable.getSelectedRow(), 0);
	    				lastKeyEvent = null;
    				}
    			}
    		}
    	);
		teachingAssistantActivityTable.getColumnModel().getColumn(3)
    		.setCellEditor(ratePerCellEditor);
    }
    
    //-------------------------------------------
    private void scrollRowToVisible(int row) {
    //-------------------------------------------
    	
    	JViewport viewport = teachingAssistantActivityTableScrollPane.getViewport();
        // The rectangle of the row's first cell, spacing included, is moved to the viewport's
        // top-left corner, so the row ends up at the top of the visible area.
        Rectangle rect = teachingAssistantActivityTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        // The application frame is repainted so the scrolled view is drawn at once.
        Params.frame.repaint();
    }
    
    //---------------------------------------
    private void editCell(int row, int column) {
    //---------------------------------------
    	// Queue up the request to edit the cell so that it runs
    	// after any pending table change events.
    	EventQueue.invokeLater(
    		new Runnable() {
    			// Runs later on the event thread. It selects only the target row, opens its editor
    			// and gives keyboard focus to the editor's own component, so typing goes straight
    			// into the cell.
    			public void run() {
    				teachingAssistantActivityTable.clearSelection();
    				teachingAssistantActivityTable.addRowSelectionInterval(row, row);
    				teachingAssistantActivityTable.editCellAt(row, column);
    				teachingAssistantActivityTable.requestFocus();
    				// Column 2 holds the rate editor and is reached through DefaultCellEditor;
    				// every other column holds a DropdownCellEditor, matching the editors set in
    				// setColumnCells.
    				if (column == 2)
    					((DefaultCellEditor)teachingAssistantActivityTable.
    							getCellEditor(row, column)).getComponent().requestFocus();
    				else
    					((DropdownCellEditor)teachingAssistantActivityTable.
    							getCellEditor(row, column)).getComponent().requestFocus();
    			}
    		}
    	);
    }
	
    //-----------------------------------------
	private void getAcademicYears() throws Exception {
	//-----------------------------------------
		academicYearIDs.removeAllElements();
		academicYearNames.removeAllElements();
		
		// Put an empty name at the beginning of the list.
		academicYearIDs.addElement(new Integer(0));
		academicYearNames.addElement("");
		
		String query = 
			" select ID,\t" + 
			" Description from\t" + 
			" tblAcademicYear order by Description";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int academicYearID = resultSet.getInt(1);
				String academicYearName = resultSet.getString(2);
				// Names are trimmed so they match the trimmed names that executeQuery puts into
				// the table rows; a null description is still added, which keeps the two lists
				// aligned.
				if (academicYearName != null)
					academicYearName = academicYearName.trim();
				academicYearIDs.addElement(new Integer(academicYearID));
				academicYearNames.addElement(academicYearName);
			}

			resultSet.close();

		} catch(SQLException ex) {
			// The SQLException is re-thrown as a plain Exception whose message carries the SQL
			// state and the vendor error code, which callers show in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode());
		}
	}
	
    //-------------------------------------------------------------
	private int getAcademicYearID(String academicYearName) {
	//-------------------------------------------------------------
		int academicYearID = 0; // Default to none.
		for (int i = 0; i < academicYearNames.size(); i++) {
			if (academicYearName.equals(academicYearNames.elementAt(i))) {
				academicYearID = academicYearIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return academicYearID;
	}

    //-----------------------------------
	private void getActivities() throws Exception {
	//-----------------------------------
		activityIDs.removeAllElements();
		activityNames.removeAllElements();
		
		// Put an empty name at the beginning of the list.
		activityIDs.addElement(new Integer(0));
		activityNames.addElement("");
		
		String query = 
			" select ID,\t" + 
			" Description from\t" + 
			" tblActivity order by Description";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int activityID = resultSet.getInt(1);
				String activityName = resultSet.getString(2);
				if (activityName != null)
					activityName = activityName.trim();
				activityIDs.addElement(new Integer(activityID));
				activityNames.addElement(activityName);
			}

			resultSet.close();

		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode());
		}
	}
	
    //-------------------------------------------------------
	private int getActivityID(String activityName) {
	//-------------------------------------------------------
		int activityID = 0; // Default to none.
		// Returns the ID paired with the first matching activity name, or 0 when nothing matches;
		// the name must be non-null.
		for (int i = 0; i < activityNames.size(); i++) {
			if (activityName.equals(activityNames.elementAt(i))) {
				activityID = activityIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return activityID;
	}

	public void init() {
		// Initialise the table.

		// Get the academic year names.
		try {
			// If the academic years cannot be loaded, the error is shown and the activities are
			// not loaded either.
			getAcademicYears();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, 
				ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Get the activity names.
		try {
			getActivities();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, 
				ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	//---------------------
	public void clear() {
	//---------------------
		// Clear the table for a fresh start.

		teachingAssistantID = 0;
		teachingAssistantActivityModel.clear();
		setColumnSizes();
        setColumnCells();
	}
	
	//----------------------------------------------
	public void find(long teachingAssistantID) {
	//----------------------------------------------
		this.teachingAssistantID = teachingAssistantID;
		// The ID must be set before find(), because executeQuery reads it from the enclosing
		// panel.
		find();
	}
	
	//-------------------
	private void find() {
	//-------------------
		// Execute a query to get the activities of the current teaching assistant.

		// Refresh the table.
		try {
			// A query failure is reported but does not stop the rebuild, so the table still gets
			// its widths and editors back.
			teachingAssistantActivityModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// executeQuery fires a table change with a null event, which makes JTable recreate its
		// columns from the model and drop the custom widths, renderers and editors.
		setColumnSizes();
        setColumnCells();

        // Select the first row in the table if there is one.
		if (teachingAssistantActivityModel.getRowCount() < 1) {
			teachingAssistantActivityModel.clear();
			setColumnSizes();
	        setColumnCells();
		} else {
			teachingAssistantActivityTable.addRowSelectionInterval(0, 0);
			teachingAssistantActivityTable.requestFocus();
		}
	}
	
	//--------------------------
	public void add() throws Exception {
	//--------------------------
		// Add a new teaching assistant activity.
		
		if (teachingAssistantActivityTable.isEditing()) {
			if (teachingAssistantActivityTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)teachingAssistantActivityTable.getCellEditor()).stopCellEditing();
			if (teachingAssistantActivityTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)teachingAssistantActivityTable.getCellEditor()).stopCellEditing();
		}

		// The new row goes directly below the selected row, or at the top when nothing is
		// selected. For example, with row 2 selected the new row is inserted at index 3.
		int rowId = 0;
		if (teachingAssistantActivityTable.getSelectedRowCount() > 0) {
			rowId = teachingAssistantActivityTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a full table change, which clears the selection and rebuilds the columns,
		// so the selection, widths and editors are set again afterwards.
		teachingAssistantActivityModel.addRow(rowId);
		setColumnSizes();
        setColumnCells();
		teachingAssistantActivityTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		// Editing starts on the academic year cell of the new row once the queued table events
		// have been handled.
		editCell(rowId, 0);
	}
	
	//---------------------------
	public void delete() throws Exception {
	//---------------------------
		// Delete the selected teaching assistant activity.
		
		if (teachingAssistantActivityTable.isEditing()) {
			if (teachingAssistantActivityTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)teachingAssistantActivityTable.getCellEditor()).stopCellEditing();
			if (teachingAssistantActivityTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)teachingAssistantActivityTable.getCellEditor()).stopCellEditing();
		}
		
		// Any answer other than Yes, including closing the dialog, leaves the rows untouched.
		int option = JOptionPane.showConfirmDialog(parentFrame, 
			"Delete the selected record(s)", "Delete", 
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;
		
		int rowId = 0;
		if (teachingAssistantActivityTable.getSelectedRowCount() > 0) {
			rowId = teachingAssistantActivityTable.getSelectedRow();
			int[] selectRows = teachingAssistantActivityTable.getSelectedRows();
			
			// Selected rows are deleted from the highest index down, so earlier indices in the
			// captured array stay valid. With rows {1, 3} selected, row 3 is removed first and
			// then row 1.
			for (int i = teachingAssistantActivityTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				
				try {
					teachingAssistantActivityModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}
				
				// After each deletion the row above the removed one is selected (row 0 if the top
				// row was removed), so a row stays highlighted while rows remain.
				if (teachingAssistantActivityModel.getRowCount() > 0) {
					teachingAssistantActivityTable.clearSelection();
					if (rowId == 0)
						teachingAssistantActivityTable.addRowSelectionInterval(0, 0);
					else
						teachingAssistantActivityTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}

			// Commit the deletion of the records.
			try {
				// The deletions are committed together after the loop. If the commit fails, a
				// rollback is attempted, any error from the rollback is ignored, and the commit
				// error is shown.
				Params.db.commit();
			} catch(Exception ce) {
					try {
						Params.db.rollback();
					} catch(SQLException ex) {   }
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction" +
						"\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

		} else
			throw new Exception("No Row Selected");
	}

	//------------------------------------------
	public void save(long teachingAssistantID) throws Exception {
	//------------------------------------------
		this.teachingAssistantID = teachingAssistantID;
		save();
	}
	
	//-----------------
	private void save() throws Exception {
	//-----------------
		// Save the teaching assistant activities to the database.
		
		if (teachingAssistantActivityTable.isEditing()) {
			if (teachingAssistantActivityTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)teachingAssistantActivityTable.getCellEditor()).stopCellEditing();
			if (teachingAssistantActivityTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)teachingAssistantActivityTable.getCellEditor()).stopCellEditing();
		}

		try {
			// Validation and database errors from the model propagate to the caller unchanged.
			teachingAssistantActivityModel.save();
		}
		catch (Exception e) {
			throw e;
		}

		setColumnSizes();
        setColumnCells();
	}
	
	//----------------------------
	public boolean modified() {
	//----------------------------
		// Have any rows been created/modified ?
		return teachingAssistantActivityModel.modified();
	}
	
	//-------------------------------
	class TeachingAssistantActivityModel extends AbstractTableModel {
	//-------------------------------
		String[] columnNames = {"Academic Year", "Activity", "Rate","Per"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Model indices of rows that save() must write; addRow and deleteRow shift these indices
		 * so that they keep pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public TeachingAssistantActivityModel() {
			// Constructor.
		}
		
		//---------------------------
		public void executeQuery() throws Exception {
		//---------------------------
			// Get the teaching assistant activities from the database.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			AmountField rate = new AmountField();
			rate.setAmountFormat(Params.amountFormat);
			
			// Left joins keep records whose academic year or activity is missing; such rows show
			// null names and fail validation in save() until they are chosen again.
			String query = 
				" select tblTeachingAssistantActivity.ID," +
	    		"        tblAcademicYear.Description," +
	    		"        tblActivity.Description," +
	    		"        tblTeachingAssistantActivity.Rate," +
	    		"        tblTeachingAssistantActivity.RatePer" +
				" from   (tblTeachingAssistantActivity" +
				" left join tblAcademicYear on" +
				"     tblAcademicYear.ID = tblTeachingAssistantActivity.AcademicYearID)" +
				" left join tblActivity on" +
	    		"     tblActivity.ID = tblTeachingAssistantActivity.ActivityID" +
				" where  tblTeachingAssistantActivity.TeachingAssistantID = " + teachingAssistantID; 

			// Only one order by clause is added, for a sortColumn of 0 to 3; any other value
			// leaves the rows unsorted.
			if (sortColumn == 0)
	    		query = query + " order by tblAcademicYear.Description " + sortDirection;
	    	if (sortColumn == 1)
	    		query = query + " order by tblActivity.Description " + sortDirection;
	    	if (sortColumn == 2)
	    		query = query + " order by tblTeachingAssistantActivity.Rate " + sortDirection;
	    	if (sortColumn == 3)
	    		query = query + " order by tblTeachingAssistantActivity.RatePer " + sortDirection;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				
				while (resultSet.next()) {
					int ID 							=	resultSet.getInt(1);
					String academicYear				=	resultSet.getString(2);
					String activity					=	resultSet.getString(3);
					// The rate is passed through an AmountField so the cell holds text in the
					// shared amount format rather than a number.
					rate.setAmount(resultSet.getFloat(4));
					int ratePer = resultSet.getInt(5);

					if (academicYear != null) academicYear = academicYear.trim();
					if (activity != null) activity = activity.trim();
					
				    Vector<Object> newRow = new Vector<Object>();
				    newRow.addElement(academicYear);
				    newRow.addElement(activity);
				    newRow.addElement(rate.getText());
					// The stored RatePer integer is used as an index into Params.ratePerNames, and
					// the cell shows the matching name.
					newRow.addElement(Params.ratePerNames[ratePer]);
				    rows.addElement(newRow);
				    
				    Vector<Object> newKey = new Vector<Object>();
				    newKey.addElement(new Integer(ID));
				    keys.addElement(newKey);
				}
				
				resultSet.close();
				
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
						"Database error code:" + ex.getErrorCode());
			}

			// A null event tells JTable that everything changed, including the structure; any
			// exception from the listeners is ignored.
			try { fireTableChanged(null); } catch (Exception tce) { }
		} // executeQuery()
		
		//-----------------
		public void clear() {
		//-----------------
			// Clear the table.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try { fireTableChanged(null); } catch (Exception tce) { }
		}
		
		//---------------------------
		public void addRow(int rowId) {
		//---------------------------
			// Add a new row.
			 
			// Take the new row into account for the modified rows before
			// adding it to the table.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}
			
			Vector<Object> newRow = new Vector<Object>();
			// Four empty cells and a null key mark the row as new; checkDBRow returns false for
			// it, so save() inserts it.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
		    
		    Vector<Object> newKey = new Vector<Object>();
		    newKey.addElement(null);
		    keys.insertElementAt(newKey, rowId);
		    
			// The new row is marked as modified so save() validates and writes it even if it is
			// never edited.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			
		    // This fires a full table change, so the panel's add() rebuilds the column settings
		    // afterwards.
		    try { fireTableChanged(null); } catch (Exception tce) { }
		} // addRow()

		//--------------------------------
		public void deleteRow(int rowId) throws Exception {
		//--------------------------------
			// Delete the specified row.
			
			try {
				// Only a row with a key that still exists for this assistant is deleted in the
				// database; a row never saved is just dropped from the model.
				boolean DBrecord = checkDBRow(rowId);
				if (DBrecord) {
					// Delete from database.		   
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();    

					String delete = 
						" delete from tblTeachingAssistantActivity where " +
				        " TeachingAssistantID = " +
				        teachingAssistantID +
				        " and" +
						"    ID = " + ID;    
					
					Params.db_statement.executeUpdate(delete);
					
				}
            } catch(SQLException ex) {
            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
            		"Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
            	throw e;
            }
            
			// The row's own index is removed first, then higher indices move down. For example,
			// deleting row 3 from [1, 3, 5] gives [1, 4].
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			
			// Take the deleted row into account for the modified rows after it has been
			// deleted from the table.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

		   rows.removeElementAt(rowId);
		   keys.removeElementAt(rowId);
		   
		   // A row-deleted event leaves the column model intact, unlike the full change events
		   // used elsewhere.
		   fireTableRowsDeleted(rowId, rowId);
	   } // deleteRow()
               
	   //-----------------
	   public void save() throws Exception {
		//-----------------
			// Save the modified rows to the database.
		   
			AmountField rate = new AmountField();
			rate.setAmountFormat(Params.amountFormat);
			
			String saveStatement = "";
			// Each modified row is checked for four non-blank cells before anything is written for
			// it. The first failure throws at once: rows written earlier in the loop stay written,
			// and modifiedRows is not reset.
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				  
				if (((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Select an academic year");
				
				if (((String)getValueAt(rowId, 1)) == null || ((String)getValueAt(rowId, 1)).equals(""))
					throw new Exception("Select an activity");

				if (((String)getValueAt(rowId, 2)) == null || ((String)getValueAt(rowId, 2)).equals(""))
					throw new Exception("Enter a rate");
				

				if (((String)getValueAt(rowId, 3)) == null || ((String)getValueAt(rowId, 3)).equals(""))
					throw new Exception("Select a rate per");

				String academicYear =  ((String)getValueAt(rowId, 0));
				String activity =  ((String)getValueAt(rowId, 1));
				try {
					rate.setAmount(((String)getValueAt(rowId, 2)));
				}
				catch (Exception ex) {
					// At this point the rate amount is assumed
					// to be correct because it has been verified
					// in the setValueAt() method.
				}
				String ratePerName = ((String)getValueAt(rowId, 3));
				
				// Names are mapped back to IDs through the lists loaded by init(); a name missing
				// from those lists gives 0.
				int academicYearID = 0;
				if (academicYear != null)
					academicYearID = TeachingAssistantActivity.this.getAcademicYearID(academicYear);
				
				int activityID = 0;
				if (activity != null)
					activityID = TeachingAssistantActivity.this.getActivityID(activity);
				
				// The rate period name is looked up by position in Params.ratePerNames; if no name
				// matches, it falls back to index 0.
				int ratePer = 0;
				for (int i = 0; i < Params.ratePerNames.length; i++) {
					if (Params.ratePerNames[i].equals(ratePerName)) {
						ratePer = i;
						break;
					}
				}
				
				int ID = 0;
				try {
					// Is this row in the database ?
					boolean DBrecord = checkDBRow(rowId);
					if (DBrecord) {
						// Yes - Update database.
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				  	  	saveStatement = 
							" update tblTeachingAssistantActivity set" +
							"    AcademicYearID = " + academicYearID + "," +
							"        ActivityID = " + activityID + "," +
							"        Rate = " + rate.getAmount() + "," +
							"\t RatePer = " + ratePer +
							" where  TeachingAssistantID = " + teachingAssistantID +
							" and    ID = " + ID;

				  	  	try {
				  	  		Params.db_statement.executeUpdate(saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
									"Database error code:" + ex.getErrorCode());
						}
					} else {
						// No - Insert into the database.
						try {
							// The new ID is stored in the key vector before the insert, so later
							// saves and deletes treat the row as a database record.
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
							
						saveStatement = 
							" insert into tblTeachingAssistantActivity " +
						    "  (TeachingAssistantID," +
							"    ID," +
							"    AcademicYearID," +
							"    ActivityID," +
							"    Rate," +
							"    RatePer) values (" + teachingAssistantID +
							"," + ID + 
							"," + academicYearID +
							"," + activityID + 
							"," + rate.getAmount() + 
						    "," + ratePer + ")";

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
									"Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			
			// The modified list is cleared only after every row has been written without error.
			modifiedRows = new Vector<Integer>();
	   } // save()
           
	   //---------------------------------------------------------------
	   private boolean checkDBRow(int rowId) throws Exception {
	   //---------------------------------------------------------------
	   	   // Does this row have a primary key ?
		   boolean DBrecord = false;
		   // A null key means the row was never saved, so no query is made. Otherwise the record
		   // must match both this assistant and the ID.
		   if (getKeyValueAt(rowId, 0) != null) {
			   // Yes - Attempt to find that record in the database.
			   int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
			   try {
				   String query = 
				   " select 0 from   tblTeachingAssistantActivity where  TeachingAssistantID = " +
				   teachingAssistantID + " and    ID = " + ID;
				   
				   ResultSet resultSet = Params.db_statement.executeQuery(query);
				   
					if (resultSet.next())
						DBrecord = true;
					
					resultSet.close();
					
			   } catch(SQLException ex) {
				   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
						   "Database error code:" + ex.getErrorCode());
			   }
		   }
		   
		   return DBrecord;
	   }
               
	   //---------------------------
	   public int getID() throws Exception {
	   //---------------------------
		   // Generate a record id by adding 1 to the highest id for the related teaching assistant.
		   
		   int ID = 0; // Default.
		   String query = 
		   	" select MAX(ID) from   tblTeachingAssistantActivity where  TeachingAssistantID = " +
		   	 teachingAssistantID;
		   
		   try {
			   ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
					ID = resultSet.getInt(1);
				
				resultSet.close();
				
		   } catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
						"Database error code:" + ex.getErrorCode());
		   }
		   
		   ID++;
		   
		   return ID;
	   }
               
	   //------------------------------------------
	   public int getColumnCount() {
	   //------------------------------------------
	      return columnNames.length;
	   } // getColumnCount()
          
	   //------------------------------------------
	   public int getRowCount() {
	   //------------------------------------------
	  	   return rows.size();
	   } // getRowCount()
	   
	   //------------------------------------------
	   public String getColumnName(int column) {
	   //------------------------------------------
		   if (columnNames[column] != null)return columnNames[column];
		   return "";
	   }

	   //------------------------------------------
	   public Class getColumnClass(int column) {
	   //------------------------------------------
	  	   if (column == 0) return String.class;
	  	   if (column == 1) return String.class;
	  	   if (column == 2) return String.class;
	  	   if (column == 3) return String.class;
	  	   
	  	   return Object.class;
	   }

	   //--------------------------------------------
	   public boolean isCellEditable(int row, int column) {
	   //--------------------------------------------
	  	   return true;
	   }

	   //-------------------------------------------
	   public Object getKeyValueAt(int aRow, int aColumn) {
	   //-------------------------------------------
	  	   Vector<Object> key = keys.elementAt(aRow);
	  	   // Each key vector has a single element, so callers always pass column 0.
	  	   return key.elementAt(aColumn);
	   }

	   //-------------------------------------------
	   public Object getValueAt(int aRow, int aColumn) {
	   //-------------------------------------------
	  	   Vector<Object> row = rows.elementAt(aRow);
	  	   return row.elementAt(aColumn);
	   }

	   //------------------------------------------------------------
	   public void setKeyValueAt(Object value, int row, int column) {
	   //------------------------------------------------------------
		   Vector<Object> keyRow = keys.elementAt(row);
		   keyRow.setElementAt(value, column);
	   }
	   
	   //------------------------------------------
	   public void setValueAt(Object value, int row, int column) {
	   //--------------------------------------------

		   // Note that the data/cell address is constant,
		   // no matter where the cell appears on screen.
		   if (modifiedRows.indexOf(new Integer(row)) < 0)
			   modifiedRows.addElement(new Integer(row));
		   
		   // A rate is parsed and stored again in the shared amount format. If the text cannot be
		   // parsed, an error dialog is shown, the editor is reopened on the same cell, and the
		   // old value stays.
		   if (column == 2) {
			   LightAmountField rate = new LightAmountField();
			   rate.setAmountFormat(Params.amountFormat);
			   try {
				   rate.setAmount((String)value);
				   value = rate.getText();
			   }
			   catch (Exception ex) {
				    JOptionPane.showMessageDialog(parentFrame, 
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				    editCell(row, column);
				    return;
			   }
		   }

		   Vector<Object> dataRow = rows.elementAt(row);
		   dataRow.setElementAt(value, column);
		   // A single-cell update only repaints that cell; the column widths and editors are kept.
		   fireTableCellUpdated(row, column);
	   }
	   
	   //----------------------------
	   public boolean modified() {
	   //----------------------------
		   // Have any rows been created/modified ?
		   if (modifiedRows.isEmpty())
			   return false;
		   else
			   return true;
	   }

	} // class TeachingAssistantActivity.TeachingAssistantActivityModel
	
} // class TeachingAssistantActivity
