/*
 * Swing panel that lists, pages, sorts, adds, edits and deletes rows of the tblAcademicYear
 * database table, each holding a description, a from date and a to date. find builds an ordered
 * select through the inner table model. The model reads the result in pages of 50 rows, keeps each
 * row's database ID at the same index in a parallel key list, and tracks edited or inserted rows
 * by index until save writes them back as updates or inserts. Header clicks change the shared sort
 * column and direction and reload from the first page, while the back and forward buttons move one
 * page at a time. Most model reloads are announced with a null table event, which rebuilds the
 * table columns, so data changes are followed by setColumnSizes and setColumnCells to restore
 * widths, renderers and editors.
 */
package com.welrira.ucl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel state is one model instance plus the sort settings and the Tab tracking field; the table,
 * scroll pane and navigation controls are created once and reused across every reload.
 */
class AcademicYear extends JPanel {

	// Panel components
	private AcademicYearModel academicYearModel = new AcademicYearModel();
	/**
	 * The table stays bound to this one model; reloads replace the model's row vectors, not the
	 * model itself.
	 */
	private JTable academicYearTable = new JTable(academicYearModel);
	private JScrollPane academicYearTableScrollPane = new JScrollPane(academicYearTable);
	/**
	 * Created in setupNavigationPanel; find and clear show or hide them, and the page handlers set
	 * their enabled state.
	 */
	private JButton navigateBack, navigateForward;
	/**
	 * loadRecordSet sets its text to the first and last row positions of the page and the counted
	 * total.
	 */
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index that executeQuery turns into an order by; the starting value 1 with
	 * "desc" makes the first load list the latest start dates first.
	 */
	private int sortColumn = 1;
	/**
	 * Only "asc" or "desc" is ever assigned here, and the string is appended to the SQL order by
	 * as it stands.
	 */
	private String sortDirection = "desc";
	/**
	 * Holds the key event that an editor listener is handling; it is cleared once a Tab has been
	 * acted on.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * No data is loaded here; the table and buttons are built and laid out, and rows appear only
	 * after init or find runs.
	 */
	AcademicYear() {
		// set up the table
		resultsTable();

		// set up navigate buttons
		JPanel navigationPanel = setupNavigationPanel();

		// layout screen components
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		// The table and the navigation panel each sit in their own horizontal box, and the boxes
		// are stacked vertically.
		detailBox.add(academicYearTableScrollPane);
		navigationBox.add(navigationPanel);

		// 10 pixels of space above the table and 5 pixels between the table and the navigation
		// row.
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		add(workBox);
	}

