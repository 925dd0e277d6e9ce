/*
 * Shows module records from the database in a read-only, sortable table that loads 50 rows at a
 * time, with back and forward buttons and a record-range label under it. A search builds a count
 * query and a paged select from an optional where clause and the chosen sort column, then fills
 * the nested ModulesModel page by page. Double-click or Enter opens a ModuleDetails dialog for the
 * chosen row. That dialog calls moduleAdded, moduleSaved, previousRecord and nextRecord to keep
 * the table and its selection in step. Deleting a row first checks the database for
 * teaching-assistant records that use the module.
 */
package com.welrira.ucl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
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
 * Class Modules provides the overall class that displays the array of table
 * cells containing module details. Buttons are provided at the bottom of the
 * frame to access previous/next sets of cell data.
 */
class Modules extends JPanel implements KeyListener {
	/**
	 * Holds only the current page of rows. Its structure-change events rebuild the table's
	 * columns, which is why column widths and renderers are reapplied after each reload.
	 */
	private ModulesModel modulesModel = new ModulesModel();
	private JTable modulesTable = new JTable(modulesModel);
	private JScrollPane modulesTableScrollPane = new JScrollPane(modulesTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private ModuleSearchDetails moduleSearchDetails;
	/**
	 * Null means no filter. It is set by moduleSearch(String), reset by clear(), and appended as
	 * is to both the count query and the page query.
	 */
	private String whereClause = null;
	/**
	 * Model column index 0 to 3, set by header clicks. Together with sortDirection ("asc" or
	 * "desc") it is turned into the ORDER BY clause in executeQuery.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Both row indexes are kept by the selection listener. previousSelectedRow holds whatever
	 * selectedRow was just before the latest selection event.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	Modules() {
		resultsTable();
		// setup table navigation panel
		JPanel navigationPanel = setupNavigationPanel();
		// The table fills the centre and the navigation bar sits below it, with a 10-pixel
		// vertical gap between them.
		setLayout(new BorderLayout(0, 10));
		add(modulesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));

	}

	private void resultsTable() {
		modulesTable.setPreferredScrollableViewportSize(new Dimension(650, 165));
		modulesTableScrollPane.setPreferredSize(new Dimension(660, 220));
		setColumnSizes();
		setColumnCells();
		modulesTable.setShowHorizontalLines(false);
		JTableHeader th = modulesTable.getTableHeader();
		// A single click on a header sorts by that column. Clicking the same column again flips
		// asc and desc, and a different column starts at asc. The search then runs again from the
		// first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = modulesTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = modulesTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX returns -1 when the click falls past the last column, so such
				// clicks are ignored.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					moduleSearch();
				}
			}
		});
		modulesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				// getMinSelectionIndex is -1 when nothing is selected; moduleDetails clamps that
				// to row 0.
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});
		modulesTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click opens the details for the row the selection listener last
				// recorded.
				if (e.getClickCount() == 2) {
					try {
						modulesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						moduleDetails(selectedRow);
						modulesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						// The cursor is reset here as well, so a failed lookup does not leave the
						// table showing the wait cursor.
						modulesTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		modulesTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// Swing's default Enter binding in a JTable moves the selection to the next row on
				// key press. By the time keyTyped runs, selectedRow has already moved, so the
				// details open for the row selected before that move.
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						modulesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						moduleDetails(previousSelectedRow);
						modulesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						modulesTable.setCursor(Cursor.getDefaultCursor());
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
		// Both buttons stay disabled until moduleSearch has loaded a page and set them from the
		// model's paging state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					modulesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// previousRecordSet fires a structure change that recreates the table columns,
					// so widths and renderers must be set again.
					setColumnSizes();
					setColumnCells();
					modulesTable.addRowSelectionInterval(0, 0);
					modulesTable.requestFocus();
					// Back is disabled only when the page starts at record 1. Forward is disabled
					// once the model has found no rows beyond this page.
					if (modulesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (modulesModel.getEndOfRecords())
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
					modulesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					modulesTable.addRowSelectionInterval(0, 0);
					modulesTable.requestFocus();
					if (modulesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (modulesModel.getEndOfRecords())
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
		// Zero rows and two columns gives two equal cells: the record-range label on the left and
		// the buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Sets preferred widths for the four model columns. It must run after every model structure
	 * change, because those changes rebuild the columns at their default widths.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = modulesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = modulesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(270);
		column = modulesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(150);
		column = modulesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(150);
	}

	/**
	 * Centres the shared header renderer and gives each of the four columns its own renderer, so
	 * each column can have its own tooltip.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = modulesTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Modules");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Module code");
		modulesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Module name");
		modulesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Course leader");
		modulesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Administrator");
		modulesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}

	/**
	 * Moves the viewport so the row's top-left corner is at its origin, then repaints the whole
	 * frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = modulesTableScrollPane.getViewport();
		Rectangle rect = modulesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Reads the module's primary key from the key vector and opens a new ModuleDetails for it. The
	 * Previous and Next flags depend on the row's place in the current page only. For example,
	 * with a 50-row page, row 0 disables Previous and row 49 disables Next.
	 */
	private void moduleDetails(int rowID) throws Exception {
		if (rowID < 0)
			rowID = 0;
		long moduleID = ((Long) modulesModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		boolean enableNext = true;
		if (rowID == 0)
			enablePrevious = false;
		if (rowID == (modulesModel.getRowCount() - 1))
			enableNext = false;
		try {
			// moduleID is the primary key
			ModuleDetails moduleDetails = new ModuleDetails(this);
			moduleDetails.find(rowID, moduleID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Inserts a new row just below the current selection, or at row 0 when nothing is selected.
	 * For example, with row 3 selected, the module goes in at index 4. It fills in the key and the
	 * four display values, selects and scrolls to the row, and returns its index for later
	 * moduleSaved calls.
	 */
	public Integer moduleAdded(Long moduleID, String moduleCode, String moduleName, String lecturer, String administrator)
			throws Exception {
		int rowId = 0;
		if (modulesTable.getSelectedRowCount() > 0) {
			rowId = modulesTable.getSelectedRow();
			rowId++;
		}
		modulesModel.addRow(rowId);
		// addRow fires a null table event that rebuilds the columns, so widths and renderers are
		// set again before the cells are filled.
		setColumnSizes();
		setColumnCells();
		// Key values are not shown, so setKeyValueAt fires no event. The ID is stored here so
		// later lookups and deletes can find the record.
		modulesModel.setKeyValueAt(moduleID, rowId, 0);
		modulesModel.setValueAt(moduleCode, rowId, 0);
		modulesModel.setValueAt(moduleName, rowId, 1);
		modulesModel.setValueAt(lecturer, rowId, 2);
		modulesModel.setValueAt(administrator, rowId, 3);
		modulesTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();
		return new Integer(rowId);
	}

	/**
	 * Updates only the four shown cells of an existing row; the key is left as it is. setValueAt
	 * fires cell-level events, so the columns are not rebuilt and no re-layout is needed.
	 */
	public void moduleSaved(Integer rowId, Long moduleID, String moduleCode, String moduleName, String lecturer,
			String administrator) throws Exception {
		modulesModel.setValueAt(moduleCode, rowId, 0);
		modulesModel.setValueAt(moduleName, rowId, 1);
		modulesModel.setValueAt(lecturer, rowId, 2);
		modulesModel.setValueAt(administrator, rowId, 3);
		save();
	}

	/**
	 * Moves the selection up one row and reloads the given details dialog with that row's key. The
	 * caller must not pass row 0, since that would select row -1. Next stays enabled because a row
	 * follows the new one.
	 */
	public void previousRecord(ModuleDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue();
		rowId--;
		modulesTable.clearSelection();
		modulesTable.addRowSelectionInterval(rowId, rowId);
		long moduleID = ((Long) modulesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if (rowId == 0)
			enablePrevious = false;
		details.find(rowId, moduleID, enablePrevious, true);
	}

	/**
	 * The mirror of previousRecord. The caller must not pass the last row of the page. Previous
	 * stays enabled because the new row always has one before it.
	 */
	public void nextRecord(ModuleDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue();
		rowId++;
		modulesTable.clearSelection();
		modulesTable.addRowSelectionInterval(rowId, rowId);
		long moduleID = ((Long) modulesModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if (rowId == (modulesModel.getRowCount() - 1))
			enableNext = false;
		details.find(rowId, moduleID, true, enableNext);
	}

	// --------------------------------------------------------------
	// Methods implementing KeyListener interface
	// --------------------------------------------------------------
	public void keyPressed(KeyEvent ke) {
	}

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * Enter typed while this panel has key focus starts the find action through Params.navigation.
	 */
	public void keyTyped(KeyEvent ke) {
		if (ke.getKeyChar() == KeyEvent.VK_ENTER)
			Params.navigation.actionFind();
	}

	/**
	 * init runs the initial module search
	 */
	public void init() {
		moduleSearch();
	}

	/**
	 * clearFilter does nothing, as there is nothing to save
	 */
	public void clearFilter() {
	}

	/**
	 * clear is called to remove all records from our table
	 */
	public void clear() {
		// Dropping the where clause makes the next search unfiltered; the sort column and
		// direction are kept.
		whereClause = null;
		modulesModel.clear();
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
		// The search dialog is created once, on the first find, and the same instance is shown
		// each time after.
		if (moduleSearchDetails == null)
			moduleSearchDetails = new ModuleSearchDetails(this);
		moduleSearchDetails.show();
	}

	/**
	 * moduleSearch stores the given find criteria and reruns the search
	 */
	public void moduleSearch(String whereClause) {
		// The fragment is pasted straight after the joins in both queries, so it must be a
		// complete SQL condition with its own leading space.
		this.whereClause = whereClause;
		moduleSearch();
	}

	public void moduleSearch() {
		// The wait cursor is set on the frame, the panel and the header, because each can show its
		// own cursor. All three are reset at the end whether or not the query failed.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		modulesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// A failed query is reported in a dialog rather than thrown, so the steps below still
			// run on whatever rows the model holds.
			modulesModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no rows, the navigation bar is hidden and the status line says nothing matched,
		// instead of showing an empty range label.
		if (modulesModel.getRowCount() < 1) {
			modulesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			modulesTable.addRowSelectionInterval(0, 0);
			modulesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh search always starts on the first page, so Back is disabled. Forward depends
			// on whether the first page already reached the end.
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!modulesModel.getEndOfRecords());
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		modulesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Any cell edit in progress is ended before the add dialog opens, so the table is not left in
	 * edit mode behind it.
	 */
	public void add() {
		if (modulesTable.isEditing())
			((DefaultCellEditor) modulesTable.getCellEditor()).stopCellEditing();
		ModuleDetails moduleDetails = new ModuleDetails(this);
		moduleDetails.add();
	}

	/**
	 * Deferred with invokeLater so the selection, edit start and focus changes run after the
	 * events already queued.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				modulesTable.clearSelection();
				modulesTable.addRowSelectionInterval(row, row);
				modulesTable.editCellAt(row, column);
				modulesTable.requestFocus();
				((DefaultCellEditor) modulesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void save() throws Exception {
	}

	/**
	 * Deletes every selected row and throws if none is selected. Each deletion may also remove the
	 * module from the database, and a failure stops the loop, leaving later rows in place.
	 */
	public void delete() throws Exception {
		if (modulesTable.isEditing())
			((DefaultCellEditor) modulesTable.getCellEditor()).stopCellEditing();
		int rowId = 0;
		if (modulesTable.getSelectedRowCount() > 0) {
			rowId = modulesTable.getSelectedRow();
			int[] selectRows = modulesTable.getSelectedRows();
			// Works from the highest selected index down, so removing a row does not shift the
			// indexes of the rows still to be deleted.
			for (int i = modulesTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					modulesModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the selection moves to the row above the deleted one, or to
				// row 0 if the first row was removed.
				if (modulesModel.getRowCount() > 0) {
					modulesTable.clearSelection();
					if (rowId == 0)
						modulesTable.addRowSelectionInterval(0, 0);
					else
						modulesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		} else
			throw new Exception("No Row Selected");
	}

	public boolean modified() {
		return false;
	}

	public void dialogClosed() {
		requestFocus();
	}

	public void refreshRows() throws Exception {
	}

	// --------------------------------------------------------------
	// Class ModulesModel extends AbstractTableModel for our tableModel
	// --------------------------------------------------------------
	class ModulesModel extends AbstractTableModel {
		/**
		 * The SQL text for the page query and the count query is rebuilt by each executeQuery call
		 * and reused by the paging methods.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = { "Code", "Name", "Course Leader", "Administrator" };
		/**
		 * rows and keys are parallel: index i in both belongs to the same record. keys holds a
		 * one-element vector with the Long module ID. addRow, deleteRow and clear keep the two
		 * vectors in step.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based number of the first record on the page.
		 * lastRecordSetRow is how many records have been read up to the end of the page.
		 * numRecordSetRows is the page size.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		// --------------------------------------------------
		// Class ModulesModel methods
		// --------------------------------------------------
		public ModulesModel() {
		}

		// Create a Query for the tblModule table
		public void executeQuery() throws Exception {
			// The column order here must match the getLong and getString indexes in loadRecordSet:
			// ID, code, name, lecturer, administrator.
			query = " select tblModule.ID,"
					+ "	     tblModule.Code,"
					+ "	     tblModule.Name,"
					+ "	     tblLecturer.Name,"
					+ "	     tblAdministrator.Name"
					+ " from   (tblModule left join tblLecturer on"
					+ "	     tblLecturer.ID = tblModule.LecturerID) left join tblAdministrator on"
					+ "	     tblAdministrator.ID = tblModule.AdministratorID";
			// The count query uses the same joins and filter as the page query but no ordering, so
			// numRecords matches the total that paging walks through.
			countQuery = " select count(*)" + " from   (tblModule left join tblLecturer on"
					+ "	     tblLecturer.ID = tblModule.LecturerID) left join tblAdministrator on"
					+ "	     tblAdministrator.ID = tblModule.AdministratorID";
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			// Only indexes 0 to 3 add an ORDER BY; any other value leaves the query unordered.
			if (sortColumn == 0)
				query += " order by tblModule.Code " + sortDirection;
			if (sortColumn == 1)
				query += " order by tblModule.Name " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblLecturer.Name " + sortDirection;
			if (sortColumn == 3)
				query += " order by tblAdministrator.Name " + sortDirection;
			// If the count fails, the error is shown and numRecords keeps its previous value,
			// while the first page still loads.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resets the paging state so nextRecordSet starts from record 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Stores count(*) in numRecords. If the query returns no row, the old value is kept. SQL
		 * errors are rethrown as plain Exceptions whose message includes the SQL state and vendor
		 * code.
		 */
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
		 * Does nothing at the end of the data, or when Params.navigation.saveModifications returns
		 * false. Otherwise it reruns the full query, skips records already passed and loads the
		 * next page.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords)
				return;
			if (!Params.navigation.saveModifications())
				return;
			// The page vectors are replaced before the query runs, so a query failure leaves the
			// model holding no rows.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			// Skips lastRecordSetRow records, leaving firstRecordSetRow one past them. For
			// example, after a 50-row first page it skips 50, so the next page starts at record
			// 51.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Steps back one page by rerunning the query and skipping every record before the start of
		 * the previous page.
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
				// The skip count takes away the current page and one full page. For example, with
				// 120 records on the page 101 to 120, it skips 120 - (20 + 50) = 50 and then loads
				// records 51 to 100.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is set back to the number of records skipped, so
				// loadRecordSet's increments bring it to the new page end.
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the current cursor position. It trims non-null
		 * strings, appends display values to rows and the ID to keys, and advances
		 * lastRecordSetRow once per row.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String code = resultSet.getString(2);
				String name = resultSet.getString(3);
				String lecturer = resultSet.getString(4);
				String administrator = resultSet.getString(5);
				if (code != null)
					code = code.trim();
				if (name != null)
					name = name.trim();
				if (lecturer != null)
					lecturer = lecturer.trim();
				if (administrator != null)
					administrator = administrator.trim();
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(code);
				newRow.addElement(name);
				newRow.addElement(lecturer);
				newRow.addElement(administrator);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// A full page is the last one when no row follows it.
			if (numCurrentSetRows == numRecordSetRows && !resultSet.next())
				endOfRecords = true;
			try {
				// A null event makes the JTable treat this as a structure change, so its columns
				// are recreated. Exceptions from the listeners are swallowed.
				fireTableChanged(null);
			} catch (Exception tce) {
			}
			// For example, the page 51 to 100 of 120 reads "Records 51 to 100 [of 120]"; the total
			// comes from getNumRecordSetRows, which returns numRecords.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
					+ getNumRecordSetRows() + "]");
		}

		/**
		 * Empties both vectors but leaves the paging counters and endOfRecords unchanged.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null);
			} catch (Exception tce) {
			}
		}

		/**
		 * Inserts a blank four-column row and a null key at the same index, so rows and keys stay
		 * aligned.
		 */
		public void addRow(int rowId) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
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

		/**
		 * Rows backed by a database record are deleted only when no teaching-assistant module or
		 * work record refers to them. Rows without such a record are only removed from the table.
		 * In both cases, removal from the model happens only if no exception was thrown.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				if (checkDBRow(rowId)) {
					long moduleID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					String code = (String) getValueAt(rowId, 0);
					if (code != null)
						code = code.trim();
					boolean assigned = false;
					// The module ID is a long from the key vector, concatenated into the query
					// text.
					String query = " select 0 from   tblTeachingAssistantModule" + " where  ModuleID = " + moduleID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							assigned = true;
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
								+ ex.getErrorCode());
					}
					if (assigned)
						throw new Exception("Module '" + code
								+ "' has been assigned to one or more teaching assistant module record(s)");
					assigned = false;
					query = " select 0 from   tblTeachingAssistantWork" + " where  ModuleID = " + moduleID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							assigned = true;
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
								+ ex.getErrorCode());
					}
					if (assigned)
						throw new Exception("Module '" + code
								+ "' has been assigned to one or more teaching assistant work record(s)");
					try {
						// Runs only after both dependency checks have found no referencing rows.
						Module.deleteModule(moduleID);
					} catch (Exception ex) {
						throw ex;
					}
				}
			} catch (Exception e) {
				throw e;
			}
			// Removes the row from both parallel vectors and fires a row-level event, so the
			// columns are kept.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Returns true only when the row has a non-null key and tblModule still has a row with
		 * that ID. A row with a null key returns false without querying.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long moduleID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0 from   tblModule" + " where  ID = " + moduleID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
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

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		/**
		 * Returns the total from the count query, not the page size.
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
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Keys have a single column, so aColumn is 0 in every call in this class.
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
		 * Fires no table event, because key values are not displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Fires an event for the single cell only, so the table repaints that cell without
		 * rebuilding its columns.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
