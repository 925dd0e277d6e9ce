/*
 * Shows the stored activity descriptions in a one-column editable table, read from tblActivity
 * fifty rows at a time and ordered by description. The panel builds the table and the back and
 * forward controls. It turns header clicks, paging buttons and the add, save and delete calls into
 * calls on the inner ActivityModel. That model holds the current page's values, their IDs and the
 * indices of edited rows. It reads and writes through the shared Params.db_statement and asks
 * Params.navigation to save pending edits before a page is replaced. After every full model
 * refresh the panel reapplies the column width, renderer and editor, because the table rebuilds
 * its columns.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
 * Panel that owns the table, its model and the paging controls. The model reads sortColumn and
 * sortDirection when it builds its query, so a header click only changes them and calls find.
 */
class Activity extends JPanel {
  private ActivityModel activityModel = new ActivityModel();
  private JTable activityTable = new JTable(activityModel);
  private JScrollPane activityTableScrollPane = new JScrollPane(activityTable);
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
  /**
   * Model column index used for ordering; only 0 adds an order-by clause to the query.
   */
  private int sortColumn = 0;
  /**
   * Holds "asc" or "desc" and is appended as text into the SQL order-by clause; the header handler
   * sets no other value.
   */
  private String sortDirection = "asc";

  /**
   * Stacks a 30-pixel gap, the scrolling table and, 5 pixels below, the navigation row in one
   * vertical box. No rows are loaded until init or find is called.
   */
  Activity() {
    resultsTable();
    JPanel navigationPanel = setupNavigationPanel();
    Box workBox = Box.createVerticalBox();
    Box detailBox = Box.createHorizontalBox();
    Box navigationBox = Box.createHorizontalBox();
    detailBox.add(activityTableScrollPane);
    navigationBox.add(navigationPanel);
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(detailBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);
    add(workBox);
  }