	// initialise the results table
	private void resultsTable() {
		// The 400-pixel width matches the 240 + 80 + 80 preferred column widths set in
		// setColumnSizes.
		academicYearTable.setPreferredScrollableViewportSize(new Dimension(400, 420));

		// set column cells
		setColumnSizes();
		// This first setup covers only the initial columns; it has to be repeated after every
		// model event that rebuilds the columns.
		setColumnCells();

		academicYearTable.setShowHorizontalLines(false);

		JTableHeader th = academicYearTable.getTableHeader();
		// A header click sorts through the database query, not just the loaded page, and then
		// reloads from the first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = academicYearTable.getColumnModel();
				// The click's X position gives the view column, which is converted to the model
				// index so that dragged columns still sort by the right field; -1 means the click
				// was not on any column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = academicYearTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the same column again flips the direction; for example, the initial
					// StartDate desc becomes asc on the first click on "From Date". A different
					// column always starts ascending.
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					// If find stops at the save prompt, the new sort settings stay stored but the
					// shown page is not reloaded.
					find();
				}
			}
		});
	}

	/**
	 * Set up navigation buttons
	 */
	private JPanel setupNavigationPanel() {
		// Both buttons start disabled; find enables forward when more rows remain, and each page
		// move sets both again.
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// disable initially
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Loads the previous page, then repeats the column setup and selects a row, because the
		// model's reload rebuilds the columns and clears the selection.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet returns without change on the first page or when the save
					// prompt is cancelled; the rest of this handler still runs.
					academicYearModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					academicYearTable.addRowSelectionInterval(0, 0);
					academicYearTable.requestFocus();
					// Button states follow the model: back is off when the page starts at row 1,
					// and forward is off once endOfRecords is set.
					if (academicYearModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (academicYearModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					// On any failure the cursor is restored and the message shown; both buttons
					// keep their previous enabled state.
					navigateBack.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Mirrors the back handler but calls nextRecordSet, which returns at once when
		// endOfRecords is already true.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					academicYearModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					academicYearTable.addRowSelectionInterval(0, 0);
					academicYearTable.requestFocus();
					if (academicYearModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (academicYearModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					navigateForward.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The label fills the left cell and the two buttons the right cell of a two-column grid.
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Zero rows with two columns lets the grid add rows as needed, so the two panels sit side
		// by side in equal-width cells.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));

		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	// set results table column sizes
	private void setColumnSizes() {
		// The fixed model indices 0 to 2 rely on the model's three columns; the widths add up to
		// the 400-pixel viewport width.
		javax.swing.table.TableColumn column = null;
		// column 0
		column = academicYearTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(240);
		// column 1
		column = academicYearTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		// column 2
		column = academicYearTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
	}

	// set column renderers and editors for the resultsTable
	private void setColumnCells() {
		// *** Header renderer ***
		TableCellRenderer headerRenderer = academicYearTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by all header cells, so one tooltip and centred
		// alignment apply to every column title.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Academic Years");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// *** Academic Year Renderer ***
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		academicYearTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// Academic Year Editor
		TextField description = new TextField();
		CellEditor editor = new CellEditor(description);
		// Editing of the description starts on one click instead of the usual double click.
		editor.setClickCountToStart(1);
		// In the description editor, Tab moves to From Date (1) and Shift+Tab wraps to To Date
		// (2); consuming the event stops the table's own Tab focus move.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// VK_TAB equals the tab character, so comparing it with getKeyChar detects the Tab
				// key.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(academicYearTable.getSelectedRow(), 2);
					} else {
						editCell(academicYearTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		academicYearTable.getColumnModel().getColumn(0).setCellEditor(editor);

		// *** Date from Renderer ***
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("From date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
		academicYearTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
		// Date Editor
		DateEditor dateEditor = new DateEditor();
		// In the From Date editor, Tab moves to To Date (2) and Shift+Tab back to Description (0).
		dateEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(academicYearTable.getSelectedRow(), 0);
					} else {
						editCell(academicYearTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
		academicYearTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);

		// *** Date to Renderer ***
		dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("To date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
		academicYearTable.getColumnModel().getColumn(2).setCellRenderer(dateRenderer);
		// Date Editor
		dateEditor = new DateEditor();
		// In the To Date editor, Tab wraps to Description (0) and Shift+Tab goes back to From Date
		// (1), so Tab cycles 0, 1, 2, 0 within the selected row.
		dateEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(academicYearTable.getSelectedRow(), 1);
					} else {
						editCell(academicYearTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		academicYearTable.getColumnModel().getColumn(2).setCellEditor(dateEditor);
	}

	/**
	 * Scroll row into view
	 */
	private void scrollRowToVisible(int row) {
		// Moves the viewport so that the row's top-left corner becomes the view origin, which puts
		// the row at the top of the visible area.
		JViewport viewport = academicYearTableScrollPane.getViewport();
		Rectangle rect = academicYearTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		// force screen update
		Params.frame.repaint();
	}

	/**
	 * Edit cell
	 */
	private void editCell(int row, int column) {
		// Deferred to the event queue so that editing starts only after the current key or action
		// event has finished, including any editor it stopped.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// editCellAt installs the column's editor, and focus then goes to the editor
				// component so that typing lands in it directly.
				academicYearTable.editCellAt(row, column);
				academicYearTable.requestFocus();
				// Columns 1 and 2 use DateEditor; the editor of column 0 is reached through
				// DefaultCellEditor.
				if (column == 1 || column == 2) {
					((DateEditor) academicYearTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor) academicYearTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});
	}

	/**
	 * Generate and execute query
	 */
	public void init() {
		// Loads the first page with the current sort settings.
		find();
	}

	/**
	 * Clear the filter
	 */
	public void clearFilter() {
	}

	/**
	 * Clear the edit fields
	 */
	public void clear() {
		// Empties the model and hides the paging controls without touching the database; the
		// column setup follows because clearing rebuilds the columns.
		clearFilter();
		academicYearModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Execute query to find matching rows (ordered)
	 */
	public void find() {
		// Cancel at the save prompt keeps the page, its edits and its paging as they are. Otherwise
		// the edits are saved or dropped here, so the reload does not ask again.
		if (!Params.navigation.saveModifications()) {
			return;
		}
		// Drops the loaded rows before querying, so a failed query leaves an empty table rather
		// than the old page.
		academicYearModel.clear();
		// set cursor to hourglass while processing
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is set on the frame, the panel and the header, and all three are reset
		// together at the end.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		academicYearTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Query errors are shown rather than thrown, so the method goes on and handles the table
		// as empty.
		try {
			academicYearModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// No rows, whether none exist or the query failed: the paging controls are hidden and the
		// status line reports it.
		if (academicYearModel.getRowCount() < 1) {
			academicYearModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// highlight first row
			academicYearTable.addRowSelectionInterval(0, 0);
			academicYearTable.requestFocus();
			// initialise navigation arrows
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Back starts disabled because a fresh query always begins at row 1; forward depends
			// on whether the first page already reached the end.
			navigateBack.setEnabled(false);
			if (!academicYearModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			} else {
				navigateForward.setEnabled(false);
			}
		}
		// reset cursor to default
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		academicYearTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Add row
	 */
	public void add() {
		// Finishing an active edit first commits its value to the model before rows shift, so the
		// value lands in the right row.
		if (academicYearTable.isEditing()) {
			academicYearTable.getCellEditor().stopCellEditing();
		}
		// The new row goes just below the selected row, so a selected row 3 gives an insert at 4;
		// with no selection it goes to index 0.
		int rowId = 0;
		if (academicYearTable.getSelectedRowCount() > 0) {
			rowId = academicYearTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a full table change, which rebuilds the columns and clears the selection,
		// hence the column setup and reselection that follow.
		academicYearModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		academicYearTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		// Opens the description cell of the new row for typing.
		editCell(rowId, 0);
	}

	/**
	 * Save modifications
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		// Commits an open edit so that its value is included in the save.
		if (academicYearTable.isEditing()) {
			academicYearTable.getCellEditor().stopCellEditing();
		}
		try {
			// A failure is rethrown to the caller, and the column setup below is then skipped.
			academicYearModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Delete rows
	 */
	public void delete() throws Exception {
		// Commits an open edit before any row is removed.
		if (academicYearTable.isEditing()) {
			academicYearTable.getCellEditor().stopCellEditing();
		}
		int rowId = 0;
		if (academicYearTable.getSelectedRowCount() > 0) {
			rowId = academicYearTable.getSelectedRow();
			// The selected indices are captured once, and deleting from the highest index down
			// keeps the lower indices valid; a selection of 2 and 5 deletes 5, then 2.
			int[] selectRows = academicYearTable.getSelectedRows();
			// delete starting from the bottom up
			for (int i = academicYearTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					// A failure, such as a row still referenced by child records, ends the loop;
					// rows already deleted below it stay deleted.
					academicYearModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each deletion the selection moves to the row above the deleted one, or to
				// row 0 when the top row was deleted; nothing is selected once the model is empty.
				if (academicYearModel.getRowCount() > 0) {
					academicYearTable.clearSelection();
					if (rowId == 0) {
						academicYearTable.addRowSelectionInterval(0, 0);
					} else {
						academicYearTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			// With no selection nothing is deleted, and the caller receives this message.
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Return state of modifcations made-yes/no
	 */
	public boolean modified() {
		// if the table model has been modified
		return academicYearModel.modified();
	}

	// Inner class to describe our table model
	class AcademicYearModel extends AbstractTableModel {
		/**
		 * Built by executeQuery and rerun for every page move; countQuery gives the total used for
		 * end of records and the label.
		 */
		String query, countQuery;

		/**
		 * Shared result set slot that the query methods reassign and close after use.
		 */
		ResultSet resultSet;

		/**
		 * Header titles; their number also fixes the column count at 3.
		 */
		String[] columnNames = { "Description", "From Date", "To Date" };

		/**
		 * rows holds the visible values of each row (description, from date, to date); keys holds,
		 * at the same index, a one-element vector with the database ID, or null for an unsaved
		 * row, so the two are always inserted and removed together.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Model row indices with unsaved edits or inserts; each index appears at most once, and
		 * addRow and deleteRow shift the indices so they keep pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// number/sequence of records
		boolean endOfRecords = false;
		/**
		 * 1-based positions in the ordered result: first and last row of the shown page, with
		 * lastRecordSetRow at 0 before any load; the second page of 120 records shows 51 to 100.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * Total from countQuery; reaching it while loading sets endOfRecords.
		 */
		int numRecords = 0;
		/**
		 * Rows loaded into the current page; deletions lower it.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size: at most 50 rows are loaded per page.
		 */
		int numRecordSetRows = 50;

		public AcademicYearModel() {
		}

		// generate sql query
		public void executeQuery() throws Exception {
			// create the select query
			query = " select ID," + "        Description," + "        StartDate," + "        EndDate" + " from   tblAcademicYear";
			// count query
			countQuery = " select count(*) from   tblAcademicYear";
			// apply order by clause
			if (sortColumn == 0) {
				// Model columns map to table fields: 0 to Description, 1 to StartDate, 2 to
				// EndDate; a sortColumn outside 0 to 2 adds no order by.
				query += " order by Description " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by StartDate " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by EndDate " + sortDirection;
			}
			// get total number of records
			try {
				// A failed count is shown but not thrown, so paging goes on with the previous
				// numRecords value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// do the query
			firstRecordSetRow = 1;
			// With lastRecordSetRow at 0, nextRecordSet skips nothing and loads rows 1 to 50,
			// while firstRecordSetRow stays 1.
			lastRecordSetRow = 0;
			// Cleared so that nextRecordSet does not return early after an earlier load reached
			// the end.
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Get the total number of records
		 * 
		 * @throws Exception
		 */
		public void getNumRecords() throws Exception {
			// If the count returns no row, numRecords keeps its old value; SQL errors are rethrown
			// as plain exceptions carrying the message, the SQL state and the vendor error code,
			// the same format the other query methods use.
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		// get next group of records
		public void nextRecordSet() throws Exception {
			// if end of records then return
			if (endOfRecords) {
				// Once the last page is loaded, further calls change nothing.
				return;
			}
			// save current modifications
			if (!Params.navigation.saveModifications()) {
				// A cancelled save prompt leaves the page, its edits and the paging counters
				// unchanged.
				return;
			}

			// The page's rows, keys and pending edits are replaced, not merged.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				// The full query runs again for each page, and the cursor is then moved forward
				// row by row to the start of the page.
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// position cursor depending on last record set
			if (lastRecordSetRow > 0) {
				// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them; after
				// page 1 to 50, 50 rows are skipped and firstRecordSetRow becomes 51.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				// loadRecordSet then raises lastRecordSetRow once for each row it reads, for
				// example from 50 to 100.
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		// get previous group of records
		public void previousRecordSet() throws Exception {
			// if first set of records then return
			if (firstRecordSetRow == 1) {
				// Nothing comes before the first page.
				return;
			}
			// save current modifications
			if (!Params.navigation.saveModifications()) {
				// A cancelled save prompt leaves the page and its counters as they are.
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				// As in nextRecordSet, the query runs again and the cursor is walked forward to
				// the start of the wanted page.
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// position cursor one group of records back depending on
			// last record set
			if (firstRecordSetRow > 1) {
				// reset variables after last group
				endOfRecords = false;
				// position before first record
				firstRecordSetRow = 1;
				// Skips rows up to the start of the previous page. Viewing 101 to 130 (30 rows),
				// 130 - (30 + 50) = 50 rows are skipped, firstRecordSetRow ends at 51 and the
				// previous page shows 51 to 100. Viewing 51 to 100, 100 - (50 + 50) = 0, so
				// nothing is skipped and firstRecordSetRow stays 1.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is set to the number of rows skipped, because loadRecordSet
				// adds one for each row it loads. In the example it grows from 50 back to 100. A
				// row deleted from the first page can take the difference below 0, when none are
				// skipped.
				lastRecordSetRow = Math.max(0, lastRecordSetRow - (numCurrentSetRows + numRecordSetRows));
			}

			try {
				// Loads up to 50 rows from the new position; endOfRecords is set again if the
				// counted total is reached.
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Load the next group of records
		 * 
		 * @throws Exception
		 */
		private void loadRecordSet() throws Exception {
			// create light date fields for date manipulation
			LightDateField startDate = new LightDateField();
			// Two reused date fields convert database dates using the configured display and
			// database formats.
			startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField endDate = new LightDateField();
			endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			// Counts the rows of this page only, while lastRecordSetRow keeps growing across
			// pages.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// Running out of result rows before 50 also ends paging, which covers a total that
				// changed after the count.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				// Columns are read by position, in the order of the select: ID, Description,
				// StartDate, EndDate.
				int ID = resultSet.getInt(1);
				String description = resultSet.getString(2);
				startDate.setDate(resultSet.getDate(3));
				endDate.setDate(resultSet.getDate(4));

				// trim values
				if (description != null) {
					// Descriptions are trimmed on load, and again on save and on delete.
					description = description.trim();
				}
				// add new row
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(description);
				// start date
				if (startDate.getText().equals("")) {
					newRow.addElement(null);
				} else {
					newRow.addElement(startDate.getDate().getTime());
				}
				// end date
				if (endDate.getText().equals("")) {
					newRow.addElement(null);
				} else {
					newRow.addElement(endDate.getDate().getTime());
				}
				// add row to model
				rows.addElement(newRow);

				// add new row to keys
				Vector<Object> newKey = new Vector<Object>();
				// The ID goes into keys at the same index as its row.
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
				// if reached end of table
				if (lastRecordSetRow == numRecords) {
					// Reaching the counted total ends paging even when this page is full, so 100
					// records end on the second page without an empty third page.
					endOfRecords = true;
				}
			}

			// notify listeners that the data changed
			try {
				// A null event makes JTable treat the change as structural: it clears the
				// selection and, with auto-created columns, rebuilds the columns, which drops
				// custom widths, renderers and editors.
				fireTableChanged(null);
			} catch (Exception tce) {
			}

			// update number of records current set
			navigateLabel
					.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// clear all data
		public void clear() {
			// Only the loaded data and the pending edits are dropped; the paging counters keep
			// their values.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// notify listeners that the data changed
			try {
				// The same null event as in loadRecordSet, so callers must repeat the column
				// setup.
				fireTableChanged(null);
			} catch (Exception tce) {
			}
		}

		// insert row model
		public void addRow(int rowId) {
			// update modified rows
			for (int i = 0; i < modifiedRows.size(); i++) {
				// Pending indices at or after the insert point move down by one; pending {2, 5}
				// with an insert at 3 become {2, 6}, and 3 is then added for the new row.
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			// insert model row
			Vector<Object> newRow = new Vector<Object>();
			// One null cell per column; a blank row fails the save checks until all three cells
			// are filled.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			// add row to keys
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as not yet stored, so save inserts it with a newly
			// generated ID.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// The new row is pending from the start, so even an untouched blank row is checked on
			// save.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			// notify listeners that the data changed
			try {
				fireTableChanged(null);
			} catch (Exception tce) {
			}
		}

		// delete row
		public void deleteRow(int rowId) throws Exception {
			// delete row from db
			try {
				// Only rows already stored are checked and deleted in the database; an unsaved row
				// is just removed from the model.
				if (checkDBRow(rowId)) {
					// fetch value that must be deleted
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					String description = (String) getValueAt(rowId, 0);
					// trim values
					if (description != null) {
						description = description.trim();
					}
					// check for child table records==========================
					// check tblModuleTerm
					boolean assigned = false;
					// The integer ID from the key is concatenated into both child-table checks and
					// into the delete.
					String query = " select 0 from   tblModuleTerm" + " where  AcademicYearID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					// A reference in tblModuleTerm blocks the delete with a message that names the
					// description; the row and the counters stay unchanged.
					if (assigned) {
						throw new Exception(
								"Academic year '" + description + "' has been assigned to one or more module term record(s)");
					}
					
					// check tblTeachingAssistantActivity
					assigned = false;
					query = " select 0 from   tblTeachingAssistantActivity" + " where  AcademicYearID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					// The same rule holds for tblTeachingAssistantActivity; both checks must pass
					// before anything is deleted.
					if (assigned) {
						throw new Exception(
								"Academic year '" + description + "' has been assigned to one or more teaching assistant activity record(s)");
					}

					// delete record===========================================
					String delete = " delete from tblAcademicYear" + " where  ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					// One stored row fewer comes before the next page, so the paging counts drop by one.
					lastRecordSetRow--;
					numCurrentSetRows--;
					// numRecords also drops, so the end-of-records test on the next load compares
					// against the new total.
					numRecords--;
				}
			} catch (Exception e) {
				throw e;
			}

			// update modified rows
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			// remove model row
			rows.removeElementAt(rowId);
			// rows and keys lose the same index so they stay aligned; the row-deleted event that
			// follows, unlike the null event, keeps the table's columns.
			keys.removeElementAt(rowId);
			// notify listeners that the data changed
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Save table modifications
		 * 
		 * @throws Exception
		 */
		public void save() throws Exception {
			// create light date fields for date manipulation
			LightDateField startDate = new LightDateField();
			// The date fields turn the row's dates into the database form that getDBDate supplies
			// for the SQL text.
			startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField endDate = new LightDateField();
			endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			String saveStatement = "";
			// process all modifications
			for (int row = 0; row < modifiedRows.size(); row++) {
				// Rows are processed in the order they became pending. The checks run per row
				// during the loop, so an invalid row stops the save after the earlier rows are
				// already written, and modifiedRows still lists all of them.
				int rowId = modifiedRows.elementAt(row).intValue();

				// basic checks========================================
				if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).trim().equals("")) {
					throw new Exception("Enter a description");
				}
				if ((Date) getValueAt(rowId, 1) == null) {
					throw new Exception("Enter a from date");
				}
				if ((Date) getValueAt(rowId, 2) == null) {
					throw new Exception("Enter a to date");
				}

				String description = (String) getValueAt(rowId, 0);
				// convert dates
				try {
					// The null checks above guarantee that both dates are present here.
					startDate.setDate((Date) getValueAt(rowId, 1));
				} catch (Exception ex) {
				}
				try {
					endDate.setDate((Date) getValueAt(rowId, 2));
				} catch (Exception ex) {
				}
				// trim values
				if (description != null) {
					description = description.trim();
				}
				// update or insert new record?
				int ID = 0;
				// checkDBRow decides between update and insert: a stored ID still found in the
				// table is updated; a null key, or an ID no longer in the table, leads to an
				// insert with a newly generated ID.
				try {
					// determine if database row exists
					if (checkDBRow(rowId)) {
						// database row exists, so update
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						// create the update query
						saveStatement = " update tblAcademicYear" + " set    Description = ?," + "        StartDate = "
								+ startDate.getDBDate() + "," + "        EndDate = " + endDate.getDBDate() + " where\t ID = " + ID;
						// The description is bound as the single ? parameter, while the dates from
						// getDBDate and the ID are written into the statement text.
						try {
							executeDescriptionUpdate(saveStatement, description);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					} else {
						// database row does not exist, so insert
						// generate unique ID
						try {
							// The new ID is stored in keys before the insert runs; once the insert
							// succeeds, later saves of this row find it and update it instead of
							// inserting again.
							ID = (int) IDGenerator.getID("tblAcademicYear", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						// create the insert query
						saveStatement = " insert into tblAcademicYear" + "   (ID," + "    Description," + "    StartDate," + "    EndDate)"
								+ " values (" + ID + ",?," + startDate.getDBDate() + "," + endDate.getDBDate() + ")";
						try {
							executeDescriptionUpdate(saveStatement, description);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// clear modified rows
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Prepares the statement on the connection of the shared statement, binds the description
		 * as parameter 1, and closes the prepared statement in finally, even when the update
		 * throws.
		 */
		private void executeDescriptionUpdate(String statement, String description) throws SQLException {
			PreparedStatement ps = Params.db_statement.getConnection().prepareStatement(statement);
			try {
				ps.setString(1, description);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}

		/**
		 * Check whether record exists on the db
		 * 
		 * @param rowId
		 * @throws Exception
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			// Returns false without querying when the key is null, that is for rows made by addRow
			// and not yet saved.
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				try {
					String query = " select 0" + " from   tblAcademicYear" + " where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		// return position of first record set row
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		// return position of last record set row
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		// return number of current set rows
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		// return total number of rows
		public int getNumRecordSetRows() {
			// Returns numRecords, the counted total shown as the "of" figure in the label, not the
			// page size of 50.
			return numRecords;
		}

		// return end of records
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// overridden TableModel methods================================
		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		 * Column classes let JTable choose an editor or renderer by type; setColumnCells installs
		 * explicit ones for all three columns.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return Date.class;
			} else if (column == 2) {
				return Date.class;
			} else {
				return Object.class;
			}
		}

		public boolean isCellEditable(int row, int column) {
			// Every cell is editable, including the dates of rows already stored.
			return true;
		}

		/**
		 * Row values come from rows and IDs from keys at the same index; an index out of range
		 * throws from Vector.elementAt.
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Any edit marks the row pending, even one that leaves the value equal; the cell-updated
		 * event that follows does not rebuild the columns.
		 */
		public void setValueAt(Object value, int row, int column) {
			// add row to modified rows
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			// update row data
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// notify listeners that the data changed
			fireTableCellUpdated(row, column);
		}

		/**
		 * Key changes fire no event because the keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// return state of modifcations made-yes/no
		public boolean modified() {
			// if the table model has been modified
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}

	/*
	 * A class implementing the Date Table Cell Renderer
	 */
	class DateRenderer extends DefaultTableCellRenderer {
		/**
		 * Created on first use in setValue, with the default locale's default date style.
		 */
		DateFormat formatter;

		public DateRenderer() {
			super();
			setVerticalAlignment(JLabel.TOP);
		}

		public void setValue(Object value) {
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			// A null value is shown as empty text.
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	/*
	 * a class implementing the DateField TableCellEditor interface
	 */
	class DateEditor extends JDatePicker implements TableCellEditor {

		/**
		 * Holds the listeners that JTable registers while this editor is installed, which tell it
		 * that editing stopped or was cancelled.
		 */
		protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

		DateEditor() {
			// Short date style for the text part, and editable so that dates can be typed as well
			// as picked.
			setDateFormat(DateFormat.SHORT);
			setEditable(true);
			addDateSelectionListener(new DateSelectionAdapter() {

				@Override
				public void dateSelectionChanged(DateSelectionEvent e) {
					// Picking a date ends editing at once, so the table reads getSelectedDate and
					// stores it through setValueAt.
					stopCellEditing();
				}

			});
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			// The cell value must be a Date or null, and it becomes the picker's selection.
			setSelectedDate((java.util.Date) value);
			return this;
		}

		public Component getComponent() {
			return this;
		}

		public Object getCellEditorValue() {
			return getSelectedDate();
		}

		/**
		 * Any event may start editing, and the cell is selected while it is being edited.
		 */
		public boolean isCellEditable(EventObject eo) {
			return true;
		}

		public boolean shouldSelectCell(EventObject eo) {
			return true;
		}

		public boolean stopCellEditing() {
			// No validation: stopping always succeeds, and the listeners read the current
			// selection.
			fireEditingStopped();
			return true;
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public void addCellEditorListener(CellEditorListener cel) {
			listeners.addElement(cel);
		}

		public void removeCellEditorListener(CellEditorListener cel) {
			listeners.removeElement(cel);
		}

		protected void fireEditingCanceled() {
			ChangeEvent ce = new ChangeEvent(this);
			// Listeners are notified from the last registered to the first, with one new event per
			// call.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.elementAt(i).editingCanceled(ce);
			}
		}

		protected void fireEditingStopped() {
			ChangeEvent ce = new ChangeEvent(this);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.elementAt(i).editingStopped(ce);
			}
		}
	}
}
