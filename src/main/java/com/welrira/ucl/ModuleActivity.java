/*
 * Shows and edits the set of activities linked to one module, keeping an in-memory table model in
 * step with the tblModuleActivity link table. find(long) sets the module key and reloads the
 * model. add() opens a modal picker over every tblActivity row and inserts the chosen ones as
 * pending rows. delete() removes selected rows and issues the SQL delete at once for rows already
 * stored, while save(long) inserts the pending rows that are not yet in the database. The panel
 * and its inner model share moduleID, sortColumn, sortDirection and deletedRows, and the model
 * tracks pending inserts by row index in modifiedRows, which insertions and deletions shift to
 * keep aligned.
 */
package com.welrira.ucl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Holds the module key and sort state that the inner model reads when it builds SQL, so moduleID
 * must be set through find(long) or save(long) before any query, delete or insert runs.
 */
class ModuleActivity extends JPanel {

    /**
     * Owner for the error dialogs and for the modal activity picker.
     */
    private JFrame parentFrame;
    private Object parent;

    // Controls
    private ModuleActivitiesModel moduleActivitiesModel = new ModuleActivitiesModel();
    /**
     * The model has exactly one column, so every column-level setup below addresses column 0 only.
     */
    private JTable		moduleActivitiesTable = new JTable(moduleActivitiesModel);
    private JScrollPane  	moduleActivitiesTablePane = new JScrollPane(moduleActivitiesTable);
    
    // Heading Key
    private long                moduleID;
    
    // Order by default to first column
    private int			sortColumn = 0;
    /**
     * Holds only "asc" or "desc", because it is appended as written to the order by clause.
     */
    private String 		sortDirection = "asc";

    /**
     * Set by the model's deleteRow when a stored link was removed, and reset by clear and save; it
     * makes modified() report a change even when no pending inserts remain.
     */
    private boolean 		deletedRows = false;