  /**
   * Sizes the table's visible area to 350 by 370 pixels, applies the column setup and installs
   * header-click sorting.
   */
  private void resultsTable() {
    activityTable.setPreferredScrollableViewportSize(new Dimension(350 , 370));
    setColumnSizes();
    setColumnCells();
    activityTable.setShowHorizontalLines(false);
    JTableHeader th = activityTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = activityTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = activityTable.convertColumnIndexToModel(viewColumn);
        // Only single clicks on an actual column sort. Clicking the sorted column again flips the
        // direction, so asc becomes desc; a different column starts at asc. find then reloads from
        // the first page.
        if(e.getClickCount() == 1 && column != -1) {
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

  /**
   * Builds the label and the two 22-pixel paging buttons. Both buttons stay disabled until a query
   * shows whether other pages exist.
   */
  private JPanel setupNavigationPanel() {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          activityModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          // previousRecordSet fires a full table refresh, which rebuilds the columns and clears
          // the selection, so the column setup and the first-row selection are restored here.
          setColumnSizes();
          setColumnCells();
          activityTable.addRowSelectionInterval(0, 0);
          activityTable.requestFocus();
          // Back is possible only when the page does not start at row 1; forward only while
          // endOfRecords is false.
          if (activityModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (activityModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e) {
          // Any failure, including a database error wrapped by the model, restores the button
          // cursor and is shown in a dialog.
          navigateBack.setCursor(Cursor.getDefaultCursor());
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // Mirrors the back handler using nextRecordSet. When that returns early, at the end of records
    // or on a cancelled save, the same page stays and the buttons are recomputed from unchanged
    // state.
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          activityModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          activityTable.addRowSelectionInterval(0, 0);
          activityTable.requestFocus();
          if (activityModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else  {
            navigateBack.setEnabled(true);
          }
          if (activityModel.getEndOfRecords()) {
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
    // The label sits left-aligned in the first half of a two-column grid and the buttons
    // right-aligned in the second, with no gaps.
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
    return(navPanel);
  }

  /**
   * Column 0 is the only column; its preferred width matches the 350-pixel viewport.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = activityTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(350);
  }

  /**
   * Reapplied after every full refresh: a null table-changed event makes JTable recreate its
   * columns from the model, which drops custom renderers, editors and widths.
   */
  private void setColumnCells() {
    TableCellRenderer headerRenderer = activityTable.getTableHeader().getDefaultRenderer();
    // The header tooltip and centering are applied only when the look and feel's header renderer
    // is a DefaultTableCellRenderer.
    if(headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Activities");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Activity");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    activityTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    TextField activity = new TextField();
    CellEditor editor = new CellEditor(activity);
    // Editing starts on a single click instead of the default double click.
    editor.setClickCountToStart(1);
    activityTable.getColumnModel().getColumn(0).setCellEditor(editor);
  }

  /**
   * Moves the viewport so the row's top-left corner is at the view's top-left, which puts the row
   * at the top when the table is tall enough. It then repaints the frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = activityTableScrollPane.getViewport();
    Rectangle rect = activityTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Deferred with invokeLater so the edit starts after events already queued, such as the table
   * update from an inserted row, have been handled. Focus then goes to the editor component so
   * typing lands in the cell. The cast expects the column's editor to be a DefaultCellEditor.
   */
  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        activityTable.editCellAt(row, column);
        activityTable.requestFocus();
        ((DefaultCellEditor)(activityTable.getCellEditor(row, column))).getComponent().requestFocus();
      }
    });
  }

  /**
   * Loads the first page with the current sort.
   */
  public void init() {
    find();
  }

  /**
   * Empties the table without querying and hides the paging controls. Pending edits are dropped
   * without the save prompt.
   */
  public void clear() {
    activityModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  public void find() {
    // Cancel at the save prompt keeps the page, its edits and its paging as they are. Otherwise the
    // edits are saved or dropped here, so the reload does not ask again.
    if (!Params.navigation.saveModifications()) {
      return;
    }
    // Reloads from the first page, since executeQuery resets the paging counters. Query errors are
    // shown in a dialog and the method goes on. A query that fails before any row is read leaves
    // no rows, so it ends in the empty-result branch.
    activityModel.clear();
    // The wait cursor is set on the frame, the panel and the header. All three are reset at the
    // end whatever the result, because the query exception is caught below.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    activityTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      activityModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // With no rows, the model is cleared again, the navigation is hidden and a status message is
    // shown instead of an empty page.
    if (activityModel.getRowCount() < 1) {
      activityModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    } else {
      // The refresh cleared the selection. Selecting row 0 gives add a row to insert after and
      // delete a selection to act on.
      activityTable.addRowSelectionInterval(0, 0);
      activityTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // Forward is enabled only when more records follow.
      navigateBack.setEnabled(false);
      if (!activityModel.getEndOfRecords()) {
        navigateForward.setEnabled(true);
      } else {
        navigateForward.setEnabled(false);
      }
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    activityTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Inserts a blank row just below the selected row, or at the top when nothing is selected: with
   * row 3 selected the new row becomes row 4. Any edit in progress is stopped first so its value
   * reaches the model before indices shift.
   */
  public void add() {
    if (activityTable.isEditing()) {
      ((DefaultCellEditor)activityTable.getCellEditor()).stopCellEditing();
    }
    int rowId = 0;
    if (activityTable.getSelectedRowCount() > 0) {
      rowId = activityTable.getSelectedRow();
      rowId++;
    }
    activityModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    // addRow's full refresh cleared the selection, so the new row is selected, scrolled into view
    // and opened for editing.
    activityTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    editCell(rowId, 0);
  }

  /**
   * Stopping the editor first commits the value being typed, so the model saves it. Errors from
   * the model, such as a blank description, propagate to the caller.
   */
  public void save() throws Exception {
    if (activityTable.isEditing()) {
      ((DefaultCellEditor)activityTable.getCellEditor()).stopCellEditing();
    }
    try {
      activityModel.save();
    } catch (Exception e) {
      throw(e);
    }
    setColumnSizes();
    setColumnCells();
  }

  /**
   * Selected rows are deleted from the highest index down, so each deletion leaves the indices
   * still to be handled unchanged. With rows 2 and 5 selected, row 5 goes first, then row 2. The
   * first failure stops the loop, and rows already deleted stay deleted. With no selection it
   * throws.
   */
  public void delete() throws Exception {
    if (activityTable.isEditing()) {
      ((DefaultCellEditor)activityTable.getCellEditor()).stopCellEditing();
    }
    int rowId = 0;
    if (activityTable.getSelectedRowCount() > 0) {
      rowId = activityTable.getSelectedRow();
      int[] selectRows = activityTable.getSelectedRows();
      for (int i = activityTable.getSelectedRowCount() - 1; i >=  0; i--) {
        rowId = selectRows[i];
        try {
          activityModel.deleteRow(rowId);
        } catch (Exception e) {
          throw(e);
        }
        // After each deletion the row above the deleted one is selected, or row 0 when the top row
        // went, so a selection remains while rows exist. The index list was read before the loop,
        // so these selection changes do not alter which rows are deleted.
        if (activityModel.getRowCount() > 0) {
          activityTable.clearSelection();
          if (rowId == 0) {
            activityTable.addRowSelectionInterval(0, 0);
          } else {
            activityTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }
      }
    } else {
      throw(new Exception("No Row Selected"));
    }
  }

  /**
   * True while any row of the current page holds an unsaved edit or insertion.
   */
  public boolean modified() {
    return activityModel.modified();
  }

  /**
   * Holds the current page as parallel vectors: rows has each row's description, keys the matching
   * stored ID or null for an unsaved row, and modifiedRows the indices to write on save. Its
   * counters map the page onto the full ordered result: firstRecordSetRow and lastRecordSetRow are
   * the 1-based positions of the first and last shown rows, and numRecords is the total count.
   */
  class ActivityModel extends AbstractTableModel {
    /**
     * The ordered select, rebuilt by executeQuery and re-run from the start on every page move.
     */
    String      query;
    String      countQuery;
    /**
     * Shared by the paging, count and existence-check queries; each of them closes it after
     * reading.
     */
    ResultSet   resultSet;
    String[]    columnNames = {"Activity"};
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    /**
     * Same index as rows; each entry holds one Integer ID, or null until the row is first
     * inserted.
     */
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Indices into rows, kept without duplicates and shifted when rows are inserted or removed.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();
    /**
     * Set once the last stored row has been loaded; nextRecordSet then does nothing.
     */
    boolean     endOfRecords = false;
    int         firstRecordSetRow = 1;
    /**
     * Count of stored rows up to and including the current page; the next page starts after this
     * many.
     */
    int         lastRecordSetRow = 0;
    int         numRecords = 0;
    /**
     * numCurrentSetRows is the number of rows loaded into the current page; numRecordSetRows is
     * the page size of 50.
     */
    int         numCurrentSetRows = 0;
    int         numRecordSetRows = 50;

    public ActivityModel() { }

    /**
     * Rebuilds both queries, reads the total, resets the counters to before the first row and
     * loads the first page. A failed count is shown in a dialog, and loading still goes on with
     * the previous total.
     */
    public void executeQuery() throws Exception {
      query =   " select ID, " +
                "        Description " +
                " from   tblActivity";
      countQuery =   " select count(*) " +
                     " from   tblActivity";
      if (sortColumn == 0) {
        query = query + " order by Description " + sortDirection;
      }
      try {
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try {
        nextRecordSet();
      } catch (Exception e) {
        throw(e);
      }
    }

    /**
     * Stores the single count value; if the query yields no row, numRecords keeps its earlier
     * value. SQL errors are rethrown with their SQL state and vendor code appended.
     */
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
     * Replaces the page with the next numRecordSetRows rows, and returns without change at the end
     * of records or when the save prompt is cancelled. Because the full query runs again, rows are
     * positioned by skipping. After a first page of 50, lastRecordSetRow is 50, so 50 rows are
     * skipped and firstRecordSetRow ends at 51.
     */
    public void nextRecordSet() throws Exception {
      if (endOfRecords) {
        return;
      }
      if (!Params.navigation.saveModifications()) {
        return;
      }
      // The page vectors are replaced before the query runs, so a failing query leaves an empty
      // page behind.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      // skip the rows already shown in earlier record sets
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
        throw(e);
      }
      resultSet.close();
    }

    /**
     * Replaces the page with the preceding one. It does nothing when already on the first page or
     * when the save prompt is cancelled.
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
      // step back over the current and the previous record set
      if (firstRecordSetRow > 1) {
        // There are rows after the previous page, so forward becomes possible again.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Skips everything before the previous page by taking the current page's rows plus one
        // full page off lastRecordSetRow. With rows 101 to 120 shown, 120 - (20 + 50) = 50 rows
        // are skipped, firstRecordSetRow becomes 51 and the load brings rows 51 to 100.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow must equal the skipped count before loadRecordSet, because
        // loadRecordSet adds one to it for each row it loads. A row deleted from the first page
        // can take the difference below 0, when none are skipped.
        lastRecordSetRow = Math.max(0, lastRecordSetRow - (numCurrentSetRows + numRecordSetRows));
      }
      try {
        loadRecordSet();
      } catch (Exception e) {
        throw(e);
      }
      resultSet.close();
    }

    /**
     * Reads up to numRecordSetRows rows from the open result set, storing each trimmed description
     * with its ID and advancing lastRecordSetRow; a null description stays null. It sets
     * endOfRecords when the set runs out or the total is reached, then fires a full refresh and
     * updates the label.
     */
    private void loadRecordSet() throws Exception {
      numCurrentSetRows = 0;
      for (int row = 0; row < numRecordSetRows; row++) {
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        int ID = resultSet.getInt(1);
        String description = resultSet.getString(2);
        if(description != null) {
          description = description.trim();
        }
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(description);
        rows.addElement(newRow);
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(new Integer(ID));
        keys.addElement(newKey);
        numCurrentSetRows++;
        lastRecordSetRow++;
        // A last page of exactly numRecordSetRows rows ends the records too.
        if (lastRecordSetRow == numRecords) {
          endOfRecords = true;
        }
      }
      try {
        // A null event makes listening tables treat this as a full change; exceptions thrown by
        // listeners are swallowed.
        fireTableChanged(null);
      } catch (Exception tce) {}
      // For the second page of 120 records the label reads Records 51 to 100 [of 120]. The first
      // position is the skip counter left by the paging methods.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                            " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Drops all rows, keys and pending edits without touching the paging counters or the database.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        fireTableChanged(null);
      } catch (Exception tce) {}
    }

    /**
     * Indices at or after the insertion point move down by one first, so each still names the same
     * row: with rows 2 and 5 modified and a row added at 3, they become 2 and 6. The new row gets
     * a null description and a null key, and is marked modified so save inserts it.
     */
    public void addRow(int rowId) {
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);
      if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }
      try {
        fireTableChanged(null);
      } catch (Exception tce) {}
    }

    /**
     * A row with a stored counterpart is deleted from tblActivity only when no tblModuleActivity
     * or tblTeachingAssistantActivity row refers to its ID. Otherwise an exception naming the
     * description is thrown and nothing changes. Unsaved rows are only removed from the page. The
     * local query and resultSet shadow the fields, so the paging query stays intact.
     */
    public void deleteRow(int rowId) throws Exception {
      try {
        if (checkDBRow(rowId)) {
          int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
          String description = (String)getValueAt(rowId, 0);
          if(description != null) {
            description = description.trim();
          }
          boolean assigned = false;
          String query =  " select 0 " +
                          " from   tblModuleActivity " +
                          " where  ActivityID = " + ID;
          try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
              assigned = true;
            }
            resultSet.close();
          } catch (SQLException ex) {
            throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
          }
          if (assigned) {
            throw(new Exception("Activity '" + description + "' has been assigned to one or more module activity record(s)"));
          }
          assigned = false;
          query =  " select 0 " +
                   " from   tblTeachingAssistantActivity " +
                   " where  ActivityID = " + ID;
          try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
              assigned = true;
            }
            resultSet.close();
          } catch (SQLException ex) {
            throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
          }
          if (assigned) {
            throw(new Exception("Activity '" + description + "' has been assigned to one or more teaching assistant activity record(s)"));
          }
          String delete = " delete " +
                          " from   tblActivity " +
                          " where  ID = " + ID;
          try {
            Params.db_statement.executeUpdate(delete);
          } catch (SQLException ex) {
            throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
          }
          // One stored row fewer comes before the next page, so the paging counts drop by one.
          lastRecordSetRow--;
          numCurrentSetRows--;
          numRecords--;
        }
      } catch (Exception e) {
        throw(e);
      }
      // The removed row leaves the pending list, and later indices move up by one: with 2 and 6
      // modified and row 3 removed, the list becomes 2 and 5.
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        modifiedRows.remove(new Integer(rowId));
      }
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // A row-deleted event keeps the table's columns, unlike the full refresh, so the column
      // setup survives without being reapplied.
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Writes each modified row in the order recorded. A null or blank description stops the save
     * with an exception; rows written before it stay stored but remain listed as modified. A row
     * with a stored ID is updated, and any other gets a new ID from IDGenerator, kept in keys
     * before the insert runs. The list is emptied only after every row succeeds.
     */
    public void save() throws Exception {
      String saveStatement = "";
      for (int row = 0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        if((String)getValueAt(rowId, 0) == null ||
           ((String)getValueAt(rowId, 0)).trim().equals("")) {
        throw(new Exception("Enter a activity description"));
        }
        String description = (String)getValueAt(rowId, 0);
        if(description != null) {
          // The description is trimmed, passed through StringManager.SQLStringFormat and quoted
          // before it is placed in the statement text.
          description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";
        }
        int ID = 0;
        try {
          if (checkDBRow(rowId)) {
            ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
            saveStatement = " update tblActivity " +
                            " set    Description = " + description +
                            " where\t ID = " + ID;
            try {
              Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
              throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
            }
          } else {
            try {
              ID = (int)IDGenerator.getID("tblActivity", "ID");
              // Once the insert has gone through, the stored key lets a later save find the row by
              // ID and update it.
              setKeyValueAt(new Integer(ID), rowId, 0);
            } catch (Exception e) {
              throw(e);
            }
            saveStatement = " insert into tblActivity " +
                            "(ID, " +
                            "Description) " +
                            "values " +
                            "(" + ID + "," +
                            description + ")";
            try {
              Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
              throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
            }
          }
        } catch (Exception e) {
          throw(e);
        }
      }
      modifiedRows = new Vector<Integer>();
    }

