/*
 * Shows one editable column of names from a table with ID and Name columns, fifty rows to a page,
 * sorted by name, and writes additions, edits and deletions back. The model holds the page's
 * names, a parallel vector of IDs (null for a row not yet stored) and the indexes of edited rows.
 * Every page change first asks Params.navigation.saveModifications and gives up if it returns
 * false. A deletion is refused while referencingColumn of referencingTable still holds the row's
 * ID. save updates stored rows and inserts new ones with an ID from IDGenerator.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * An editable list of names kept in a table of ID and Name, laid out, paged and sorted as
 * Activity is. Lecturer, Administrator and UserType extend it with their table, the table and
 * column that name a row, and their words.
 */
class NameList extends JPanel {
  /**
   * The table holding the ID and Name columns; this text is placed into every query.
   */
  private String table;
  private String referencingTable;
  private String referencingColumn;
  private String referencingWord;
  private String heading;
  private String description;
  private String emptyMessage;
  private NameListModel nameListModel = new NameListModel();
  private JTable nameListTable = new JTable(nameListModel);
  private JScrollPane nameListTableScrollPane = new JScrollPane(nameListTable);
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
  /**
   * The model column the list is ordered on; with a single column only 0 occurs, and executeQuery
   * adds an order by only for 0.
   */
  private int sortColumn = 0;
  /**
   * Holds "asc" or "desc", appended after order by Name.
   */
  private String sortDirection = "asc";

  /**
   * A row named in referencingColumn of referencingTable (a referencingWord record) cannot be
   * deleted. heading names the column, description starts the messages and tooltips, and
   * emptyMessage is given when a name is saved empty.
   */
  NameList(String table, String referencingTable, String referencingColumn, String referencingWord, String heading, String description, String emptyMessage) {
    this.table = table;
    this.referencingTable = referencingTable;
    this.referencingColumn = referencingColumn;
    this.referencingWord = referencingWord;
    this.heading = heading;
    this.description = description;
    this.emptyMessage = emptyMessage;
    resultsTable();
    JPanel navigationPanel = setupNavigationPanel();
    Box workBox = Box.createVerticalBox();
    Box detailBox = Box.createHorizontalBox();
    Box navigationBox = Box.createHorizontalBox();
    detailBox.add(nameListTableScrollPane);
    navigationBox.add(navigationPanel);
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(detailBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);
    add(workBox);
  }