    // ---------------------------------------------------------------------------
    // Class Constructor
    // ---------------------------------------------------------------------------
    ModuleActivity(Object parent, JFrame parentFrame) {

        this.parent =  parent;
        this.parentFrame =  parentFrame;

	// Control Panel
	JPanel controlPanel = setupControlPanel();

	// Setup Table and Cell
	resultsTable();

        setLayout(new BorderLayout(0,5));

	// Add panels
        add(controlPanel, BorderLayout.NORTH);
        add(moduleActivitiesTablePane, BorderLayout.CENTER);
	
	// Set empty border
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    // ---------------------------------------------------------------------------
    // Setup Button panel
    // ---------------------------------------------------------------------------
    private JPanel setupControlPanel(){

	// add button
	JButton addButton = new JButton(Images.addIcon);
	// Fixed 22x22 icon buttons, so the control strip stays one small row.
	addButton.setMaximumSize(new Dimension(22, 22));
	addButton.setPreferredSize(new Dimension(22, 22));
	addButton.setToolTipText("Add record");
	addButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		    // No try block is needed here, because add() reports its own SQL errors and returns.
		    add();
		}
	    });

	// delete button
	JButton deleteButton = new JButton(Images.deleteIcon);
	deleteButton.setMaximumSize(new Dimension(22, 22));
	deleteButton.setPreferredSize(new Dimension(22, 22));
	deleteButton.setToolTipText("Delete record");
	deleteButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		    try{
			// delete() throws both the "No Row Selected" case and wrapped database errors, and
			// each one ends up as an error dialog.
			delete();
		    } catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });

	// Add buttons to panel
	JPanel controlPanel = new JPanel();
	// Left-aligned, with a 3-pixel horizontal gap and no vertical gap between the buttons.
	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
	controlPanel.add(addButton);
	controlPanel.add(deleteButton);

	return controlPanel;
    }

    // ---------------------------------------------------------------------------
    // Table Setup
    // ---------------------------------------------------------------------------
    private void resultsTable(){

	// Set preferred size for viewport
	moduleActivitiesTable.setPreferredScrollableViewportSize(new Dimension(190, 150));
	moduleActivitiesTablePane.setPreferredSize(new Dimension(200, 185));

        // column sizes and cell content
	setColumnSizes();
	// Both setup calls are repeated after every fireTableChanged(null), because JTable treats a
	// null event as a structure change and rebuilds its columns, losing the width and renderer set
	// here.
	setColumnCells();

	// Hide horizontal lines
	moduleActivitiesTable.setShowHorizontalLines(false);

	// Sorting of table
	JTableHeader th = moduleActivitiesTable.getTableHeader();
	th.addMouseListener(new MouseAdapter() {

		public void mouseClicked(MouseEvent e) {
		    TableColumnModel columnModel = moduleActivitiesTable.getColumnModel();
		    // getColumnIndexAtX returns -1 when the click lies past the last column;
		    // convertColumnIndexToModel passes -1 through, which the test below rejects.
		    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		    int column = moduleActivitiesTable.convertColumnIndexToModel(viewColumn);

		    // Execute sort SQL statement on first click, once unsaved rows are saved
		    if ((e.getClickCount() == 1) &&  (column != -1) && !modified()){

			// A click on the current sort column toggles the direction, so two clicks on column 0
			// go asc to desc and back to asc; a click on a different column starts again at asc.
			if (column == sortColumn){
			    if (sortDirection.equals("asc"))
				sortDirection = "desc";
			    else
				sortDirection = "asc";
			}else{
			    sortDirection = "asc";
			}
			sortColumn = column;
			// Only sortColumn 0 adds an order by clause in executeQuery, so this reload follows
			// the new direction.
			find();
		    }

		}//mouseClicked

	    });

    }

    // ---------------------------------------------------------------------------
    // Column Sizes
    // ---------------------------------------------------------------------------
    private void setColumnSizes(){

        TableColumn column = null;
        column = moduleActivitiesTable.getColumnModel().getColumn(0);
        // The single column takes the full 190-pixel viewport width.
        column.setPreferredWidth(190);

    }

    // ---------------------------------------------------------------------------
    // Column Cell Content
    // ---------------------------------------------------------------------------
    private void setColumnCells(){

	// Column Header
        TableCellRenderer headerRenderer =  moduleActivitiesTable.getTableHeader().getDefaultRenderer();
	// The header renderer is shared by every column, so the tooltip and centring apply to the
	// whole header; the type check skips a look and feel whose header renderer is not a
	// DefaultTableCellRenderer.
	if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Applicable Activities");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
	}

	// Rows
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	// Tooltip Text
	renderer.setToolTipText("Activity");
	// Align left
	renderer.setHorizontalAlignment(JLabel.LEFT);

        // The renderer is bound to the column object, so it has to be set again after each column
        // rebuild.
        moduleActivitiesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    }

    // ---------------------------------------------------------------------------
    // Scroll to Row
    // ---------------------------------------------------------------------------
    private void scrollRowToVisible(int row){

	// Moves the cell's top-left corner to the top of the viewport, instead of scrolling only as
	// far as needed.
	JViewport viewport = moduleActivitiesTablePane.getViewport();
	Rectangle rect = moduleActivitiesTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());

    }

    // ---------------------------------------------------------------------------
    // Initialise
    // ---------------------------------------------------------------------------
    public void init(){

    }

    // ---------------------------------------------------------------------------
    // Clear Screen
    // ---------------------------------------------------------------------------
    public void clear(){

	// The model's clear fires a structure change, which is why the column setup follows.
	moduleActivitiesModel.clear();
	setColumnSizes();
	setColumnCells();

	// Dropping the rows also forgets any deletions already sent to the database, so modified()
	// becomes false.
	deletedRows = false;

    }

    // ---------------------------------------------------------------------------
    // Find/search for module activities
    // ---------------------------------------------------------------------------
    public void find(long ModuleID){

	// Set key
	this.moduleID = ModuleID;

	// execute
	find();

    }

    private void find(){

	// Re-querying replaces rows, keys and modifiedRows, so rows added but not yet saved are
	// dropped; a header click for sorting therefore waits until they are saved.
	try{
	    // executeQuery replaces the vectors before it queries, so after a SQL failure the model
	    // holds only the rows read before the error, and the count check below still runs.
	    moduleActivitiesModel.executeQuery();
	    setColumnSizes();
          setColumnCells();
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
	}

	// Clear table when there are no matching applicable activities
        if (moduleActivitiesModel.getRowCount() < 1) {

	    // clear fires a table change; this matters after a failed query, because executeQuery
	    // returns before it fires any event.
	    moduleActivitiesModel.clear();
	    setColumnSizes();
	    setColumnCells();

        } else {
            // Selecting row 0 means a following add inserts after the first row and a delete has a
            // target.
            moduleActivitiesTable.addRowSelectionInterval(0, 0);
            moduleActivitiesTable.requestFocus();
        }

    }

    // ---------------------------------------------------------------------------
    // Add/Insert a row
    // ---------------------------------------------------------------------------
    private void add(){

	// Parallel vectors: index i in both describes the same activity, so a JList index maps
	// straight back to its ID.
	Vector<Long> activityIDs = new Vector<Long>();
	Vector<String> activityNames = new Vector<String>();

	String query = 	" select ID," +
	    		"\t Description" +
			" from\t tblActivity" +
			" order by Description";
	try{
	    // Uses the shared statement from Params; running another query on the same Statement
	    // closes any ResultSet it still had open.
	    ResultSet resultSet =  Params.db_statement.executeQuery(query);
            while (resultSet.next()){
	        long activityID =  resultSet.getLong(1);
	        String activityName =  resultSet.getString(2);
	        if (activityName != null){
		    activityName = activityName.trim();
	        }
		activityIDs.addElement(new Long(activityID));
		activityNames.addElement(activityName);
	    }
	    resultSet.close();
	}catch (SQLException ex) {
	    JOptionPane.showMessageDialog(parentFrame, 
					  ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), 
					  "Error", 
					  JOptionPane.ERROR_MESSAGE);	
	    // On a query failure the picker is never shown.
	    return;
	}

	// Dialog box
	final EscapeDialog dialog = new EscapeDialog(parentFrame, "Activities", true);

	// Interface components
	JList activities = new JList(activityNames);
	JScrollPane activitiesPane = new JScrollPane(activities);
	JButton okay = new JButton("Ok");

	// Enforce a minimum size of 100x100
	int height = (int) activitiesPane.getPreferredSize().getHeight();
	// The pane's preferred size is raised to at least 100 on each side, so a preferred 80x300
	// becomes 100x300.
	int width = (int) activitiesPane.getPreferredSize().getWidth();
	if (height < 100)
	    height = 100;
	if (width < 100)
	    width = 100;
	
	// dialog appearance
	activitiesPane.setPreferredSize(new Dimension(width, height));
	okay.setMnemonic('O');
	okay.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		    // Ok only disposes the dialog; the list keeps its selection, which is read once
		    // setVisible returns.
		    dialog.dispose();
		}
	    });

	// Create inner panel
	JPanel dialogPanel = new JPanel();

	// layout manager
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	dialogPanel.setLayout(layout);
	// The list and the button sit side by side in one grid row, both anchored to the top, and the
	// button's 10-pixel left inset separates it from the list.
	constraints.anchor = GridBagConstraints.NORTH;

	// Add components
	layout.setConstraints(activitiesPane, constraints);
	dialogPanel.add(activitiesPane);

	constraints.insets = new Insets(5,10,0,0);
	layout.setConstraints(okay, constraints);
	dialogPanel.add(okay);

	// Add inner panel to outer dialog
	dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));
	// A centred FlowLayout with no gaps keeps the inner panel at its preferred size.
	dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
	dialog.getContentPane().add(dialogPanel);

	// Show dialogue
	dialog.setIconImage(Images.iconImage);
	dialog.pack();

	// Centre on screen
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension dialogSize = dialog.getSize();
        // The clamps affect only the position sum and never resize the dialog; for example, a
        // 1200-pixel-high dialog on a 1080 screen is treated as 540 high, giving y = (1080 - 540)
        // / 2 = 270.
        if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
	dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

	// Execution waits here until Ok disposes the dialog.
	dialog.setVisible(true);

        // Check if cancel pressed or nothing in list is selected
        if (activities.getSelectedIndices().length == 0){
	    return;
	}


	// Add all the selected activities to the model
	for (int i = 0; i < activities.getSelectedIndices().length; i++){
	    // getSelectedIndices is ascending, so picks are handled in list order.
	    int row = activities.getSelectedIndices()[i];

	    // The list index is valid for both parallel vectors because the list was built from
	    // activityNames.
	    Long activityID = activityIDs.elementAt(row);
	    String activityName = activityNames.elementAt(row);

	    // Check for Duplicates
	    if (moduleActivitiesModel.getKeys().indexOf(activityID) < 0){

		// Each pick goes after the selected row, or to the top when none is selected. Since addRow
		// clears the selection and only the new row is reselected, picks X and Y with row 0
		// selected land at rows 1 and 2, in list order.
		int rowId = 0;
		if (moduleActivitiesTable.getSelectedRowCount() > 0){
		    rowId = moduleActivitiesTable.getSelectedRow();
		    rowId++;
		}

		// addRow marks the row as pending, and the setValueAt call below finds it already listed,
		// so it is not added twice.
		moduleActivitiesModel.addRow(rowId);
		// The key is null between addRow and this call; the duplicate check for later picks
		// depends on it being set here.
		moduleActivitiesModel.setKeyValueAt(activityID, rowId);
		moduleActivitiesModel.setValueAt(activityName,rowId,0);
		setColumnSizes();
		setColumnCells();
		// addRow's null event cleared any selection, so afterwards only the new row is selected.
		moduleActivitiesTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
	    }
	}

    }

    // ---------------------------------------------------------------------------
    // Saving
    // ---------------------------------------------------------------------------
    // Save for id
    public void save(long ModuleID) throws Exception {

	// Set key
	this.moduleID = ModuleID;

	// The key is set first, because the model's insert statements read moduleID.
	save();
    }

    // Save
    private void save() throws Exception {

	// Save activities associated with module
	try{
	    moduleActivitiesModel.save();
	}catch(Exception e){
	    throw e;
	}

	// Reset columns
	setColumnSizes();
	setColumnCells();

	// Reset flgs
        deletedRows = false;

    }

    // ---------------------------------------------------------------------------
    // Delete a row
    // ---------------------------------------------------------------------------
    private void delete() throws Exception {

        // Indices come from the view; the table is never sorted in the view, so they match model
        // rows.
        int rowId = 0;

	// Delete row if its selected
	if (moduleActivitiesTable.getSelectedRowCount() > 0){

	    // delete all selected rows, in reverse order
	    rowId = moduleActivitiesTable.getSelectedRow();
	    // getSelectedRows is ascending, and the loop walks it backwards so each deletion only
	    // shifts rows above the ones still to be removed; selected {1,3} deletes 3 and then 1.
	    int[] selectRows = moduleActivitiesTable.getSelectedRows();

	    for (int i =  moduleActivitiesTable.getSelectedRowCount() -1 ; i >= 0; i--){
		rowId = selectRows[i];

		// Delete model
		try{
		    // deleteRow fires a rows-deleted event rather than a null one, so the columns and
		    // their renderer survive.
		    moduleActivitiesModel.deleteRow(rowId);
		}catch(Exception e){
		    throw e;
		}

		// Select next row
		if (moduleActivitiesModel.getRowCount() > 0){
		    // The index array was captured before the loop, so changing the selection here does
		    // not disturb the remaining deletions. Rows 0 to 4 with {1,3} selected end with row 0
		    // selected: 3 goes and 2 is picked, then 1 goes and 0 is picked.
		    moduleActivitiesTable.clearSelection();
		    if (rowId == 0){
			moduleActivitiesTable.addRowSelectionInterval(0, 0);
		    }else{
			moduleActivitiesTable.addRowSelectionInterval(rowId-1, rowId-1);
		    }
		}
	    }
	} else {
	    // The caller turns this into an error dialog.
	    throw new Exception("No Row Selected");
	}

    }


    // ---------------------------------------------------------------------------
    // Check if anything modified
    // ---------------------------------------------------------------------------
    public boolean modified(){

       // Check if anything changed
       return moduleActivitiesModel.modified();

    }


    // ---------------------------------------------------------------------------
    // Module Activities Table Model
    // ---------------------------------------------------------------------------
    class ModuleActivitiesModel extends AbstractTableModel{

        // SQL Query
        String	    query;
        /**
         * Shared between executeQuery and checkDBRow; each of them opens and closes its own result
         * in turn.
         */
        ResultSet   resultSet;

        // Table headings
        String[]    columnNames = {"Activity"};

        // Data
        Vector<Vector<Object>>	rows = new Vector<Vector<Object>>();
        // Keys
	Vector<Long>	keys = new Vector<Long>();
	// Changed rows
        Vector<Integer>		modifiedRows = new Vector<Integer>();

        /**
         * rows and keys are parallel: keys holds the activity ID for each row, and the key is null
         * for a row inserted but not yet assigned. modifiedRows holds the indices of rows pending
         * an insert, without duplicates.
         */
        public ModuleActivitiesModel() {
	}

        /**
         * A full reload for the current moduleID, sortColumn and sortDirection that discards every
         * pending change.
         */
        public void executeQuery() throws Exception {

	    rows       = new Vector<Vector<Object>>();
	    keys       = new Vector<Long>();
	    modifiedRows     = new Vector<Integer>();

	    // Get results
	    query = " select tblActivity.ID," +
		"        tblActivity.Description" +
		" from   tblModuleActivity," +
		"\t     tblActivity" +
		" where  tblActivity.ID = tblModuleActivity.ActivityID" +
		" and    tblModuleActivity.ModuleID = " + moduleID;

	    // 'Order by'
	    if (sortColumn == 0)
		query += " order by tblActivity.Description " + sortDirection;

	    // Each row stores the trimmed description as its only cell, with the ID at the same index
	    // in keys.
	    try {

		resultSet =  Params.db_statement.executeQuery(query);

		while (resultSet.next()) {

		    // get row
		    long activityID =  resultSet.getLong(1);
		    String activityName =  resultSet.getString(2);
		    if (activityName != null){
			activityName = activityName.trim();
		    }

		    Vector<Object> newRow = new Vector<Object>();
		    // Columns
		    newRow.addElement(activityName);

		    rows.addElement(newRow);
		    keys.addElement(new Long(activityID));

		}

		resultSet.close();

	    } catch (SQLException ex) {
		// Wraps the SQL error with its state and vendor code; the same message format is used
		// throughout the model.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
	    }

	    // The null event makes JTable rebuild its columns and clear its selection, which is why
	    // callers redo the column setup and reselect rows.
	    try{ fireTableChanged(null);} catch (Exception tce) {};

        }

        // Blank table
        public void clear() {

	    // clear data
	    rows       = new Vector<Vector<Object>>();
	    keys       = new Vector<Long>();
	    modifiedRows = new Vector<Integer>();

	    try{ fireTableChanged(null);} catch (Exception tce) {};

        }

        // Inser row
        public void addRow(int rowId) {
            
            // loop through modifed rows, adding one where needed
            for (int i = 0; i < modifiedRows.size(); i++){
                // Pending indices at or after the insertion point move down by one; for example,
                // [2,5] becomes [3,6] on an insert at 2, and 2 is then appended, giving [3,6,2].
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId){
                    modifiedRows.setElementAt(new Integer(row+1), i);
                }
            }

	    Vector<Object> newRow = new Vector<Object>();
	    // One null cell for the single column; the caller fills it with setValueAt.
	    newRow.addElement(null);

	    // Add/insert row
	    rows.insertElementAt(newRow, rowId);
	    keys.insertElementAt(null, rowId);

            // Add to list of modified rows
            if (modifiedRows.indexOf(new Integer(rowId)) < 0){
                // After the shift above, no entry can equal rowId, so the index is always appended
                // here.
                modifiedRows.addElement(new Integer(rowId));
            }

	    // Structure-change event; the caller redoes the column setup and the selection.
	    try{ fireTableChanged(null);} catch (Exception tce) {};

        }

        // Delete a row
        public void deleteRow(int rowId) throws Exception {

	    // Delete from database
	    try{
		// True only when the row has a key and a matching link exists, so a pending row is removed
		// from memory without any SQL.
		if (checkDBRow(rowId)){

		    // Key
		    long activityID = getKeyValueAt(rowId);

		    // SQL Statement
		    String delete = " delete from tblModuleActivity" +
			" where  ModuleID = " + moduleID +
			" and    ActivityID = " + activityID;

		    // The delete runs immediately rather than waiting for save, so it persists even if the
		    // panel is never saved.
		    Params.db_statement.executeUpdate(delete);

		    // flag the deletion so modified() reports a change
		    deletedRows = true;

		}

	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
	    } catch (Exception e){
		throw e;
	    }

            // Remove from list of modified rows if necessary
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0){
                // An Integer argument selects Vector.remove(Object), so the index value is removed
                // by equality rather than treated as a position.
                modifiedRows.remove(new Integer(rowId));
            }

            // loop through modifed rows, subtracting one where needed
            for (int i = 0; i < modifiedRows.size(); i++){
                // Pending indices above the removed row move up by one; [1,4] with row 1 deleted
                // becomes [4] and then [3].
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId){
                    modifiedRows.setElementAt(new Integer(row-1), i);
                }
            }

            // Remove row
	    rows.removeElementAt(rowId);                
	    keys.removeElementAt(rowId);
            // Only this row's event is fired, so the columns are not rebuilt.
            fireTableRowsDeleted(rowId, rowId);

        }

        // -----------------------------------------------------------------------
        // Save Rows
        // -----------------------------------------------------------------------
        public void save() throws Exception {

	    String	saveStatement = "";

	    // Loop through rows, inserting new values
            for (int row = 0; row < modifiedRows.size(); row++){

                // Every pending index is checked against the database before inserting. If an
                // insert fails partway, the list is not reset, and a retry skips the rows already
                // stored instead of duplicating them.
                int rowId = modifiedRows.elementAt(row).intValue();

		// Get values
		long activityID = getKeyValueAt(rowId);

		try{
		    // Check if record exists in database,
		    if (!checkDBRow(rowId)){

			// New Record
			saveStatement = " insert into tblModuleActivity" +
			    "   (ModuleID," +
			    "    ActivityID) values (" +
			    moduleID + "," +
			    activityID + ")";

			try{
			    Params.db_statement.executeUpdate(saveStatement);
			} catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
			}

		    }

		} catch (Exception e){
		    throw e;
		}
	    }

	    // Reset modified rows
	    modifiedRows = new Vector<Integer>();

	}

        // Check if row exists in database
        private boolean checkDBRow(int rowId) throws Exception{

	    // Answers whether the link for this row's activity and the current moduleID is already
	    // stored.
	    boolean DBrecord = false;

	    // Check if record exists in database, but don't check if key = null
	    if (getKeyValueAt(rowId) != null){

		// Get key
		long activityID = getKeyValueAt(rowId);
                
		try{
		    // The selected value is ignored; the query only tests whether a matching row exists.
		    String query = " select 0" +
			" from   tblModuleActivity" +
			" where  ModuleID = " + moduleID +
			" and    ActivityID = " + activityID;

		    // Reuses the model's resultSet field and the shared statement, closing the result
		    // before returning.
		    resultSet = Params.db_statement.executeQuery(query);
		    if (resultSet.next()){
			DBrecord=true;
		    }
		    resultSet.close();

		} catch (SQLException ex) {
		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"  + ex.getErrorCode());
		}
	    }

	    return DBrecord;

        }

        // ---------------------------------------------------------------------------
        // Standard table settings
        // ---------------------------------------------------------------------------

        // Return number of columns
        public int getColumnCount() {
            return columnNames.length;
        }

        // return number of rows
        public int getRowCount() {
            return rows.size();
        }

        // Return column heading
        public String getColumnName(int column) {
            // columnNames holds one entry, so column 0 is the only valid index.
            if (columnNames[column] != null) {
		return columnNames[column];
            } else {
		return "";
            }
        }

        // Return column class
        public Class getColumnClass(int column) {
	    // convert heading id in to object type
	    if (column == 0)
		return String.class;
	    else
		return Object.class;
        }

        /**
         * Cells are never edited in place; rows change only through add, delete and reload.
         */
        public boolean isCellEditable(int row, int column) {
	    return false;
        }

        // Return value for a specific row/column
        public Object getValueAt(int aRow, int aColumn) {
	    // Each row vector has a single element, so aColumn is 0 in practice.
	    Vector<Object> row = rows.elementAt(aRow);
	    return row.elementAt(aColumn);
        }

        // Return key value for a specific row
        public Long getKeyValueAt(int aRow) {
	    // May return null for a row inserted by addRow before setKeyValueAt runs.
	    return keys.elementAt(aRow);
        }

        // Set value
        public void setValueAt(Object value, int row, int column) {

            // Add to list of modified rows
            if (modifiedRows.indexOf(new Integer(row)) < 0){
                // Loaded rows marked here are harmless, because save inserts only the rows that
                // checkDBRow does not find.
                modifiedRows.addElement(new Integer(row));
            }

	    Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);

            // A cell update event, which keeps the columns intact.
            fireTableCellUpdated(row, column);

        }

        // Set key value
        public void setKeyValueAt(Long value, int row) {
	    // Neither fires an event nor marks the row; in add() it is always paired with setValueAt.
	    keys.setElementAt(value, row);
        }

        // -----------------------------------------------------------------------
        // Check if anything changed
        // -----------------------------------------------------------------------
        public boolean modified() {
	    // Reads the outer panel's deletedRows, so a deletion alone counts as a change.
	    if (modifiedRows.isEmpty() && ! deletedRows){
		return false;
	    }else{
		return true;
	    }
        }

        // Return keys
        public Vector<Long> getKeys(){
	    // Returns the live vector rather than a copy; add() reads it for the duplicate check.
	    return keys;
        }
    }

}