    /**
     * True only when the row has a key and tblActivity still holds that ID. A null key returns
     * false without a query, which is what marks new rows for insertion.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt(rowId, 0) != null) {
        int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
        try {
          String query =  " select 0 " +
                          " from   tblActivity " +
                          " where  ID = " + ID;
          resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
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

    public int getNumCurrentSetRows() {
      return(numCurrentSetRows);
    }

    /**
     * Returns the total count from the count query, not the page size; the label shows it as the
     * total.
     */
    public int getNumRecordSetRows() {
      return(numRecords);
    }

    public boolean getEndOfRecords() {
      return(endOfRecords);
    }

    public int getColumnCount() {
      return(columnNames.length);
    }

    public int getRowCount() {
      return(rows.size());
    }

    public String getColumnName(int column) {
      if(columnNames[column] != null) {
        return(columnNames[column]);
      } else {
        return("");
      }
    }

    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      } else {
        return Object.class;
      }
    }

    /**
     * Every cell can be edited.
     */
    public boolean isCellEditable(int row, int column) {
      return true;
    }

    /**
     * Reads the page vectors directly; an index outside the page throws from Vector.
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
     * Any edit marks the row for saving, even when the new value equals the old one; the index is
     * added only once.
     */
    public void setValueAt(Object value, int row, int column) {
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    public boolean modified() {
      if (modifiedRows.isEmpty()) {
        return false;
      } else {
        return true;
      }
    }
  }
}