  private void resultsTable() {
    // The width of 350 matches the single column's preferred width.
    nameListTable.setPreferredScrollableViewportSize(new Dimension(350 , 370));
    setColumnSizes();
    setColumnCells();
    nameListTable.setShowHorizontalLines(false);
    JTableHeader th = nameListTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = nameListTable.getColumnModel();
        // A click to the right of the last column gives -1, which convertColumnIndexToModel passes
        // through, so such clicks are ignored.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = nameListTable.convertColumnIndexToModel(viewColumn);
        if(e.getClickCount() == 1 && column != -1) {
          // Clicking the sorted column again flips its direction, and clicking another column
          // sorts it ascending; find then reloads from the first page.
          if (column == sortColumn ) {
            if (sortDirection.equals("asc")) {
              sortDirection = "desc";
            } else {
              sortDirection = "asc";
            }
          } else {
            sortDirection = "asc";
          }
          sortColumn = column;
          find();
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
    // Both buttons start disabled; find and the handlers below enable them from the model's paging
    // state.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          nameListModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          nameListTable.addRowSelectionInterval(0, 0);
          nameListTable.requestFocus();
          // Back stays usable until page one is shown again, and forward is disabled once a page
          // has met the end of the results.
          if (nameListModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (nameListModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          nameListModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          nameListTable.addRowSelectionInterval(0, 0);
          nameListTable.requestFocus();
          if (nameListModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else  {
            navigateBack.setEnabled(true);
          }
          if (nameListModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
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
    // Two equal columns: the record count on the left and the paging buttons on the right.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    return(navPanel);
  }

  private void setColumnSizes() {
    TableColumn column = null;
    column = nameListTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(350);
  }

  private void setColumnCells() {
    // The shared header renderer gets the heading with an s added as its tooltip, so "Course
    // Leader" gives "Course Leaders".
    TableCellRenderer headerRenderer = nameListTable.getTableHeader().getDefaultRenderer();
    if(headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText(heading + "s");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText(description);
    renderer.setHorizontalAlignment(JLabel.LEFT);
    nameListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    // A new editor is made each time, opened by one click, since the rebuilt column has none.
    TextField name = new TextField();
    CellEditor editor = new CellEditor(name);
    editor.setClickCountToStart(1);
    nameListTable.getColumnModel().getColumn(0).setCellEditor(editor);
  }

  /**
   * Moves the viewport so the row's top edge is at the top of the view, then repaints the frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = nameListTableScrollPane.getViewport();
    Rectangle rect = nameListTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  private void editCell(final int row, final int column) {
    // Deferred to the event queue so it runs after the current event has been handled, including
    // the table's rebuild after the add; focus then goes to the editor's component so that typing
    // enters the name.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        nameListTable.editCellAt(row, column);
        nameListTable.requestFocus();
        ((DefaultCellEditor)(nameListTable.getCellEditor(row, column))).getComponent().requestFocus();
      }
    });
  }

  public void init() {
    find();
  }

  public void clear() {
    nameListModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The wait cursor is set on the frame, this panel and the header, and all three are reset at
    // the end.
    nameListTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      nameListModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // An empty result hides the paging controls and label. Otherwise the first page is shown with
    // back disabled, because executeQuery always starts at record 1.
    if (nameListModel.getRowCount() < 1) {
      nameListModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    } else {
      nameListTable.addRowSelectionInterval(0, 0);
      nameListTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false);
      // Forward is enabled only when the first page did not reach the end of the results.
      if (!nameListModel.getEndOfRecords()) {
        navigateForward.setEnabled(true);
      }
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    nameListTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  public void add() {
    // An open edit is stopped first so its text reaches the model before the rows shift.
    if (nameListTable.isEditing()) {
      ((DefaultCellEditor)nameListTable.getCellEditor()).stopCellEditing();
    }
    // The new row goes just below the selected row, or at the top when nothing is selected; with
    // row 4 selected, it becomes row 5.
    int rowId = 0;
    if (nameListTable.getSelectedRowCount() > 0) {
      rowId = nameListTable.getSelectedRow();
      rowId++;
    }
    nameListModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    nameListTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    editCell(rowId, 0);
  }

  public void save() throws Exception {
    if (nameListTable.isEditing()) {
      ((DefaultCellEditor)nameListTable.getCellEditor()).stopCellEditing();
    }
    nameListModel.save();
    setColumnSizes();
    setColumnCells();
  }

  public void delete() throws Exception {
    if (nameListTable.isEditing()) {
      ((DefaultCellEditor)nameListTable.getCellEditor()).stopCellEditing();
    }
    int rowId = 0;
    if (nameListTable.getSelectedRowCount() > 0) {
      // Selected rows are in ascending order, so deleting from the last one back keeps the
      // remaining indexes valid; the selection then moves to the row above each deleted one, or to
      // row 0.
      int[] selectRows = nameListTable.getSelectedRows();
      for (int i = nameListTable.getSelectedRowCount() - 1; i >=  0; i--) {
        rowId = selectRows[i];
        // A refused or failed delete throws out of the loop; selected rows below it are already
        // gone, and those above it stay.
        nameListModel.deleteRow(rowId);
        if (nameListModel.getRowCount() > 0) {
          nameListTable.clearSelection();
          if (rowId == 0) {
            nameListTable.addRowSelectionInterval(0, 0);
          } else {
            nameListTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }
      }
    } else {
      throw(new Exception("No Row Selected"));
    }
  }

  public boolean modified() {
    return nameListModel.modified();
  }

  /**
   * Called after a row is deleted, for the rows of other tables that go with it.
   */
  void deleted(int ID) throws SQLException {
  }

  /**
   * Holds the rows of the current page only; row indexes here are positions within the page, not
   * within the whole table.
   */
  class NameListModel extends AbstractTableModel {
    String      query;
    String      countQuery;
    /**
     * Shared by the count and paging methods; loadRecordSet reads from wherever the caller left
     * it.
     */
    ResultSet   resultSet;
    /**
     * rows holds each name, keys holds the ID at the same index (null until the row is inserted),
     * and modifiedRows holds the indexes of rows added or edited since the last save or load.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    Vector<Integer> modifiedRows = new Vector<Integer>();
    /**
     * Set by loadRecordSet when the query runs out of rows, and cleared when paging starts again
     * or moves back.
     */
    boolean     endOfRecords = false;
    /**
     * The 1-based numbers of the first and last records on the page; lastRecordSetRow is 0 before
     * the first page is loaded.
     */
    int         firstRecordSetRow = 1;
    int         lastRecordSetRow = 0;
    int         numRecords = 0;
    /**
     * The number of rows on the current page and the page size; previousRecordSet needs both to
     * find where the previous page starts.
     */
    int         numCurrentSetRows = 0;
    int         numRecordSetRows = 50;

    public void executeQuery() throws Exception {
      query =   " select ID, " +
                "        Name " +
                " from   " + table;
      countQuery =   " select count(*) " +
                     " from   " + table;
      if (sortColumn == 0) {
        query = query + " order by Name " + sortDirection;
      }
      try {
        // A failed count is shown, and paging goes on with the previous count, which only the
        // label uses.
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      // Resetting to record 1 with none read makes nextRecordSet load the first page.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      nextRecordSet();
    }

    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode()));
      }
    }

    /**
     * Each page reruns the whole query and steps over the records already passed using only
     * next(). After records 1 to 50, lastRecordSetRow is 50: the loop skips 50 rows and leaves
     * firstRecordSetRow at 51, and loadRecordSet raises lastRecordSetRow to 100.
     */
    public void nextRecordSet() throws Exception {
      if (endOfRecords) {
        return;
      }
      // A false answer from saveModifications leaves the current page and its edits untouched.
      if (!Params.navigation.saveModifications()) {
        return;
      }
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          firstRecordSetRow++;
        }
      }
      loadRecordSet();
      resultSet.close();
    }

    /**
     * Steps back to the page before the current one. With records 101 to 120 shown, 120 - (20 +
     * 50) = 50 rows are skipped, firstRecordSetRow becomes 51 and lastRecordSetRow is set to 50,
     * and loading 50 more gives records 51 to 100. From records 51 to 100 the target is 0, so the
     * first page is loaded again.
     */
    public void previousRecordSet() throws Exception {
      if (firstRecordSetRow == 1) {
        return;
      }
      if (!Params.navigation.saveModifications()) {
        return;
      }
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      if (firstRecordSetRow > 1) {
        endOfRecords = false;
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
      loadRecordSet();
      resultSet.close();
    }

    /**
     * Reads at most numRecordSetRows rows from resultSet's current position, counting each into
     * numCurrentSetRows and lastRecordSetRow. endOfRecords is set only when next() fails inside
     * the loop, so a page that ends exactly on the last record leaves it false until the next page
     * loads nothing.
     */
    private void loadRecordSet() throws Exception {
      numCurrentSetRows = 0;
      for (int row = 0; row < numRecordSetRows; row++) {
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        int ID = resultSet.getInt(1);
        String name = resultSet.getString(2);
        // A null name stays null; other names lose surrounding spaces.
        if(name != null) {
          name = name.trim();
        }
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(name);
        rows.addElement(newRow);
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(Integer.valueOf(ID));
        keys.addElement(newKey);
        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      try {
        fireTableChanged(null);
      } catch (Exception tce) {}
      // Gives, for example, "Records 51 to 100 [of 120]", the last figure being the count from
      // getNumRecords.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                            " [of " + getNumRecordSetRows() + "]");
    }

    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        fireTableChanged(null);
      } catch (Exception tce) {}
    }

    public void addRow(int rowId) {
      // Edited rows at or below the insert point move down one, so each index keeps naming the
      // same row; with modifiedRows [2, 5] and an insert at 3, it becomes [2, 6, 3].
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(Integer.valueOf(row + 1), i);
        }
      }
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);
      // A new row has no name and no ID, and is listed as modified, so save either inserts it or
      // reports it as empty.
      if (modifiedRows.indexOf(Integer.valueOf(rowId)) < 0) {
        modifiedRows.addElement(Integer.valueOf(rowId));
      }
      try {
        fireTableChanged(null);
      } catch (Exception tce) {}
    }

    /**
     * Removes one row from the database and the model. A stored row that a module names is
     * refused.
     */
    public void deleteRow(int rowId) throws Exception {
      // A row not found in the table is only removed from the model, with no reference check.
      if (checkDBRow(rowId)) {
        int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
        String name = (String)getValueAt(rowId, 0);
        if(name != null) {
          name = name.trim();
        }
        boolean assigned = false;
        try {
          // Any row in the referencing table that holds this ID refuses the delete; for Lecturer
          // the message reads like "Course leader 'X' has been assigned to one or more module
          // record(s)".
          PreparedStatement statement = Params.db.prepareStatement(" select 0 " +
                                                                   " from   " + referencingTable +
                                                                   " where  " + referencingColumn + " = ?");
          statement.setInt(1, ID);
          ResultSet resultSet = statement.executeQuery();
          if (resultSet.next()) {
            assigned = true;
          }
          statement.close();
        } catch (SQLException ex) {
          throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
        }
        if (assigned) {
          throw(new Exception(description + " '" + name + "' has been assigned to one or more " + referencingWord + " record(s)"));
        }
        try {
          PreparedStatement statement = Params.db.prepareStatement(" delete " +
                                                                   " from   " + table +
                                                                   " where  ID = ?");
          statement.setInt(1, ID);
          statement.executeUpdate();
          statement.close();
          // Runs the subclass hook inside the same try, so its SQLException is reported like the
          // delete's.
          deleted(ID);
        } catch (SQLException ex) {
          throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
        }
      }
      // The row leaves modifiedRows, and higher indexes drop by one: [2, 5] becomes [4] after row
      // 2 is deleted.
      if (modifiedRows.indexOf(Integer.valueOf(rowId)) >= 0) {
        modifiedRows.remove(Integer.valueOf(rowId));
      }
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(Integer.valueOf(row - 1), i);
        }
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Writes every row in modifiedRows, updating rows that are in the database and inserting the
     * others. One empty name stops the save.
     */
    public void save() throws Exception {
      // Rows are written in the order they were edited; an exception stops the loop with
      // modifiedRows unchanged, so rows written before it stay listed.
      for (int row = 0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        if((String)getValueAt(rowId, 0) == null ||
           ((String)getValueAt(rowId, 0)).equals("")) {
          throw(new Exception(emptyMessage));
        }
        String name = ((String)getValueAt(rowId, 0)).trim();
        int ID = 0;
        PreparedStatement statement = null;
        try {
          // A row whose ID is no longer in the table is treated as new: it gets a fresh ID and is
          // inserted.
          if (checkDBRow(rowId)) {
            ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
            statement = Params.db.prepareStatement(" update " + table +
                                                   " set    Name = ? " +
                                                   " where  ID = ?");
            statement.setString(1, name);
            statement.setInt(2, ID);
          } else {
            ID = (int)IDGenerator.getID(table, "ID");
            // The new ID is stored before the insert, so a later save of this row updates it
            // instead of inserting it.
            setKeyValueAt(Integer.valueOf(ID), rowId, 0);
            statement = Params.db.prepareStatement(" insert into " + table +
                                                   "(ID, " +
                                                   "Name) " +
                                                   "values " +
                                                   "(?, ?)");
            statement.setInt(1, ID);
            statement.setString(2, name);
          }
          statement.executeUpdate();
          statement.close();
        } catch (SQLException ex) {
          throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
        }
      }
      modifiedRows = new Vector<Integer>();
    }

    /**
     * True only when the row has a key and that ID still exists in the table.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt(rowId, 0) != null) {
        int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
        try {
          PreparedStatement statement = Params.db.prepareStatement(" select 0 " +
                                                                   " from   " + table +
                                                                   " where  ID = ?");
          statement.setInt(1, ID);
          ResultSet resultSet = statement.executeQuery();
          if (resultSet.next()) {
            DBrecord = true;
          }
          statement.close();
        } catch (SQLException ex) {
          throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
        }
      }
      return(DBrecord);
    }

    public int getFirstRecordSetRow() {
      return(firstRecordSetRow);
    }

    public int getLastRecordSetRow() {
      return(lastRecordSetRow);
    }

    /**
     * Returns the total record count, not the page size.
     */
    public int getNumRecordSetRows() {
      return(numRecords);
    }

    public boolean getEndOfRecords() {
      return(endOfRecords);
    }

    public int getColumnCount() {
      return(1);
    }

    public int getRowCount() {
      return(rows.size());
    }

    /**
     * Every column, of which there is one, is titled by heading.
     */
    public String getColumnName(int column) {
      return(heading);
    }

    public Class getColumnClass(int column) {
      return String.class;
    }

    /**
     * All cells can be edited, including those of stored rows, whose names save then updates.
     */
    public boolean isCellEditable(int row, int column) {
      return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /**
     * Marks the row for the next save before storing the value; a second edit of the same row adds
     * no second entry.
     */
    public void setValueAt(Object value, int row, int column) {
      if (modifiedRows.indexOf(Integer.valueOf(row)) < 0) {
        modifiedRows.addElement(Integer.valueOf(row));
      }
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

    /**
     * Changes the ID only, without marking the row or notifying the table.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * True while any row added or edited since the last load or save remains.
     */
    public boolean modified() {
      return !modifiedRows.isEmpty();
    }
  }
}
