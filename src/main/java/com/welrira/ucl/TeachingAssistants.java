/*
 * Lists teaching assistant names from tblTeachingAssistant fifty at a time. A search stores an
 * optional where clause and header clicks set the sort; the inner model builds the select and
 * count queries from them, reruns the select for each page and steps over the rows before it.
 * Double-click or Enter opens TeachingAssistantDetails on a row. That dialog calls back
 * teachingAssistantAdded, teachingAssistantSaved, previousRecord and nextRecord to keep the list
 * in step, while delete removes rows from the database directly.
 */
package com.welrira.ucl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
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

/**
 * Class TeachingAssistants provides the overall class that displays the array
 * of table cells containing teaching assistant names. Buttons are provided at
 * the bottom of the frame to access previous/next sets of cell data.
 */
class TeachingAssistants extends JPanel {
	private TeachingAssistantsModel teachingAssistantsModel = new TeachingAssistantsModel();
	private JTable teachingAssistantsTable = new JTable(teachingAssistantsModel);
	private JScrollPane teachingAssistantsTableScrollPane = new JScrollPane(teachingAssistantsTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private TeachingAssistantSearchDetails teachingAssistantSearchDetails;
	/**
	 * Appended verbatim to both queries, which end at the table name, so it must start with a
	 * space; null lists every row.
	 */
	private String whereClause = null;
	/**
	 * Model index of the sorted column; only 0 adds an order by.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	/**
	 * Enter uses previousSelectedRow because JTable's default Enter binding moves the selection
	 * down on key press, before keyTyped runs, so the row the user was on is the one before the
	 * latest change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	TeachingAssistants() {
		resultsTable();
		// setup table navigation panel
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0, 10));
		add(teachingAssistantsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	private void resultsTable() {
		teachingAssistantsTable.setPreferredScrollableViewportSize(new Dimension(650, 165));
		teachingAssistantsTableScrollPane.setPreferredSize(new Dimension(660, 220));
		setColumnSizes();
		setColumnCells();
		teachingAssistantsTable.setShowHorizontalLines(false);
		JTableHeader th = teachingAssistantsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = teachingAssistantsTable.getColumnModel();
				// The click's x is mapped to a view column, then to a model column; a click past
				// the last column gives -1 and is ignored. Clicking the sorted column flips
				// between asc and desc, any other column starts at asc, and the search reruns from
				// the first page.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = teachingAssistantsTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					teachingAssistantSearch();
				}
			}
		});
		teachingAssistantsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});
		teachingAssistantsTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The cursor is reset on both paths so a failure does not leave it waiting.
				if (e.getClickCount() == 2) {
					try {
						teachingAssistantsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						teachingAssistantDetails(selectedRow);
						teachingAssistantsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						teachingAssistantsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		teachingAssistantsTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						teachingAssistantsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						teachingAssistantDetails(previousSelectedRow);
						teachingAssistantsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						teachingAssistantsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled; a search with results or a page change decides their state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					teachingAssistantsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					teachingAssistantsTable.addRowSelectionInterval(0, 0);
					teachingAssistantsTable.requestFocus();
					// Back is enabled unless the page starts at record 1, forward unless the last
					// load reached the end of the results.
					if (teachingAssistantsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (teachingAssistantsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					teachingAssistantsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					teachingAssistantsTable.addRowSelectionInterval(0, 0);
					teachingAssistantsTable.requestFocus();
					if (teachingAssistantsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (teachingAssistantsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Needed after each fireTableChanged(null), which makes JTable rebuild its columns and lose
	 * their width; setColumnCells restores the renderer for the same reason.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = teachingAssistantsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(650);
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = teachingAssistantsTable.getTableHeader().getDefaultRenderer();
		// The header renderer depends on the look and feel and may not be a
		// DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Teaching assistants");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Teaching assistant name");
		teachingAssistantsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	}

	/**
	 * Puts the row's top-left corner at the viewport origin, so the row shows at the top of the
	 * view.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = teachingAssistantsTableScrollPane.getViewport();
		Rectangle rect = teachingAssistantsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void teachingAssistantDetails(int rowID) throws Exception {
		// A negative row, which the selection listener records when nothing is selected, falls
		// back to row 0.
		if (rowID < 0)
			rowID = 0;
		long teachingAssistantID = ((Long) teachingAssistantsModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		boolean enableNext = true;
		// Previous and next are judged within the current page only: with 50 rows loaded, row 0
		// disables previous and row 49 disables next.
		if (rowID == 0)
			enablePrevious = false;
		if (rowID == (teachingAssistantsModel.getRowCount() - 1))
			enableNext = false;
		// teachingAssistantID is the primary key
		TeachingAssistantDetails teachingAssistantDetails = new TeachingAssistantDetails(this);
		teachingAssistantDetails.find(rowID, teachingAssistantID, enablePrevious, enableNext);
	}

	/**
	 * Inserts a row below the selection, or at the top, sets its key before its name, selects it
	 * and scrolls to it. It then returns the index so the dialog can later pass it to
	 * teachingAssistantSaved. The columns are reset because addRow fires a structure change.
	 */
	public Integer teachingAssistantAdded(Long teachingAssistantID, String name) throws Exception {
		int rowId = 0;
		if (teachingAssistantsTable.getSelectedRowCount() > 0) {
			rowId = teachingAssistantsTable.getSelectedRow();
			rowId++;
		}
		teachingAssistantsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		teachingAssistantsModel.setKeyValueAt(teachingAssistantID, rowId, 0);
		teachingAssistantsModel.setValueAt(name, rowId, 0);
		teachingAssistantsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		return new Integer(rowId);
	}

	public void teachingAssistantSaved(Integer rowId, Long teachingAssistantID, String name) throws Exception {
		teachingAssistantsModel.setValueAt(name, rowId, 0);
	}

	/**
	 * Moves one row up within the current page, selects only that row and reloads the dialog. Next
	 * stays enabled because the dialog came from the row below, and rowIdParam must be above 0.
	 */
	public void previousRecord(TeachingAssistantDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue();
		rowId--;
		teachingAssistantsTable.clearSelection();
		teachingAssistantsTable.addRowSelectionInterval(rowId, rowId);
		long teachingAssistantID = ((Long) teachingAssistantsModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if (rowId == 0)
			enablePrevious = false;
		details.find(rowId, teachingAssistantID, enablePrevious, true);
	}

	/**
	 * Mirror of previousRecord: rowIdParam must be below the last row of the page.
	 */
	public void nextRecord(TeachingAssistantDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue();
		rowId++;
		teachingAssistantsTable.clearSelection();
		teachingAssistantsTable.addRowSelectionInterval(rowId, rowId);
		long teachingAssistantID = ((Long) teachingAssistantsModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if (rowId == (teachingAssistantsModel.getRowCount() - 1))
			enableNext = false;
		details.find(rowId, teachingAssistantID, true, enableNext);
	}

	/**
	 * init runs the initial teaching assistant search
	 */
	public void init() {
		teachingAssistantSearch();
	}

	/**
	 * clear is called to remove all records from our table
	 */
	public void clear() {
		// Dropping the where clause makes the next search list every row.
		whereClause = null;
		teachingAssistantsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * find shows the dialog prompting for field search conditions
	 */
	public void find() {
		if (teachingAssistantSearchDetails == null)
			teachingAssistantSearchDetails = new TeachingAssistantSearchDetails(this);
		teachingAssistantSearchDetails.show();
	}

	/**
	 * teachingAssistantSearch stores the given find criteria and reruns the search
	 */
	public void teachingAssistantSearch(String whereClause) {
		this.whereClause = whereClause;
		teachingAssistantSearch();
	}

	public void teachingAssistantSearch() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		teachingAssistantsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			teachingAssistantsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no rows the navigation controls are hidden and the status says so. Otherwise the
		// first row is selected, back is disabled because a new search starts at record 1, and
		// forward depends on whether more records follow.
		if (teachingAssistantsModel.getRowCount() < 1) {
			teachingAssistantsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			teachingAssistantsTable.addRowSelectionInterval(0, 0);
			teachingAssistantsTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!teachingAssistantsModel.getEndOfRecords())
				navigateForward.setEnabled(true);
			else
				navigateForward.setEnabled(false);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		teachingAssistantsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
		TeachingAssistantDetails teachingAssistantDetails = new TeachingAssistantDetails(this);
		teachingAssistantDetails.add();
	}

	/**
	 * Rows are deleted from the highest selected index down so earlier deletions do not shift the
	 * ones still to come. Each row that still exists is removed from the database at once, then
	 * the row above it, or row 0, is selected. With nothing selected the method throws.
	 */
	public void delete() throws Exception {
		int rowId = 0;
		if (teachingAssistantsTable.getSelectedRowCount() > 0) {
			int[] selectRows = teachingAssistantsTable.getSelectedRows();
			for (int i = teachingAssistantsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				teachingAssistantsModel.deleteRow(rowId);
				if (teachingAssistantsModel.getRowCount() > 0) {
					teachingAssistantsTable.clearSelection();
					if (rowId == 0)
						teachingAssistantsTable.addRowSelectionInterval(0, 0);
					else
						teachingAssistantsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		} else
			throw new Exception("No Row Selected");
	}

	/**
	 * No cell is editable here, so the list has no pending edits to report.
	 */
	public boolean modified() {
		return false;
	}

	public void dialogClosed() {
		requestFocus();
	}

	// --------------------------------------------------------------
	// Class TeachingAssistantsModel extends AbstractTableModel for our tableModel
	// --------------------------------------------------------------
	class TeachingAssistantsModel extends AbstractTableModel {
		/**
		 * query and countQuery are rebuilt by each executeQuery, and resultSet is shared by the
		 * paging and lookup methods. firstRecordSetRow and lastRecordSetRow are the 1-based
		 * positions of the first and last loaded records; lastRecordSetRow is 0 before any load.
		 * numRecords is the count, numCurrentSetRows the size of the loaded page and
		 * numRecordSetRows the page size.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = { "Name" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		// Create a Query for the tblTeachingAssistant table
		public void executeQuery() throws Exception {
			query = " select tblTeachingAssistant.ID,"
					+ "	     tblTeachingAssistant.Name"
					+ " from   tblTeachingAssistant";
			countQuery = " select count(*)" + " from   tblTeachingAssistant";
			// The same where clause goes on both queries so the count matches the rows paged
			// through.
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			if (sortColumn == 0)
				query += " order by tblTeachingAssistant.Name " + sortDirection;
			try {
				// A failed count is shown, but paging still goes ahead with numRecords left from
				// the previous count.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resets to before the first record so nextRecordSet loads page one.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			nextRecordSet();
		}

		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
		}

		/**
		 * Returns without change at the end of the records or when saveModifications refuses.
		 * Otherwise the select runs again and lastRecordSetRow records are skipped: after records
		 * 1 to 50 it skips 50, firstRecordSetRow becomes 51 and loadRecordSet takes 51 to 100.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords)
				return;
			if (!Params.navigation.saveModifications())
				return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			loadRecordSet();
			// The peek for a following record used a row, but the set is closed here and the next
			// page reruns the select, so nothing is lost.
			resultSet.close();
		}

		/**
		 * Returns at the first page or when saveModifications refuses. It skips lastRecordSetRow
		 * minus the current page and one full page: showing 51 to 100 skips 0 and loads 1 to 50.
		 * Showing a short last page 101 to 120 skips 50, leaving lastRecordSetRow at 50, so 51 to
		 * 100 load.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1)
				return;
			if (!Params.navigation.saveModifications())
				return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			loadRecordSet();
			resultSet.close();
		}

		/**
		 * Takes up to numRecordSetRows records from the cursor, and a short page marks the end.
		 * Each record adds one to lastRecordSetRow, so the third page of 120 records labels itself
		 * Records 101 to 120 [of 120].
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				if (name != null)
					name = name.trim();
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// A full set is the last one when no record follows it
			if (numCurrentSetRows == numRecordSetRows && !resultSet.next())
				endOfRecords = true;
			try {
				fireTableChanged(null);
			} catch (Exception tce) {
			}
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
					+ getNumRecordSetRows() + "]");
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null);
			} catch (Exception tce) {
			}
		}

		/**
		 * The new row has a null name and a null key for the caller to fill; the page counters and
		 * label do not change.
		 */
		public void addRow(int rowId) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			try {
				fireTableChanged(null);
			} catch (Exception tce) {
			}
		}

		public void deleteRow(int rowId) throws Exception {
			// The database delete runs only when the row's ID still exists in
			// tblTeachingAssistant.
			if (checkDBRow(rowId))
				TeachingAssistant.deleteTeachingAssistant(((Long) getKeyValueAt(rowId, 0)).longValue());
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * A null key gives false without a query; otherwise the row exists when the select by ID
		 * returns a record.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long teachingAssistantID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				try {
					PreparedStatement statement = Params.db.prepareStatement(" select 0 from   tblTeachingAssistant where  ID = ?");
					statement.setLong(1, teachingAssistantID);
					resultSet = statement.executeQuery();
					if (resultSet.next())
						DBrecord = true;
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		/**
		 * Returns the total from countQuery, not the page size; it is shown after "of" in the
		 * label.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// --------------------------------------------------
		// Methods to implement methods declared in AbstractTableModel
		// --------------------------------------------------
		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Class getColumnClass(int column) {
			return String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * keys runs parallel to rows; column 0 holds the Long ID, or null on an added row not yet
		 * filled.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * No event is fired because keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
