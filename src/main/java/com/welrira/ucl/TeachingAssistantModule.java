/*
 * Swing panel for viewing and editing one teaching assistant's module assignments in a
 * three-column table of academic year, module and evaluation mark, stored in
 * tblTeachingAssistantModule through the shared Params statement. The outer panel owns the
 * buttons, header-click sorting, Tab movement between cell editors, and the academic-year and
 * module lookup lists that turn display names into IDs. The inner model keeps the displayed rows,
 * a parallel vector of database keys, and the indices of rows still to be written. Callers run
 * init() first so the lookups exist, then find(id) to load rows; edits mark rows, save(id) writes
 * them, and delete() removes rows and commits at once.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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

/**
 * Panel that lays out a row of add and delete buttons above the scrolling table.
 */
class TeachingAssistantModule extends JPanel {
	
  private Object                           parent;
  private JFrame                           parentFrame;
  /**
   * Owner ID that scopes every select, insert, update and delete in the model; set by find(long)
   * and save(long), reset to 0 by clear().
   */
  private long                             teachingAssistantID;
  private TeachingAssistantModuleModel     teachingAssistantModuleModel         = new TeachingAssistantModuleModel();
  private JTable                           teachingAssistantModuleTable         = new JTable(teachingAssistantModuleModel);
  private JScrollPane                      teachingAssistantModuleTableScrollPane     = new JScrollPane(teachingAssistantModuleTable);
  private int                              selectedRow                          = 0;
  private int                              previousSelectedRow                  = 0;
  /**
   * Shared by all three editors' key listeners; it holds the current key event only while a Tab is
   * being handled, then goes back to null.
   */
  private KeyEvent                         lastKeyEvent;
  /**
   * Model column index that executeQuery turns into an ORDER BY clause; sortDirection is appended
   * to the SQL text as "asc" or "desc". Before any header click the table is ordered by academic
   * year, descending.
   */
  private int                              sortColumn                           = 0;
  private String                           sortDirection                        = "desc";
  /**
   * Parallel lookup vectors: entry i of academicYearIDs is the ID for name i of academicYearNames.
   * getAcademicYears refills these same Vector objects instead of replacing them, so the objects
   * handed to the dropdown editors are the ones updated. The module vectors below follow the same
   * pattern.
   */
  private Vector<Integer>                  academicYearIDs                      = new Vector<Integer>();
  private Vector<String>                   academicYearNames                    = new Vector<String>();
  private Vector<Integer>                  moduleIDs                            = new Vector<Integer>();
  private Vector<String>                   moduleNames                          = new Vector<String>();
  
  /**
   * Only builds and configures the table; no data is loaded until init() and find(long) are
   * called.
   */
  TeachingAssistantModule(Object parent, JFrame parentFrame) {
    
    this.parent                          = parent;
    this.parentFrame                     = parentFrame;
    
    // The columns configured here already exist, because JTable creates them from the model's
    // fixed three column names.
    resultsTable();
    
    setLayout(new BorderLayout(0,5));
    add(setupControlPanel(), "North");
    add(teachingAssistantModuleTableScrollPane, "Center");
    setBorder(new EmptyBorder(5,5,5,5));
  }
  
  /**
   * Builds two 22x22 icon buttons; any exception thrown by add() or delete() is shown as an error
   * dialog over the parent frame.
   */
  private JPanel setupControlPanel() {
    
    JButton addButton = new JButton(Images.addIcon);
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            add();
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );
    
    JButton deleteButton = new JButton(Images.deleteIcon);
    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            delete();
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanel.add(addButton);
    // A one-space label acts as the gap between the two buttons.
    controlPanel.add(new JLabel(" "));
    controlPanel.add(deleteButton);

    return controlPanel;
  }
  
  private void resultsTable() {
    
    teachingAssistantModuleTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
    
    setColumnSizes();
    setColumnCells();
    
    teachingAssistantModuleTable.setShowHorizontalLines(false);
    
    JTableHeader th = teachingAssistantModuleTable.getTableHeader();
    th.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          TableColumnModel columnModel = teachingAssistantModuleTable.getColumnModel();
          // The click x is mapped to a view column and then to a model column, so sorting follows
          // the data column even after the user drags columns into another order. A click outside
          // every column gives -1, which the next test ignores.
          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
          int column = teachingAssistantModuleTable.convertColumnIndexToModel(viewColumn);
          if(e.getClickCount() == 1 && column != -1) {
            // Clicking the current sort column flips its direction, and clicking another column
            // starts at ascending. Example: from the initial column 0 "desc", a click on Academic
            // Year gives "asc", a second click gives "desc", and a click on Module gives column 1
            // "asc".
            if (column == sortColumn) {
              if (sortDirection.equals("asc"))
                sortDirection = "desc";
              else
                sortDirection = "asc";
            }
            else {
              sortDirection = "asc";
            }
            sortColumn = column;
            // The database does the sorting, so the whole table is reloaded with the new ORDER BY.
            find();
          }
        }
      }
    );
    
    teachingAssistantModuleTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // previousSelectedRow takes the last non-negative selection. getMinSelectionIndex is -1
          // when nothing is selected, and in that case selectedRow keeps its old value.
          if (selectedRow < 0) 
            previousSelectedRow = 0;
          else
            previousSelectedRow = selectedRow;
          int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
          if (row >= 0)
            selectedRow = row;
        }
      }
    );
  }
  
  /**
   * Preferred widths of 100, 250 and 150 pixels. This must be reapplied after every
   * fireTableChanged(null), because JTable treats a null event as a structure change and rebuilds
   * its columns from the model.
   */
  private void setColumnSizes() {
    
    TableColumn column = null;
    
    column = teachingAssistantModuleTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(100);
    
    column = teachingAssistantModuleTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(250);
    
    column = teachingAssistantModuleTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(150);
  }
  
  /**
   * Reinstalls a renderer and a fresh editor on each column; like the widths, these are lost
   * whenever JTable rebuilds its columns. Tab moves editing forward through columns 0, 1, 2 and
   * back to 0, and Shift+Tab moves backward. Example: Tab in the Module editor opens Evaluation
   * Mark (2), and Shift+Tab opens Academic Year (0).
   */
  private void setColumnCells() {
    
    TableCellRenderer headerRenderer = teachingAssistantModuleTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Modules");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    
    renderer.setToolTipText("Academic year");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    teachingAssistantModuleTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    // The editor lists the same academicYearNames Vector that getAcademicYears fills.
    DropdownCellEditor academicYearCellEditor = new DropdownCellEditor(academicYearNames);  
    academicYearCellEditor.addKeyListener(
      new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if (ke != null && ke.getKeyChar() == '\t') {
            // Consuming the Tab stops the table's own focus traversal from also acting on the key.
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(teachingAssistantModuleTable.getSelectedRow(), 2);
            }
            else {
              editCell(teachingAssistantModuleTable.getSelectedRow(), 1);
            }
            lastKeyEvent = null;
          }
        }
      }
    );
    teachingAssistantModuleTable.getColumnModel().getColumn(0).setCellEditor(academicYearCellEditor);
    
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Module");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    teachingAssistantModuleTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    DropdownCellEditor moduleCellEditor = new DropdownCellEditor(moduleNames);         
    moduleCellEditor.addKeyListener(
      new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if (ke != null && ke.getKeyChar() == '\t') {
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(teachingAssistantModuleTable.getSelectedRow(), 0);
            }
            else {
              editCell(teachingAssistantModuleTable.getSelectedRow(), 2);
            }
            lastKeyEvent = null;
          }
        }
      }
    );
    teachingAssistantModuleTable.getColumnModel().getColumn(1).setCellEditor(moduleCellEditor);
    
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Evaluation mark");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    teachingAssistantModuleTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    TextField evaluationMark = new TextField();
    CellEditor editor = new CellEditor(evaluationMark);
    // A single click starts editing the mark, unlike the default of two clicks for a text-field
    // editor.
    editor.setClickCountToStart(1);
    editor.addKeyListener(
      new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if (ke != null && ke.getKeyChar() == '\t') {
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(teachingAssistantModuleTable.getSelectedRow(), 1);
            }
            else {
              editCell(teachingAssistantModuleTable.getSelectedRow(), 0);
            }
            lastKeyEvent = null;
          }
        }
      }
    );
    teachingAssistantModuleTable.getColumnModel().getColumn(2).setCellEditor(editor);
  }
  
  /**
   * Sets the viewport so the row's top-left corner is at the top of the visible area, then
   * repaints Params.frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = teachingAssistantModuleTableScrollPane.getViewport();
    Rectangle rect = teachingAssistantModuleTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }
  
  /**
   * The work is deferred with invokeLater so it runs after the current key or button event has
   * finished. It then selects only the target row, opens its editor and gives focus to the editor
   * component. Column 2 has the text editor, and the other columns have dropdown editors.
   */
  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(
      new Runnable() {
        public void run() {
          teachingAssistantModuleTable.clearSelection();
          teachingAssistantModuleTable.addRowSelectionInterval(row, row);
          teachingAssistantModuleTable.editCellAt(row, column);
          teachingAssistantModuleTable.requestFocus();
          if (column == 2)
            ((DefaultCellEditor) teachingAssistantModuleTable.getCellEditor(row, column)).getComponent().requestFocus();
          else
            ((DropdownCellEditor) teachingAssistantModuleTable.getCellEditor(row, column)).getComponent().requestFocus();
        }
      }
    );
  }
  
  /**
   * Clears both vectors and inserts the placeholder pair 0 and "", so the blank choice maps to ID
   * 0. It then appends every academic year ordered by description, with names trimmed. An
   * SQLException is rethrown as a plain Exception that carries its message, SQL state and vendor
   * error code.
   */
  private void getAcademicYears() throws Exception {
    academicYearIDs.removeAllElements();
    academicYearNames.removeAllElements();
    academicYearIDs.addElement(new Integer(0));
    academicYearNames.addElement("");
    
    int       academicYearID;
    String    academicYearName;

    String query = 
      " select ID,\t Description" + 
      " from\t tblAcademicYear" + 
      " order by Description";
    
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        academicYearID = resultSet.getInt(1);
        academicYearName = resultSet.getString(2);
        if (academicYearName != null)
          academicYearName = academicYearName.trim();
        academicYearIDs.addElement(new Integer(academicYearID));
        academicYearNames.addElement(academicYearName);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }
  
  /**
   * Linear search that returns the ID of the first matching name. An unknown name, or the blank
   * placeholder, gives 0. The argument must be non-null; save() checks this before calling.
   */
  private int getAcademicYearID(String academicYearName) {
    int academicYearID = 0;
    for (int i = 0; i < academicYearNames.size(); ++i) {
      if (academicYearName.equals(academicYearNames.elementAt(i))) {
        academicYearID = academicYearIDs.elementAt(i).intValue();
        break;
      }
    }
    return academicYearID;
  }
  
  /**
   * Each module is shown as code, one space, then name. executeQuery builds its Module column in
   * exactly the same way, so getModuleID can match a loaded value. Example: code "CS101" and name
   * "Intro" give "CS101 Intro". A null part becomes "null" in both places, so those names still
   * match.
   */
  private void getModules() throws Exception {
    moduleIDs.removeAllElements();
    moduleNames.removeAllElements();
    moduleIDs.addElement(new Integer(0));
    moduleNames.addElement("");
    
    int       moduleID;
    String    moduleName;
    String    code;
    String    name;

    String query = 
      " select ID,\t Code,        Name" + 
      " from\t tblModule" + 
      " order by Code";
    
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        moduleID = resultSet.getInt(1);
        code = resultSet.getString(2);
        name = resultSet.getString(3);
        if (code != null)
          code = code.trim();
        if (name != null)
          name = name.trim();
        moduleName = code + " " + name;
        moduleIDs.addElement(new Integer(moduleID));
        moduleNames.addElement(moduleName);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }
  
  /**
   * Same first-match search as getAcademicYearID, over the module lists; no match gives 0.
   */
  private int getModuleID(String moduleName) {
    int moduleID = 0;
    for (int i = 0; i < moduleNames.size(); ++i) {
      if (moduleName.equals(moduleNames.elementAt(i))) {
        moduleID = moduleIDs.elementAt(i).intValue();
        break;
      }
    }
    return moduleID;
  }
  
  /**
   * Must run before rows are edited or saved, because the dropdowns and the name-to-ID lookups
   * read these lists. A failure is reported in a dialog over Params.frame and does not propagate.
   */
  public void init() {
    try {
      getAcademicYears();
      getModules();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Drops every row, including unsaved edits, and resets the owner ID to 0. The model fires a null
   * change, so column sizes and cells are reinstalled.
   */
  public void clear() {
    teachingAssistantID = 0;
    teachingAssistantModuleModel.clear();
    setColumnSizes();
    setColumnCells();
  }
  
  public void find(long teachingAssistantID) {
    this.teachingAssistantID = teachingAssistantID;
    find();
  }
  
  /**
   * If the query fails, the error is shown and the table keeps whatever the model holds. When the
   * query returns rows, the first row is selected so add() and delete() have a target without a
   * click.
   */
  private void find() {
    try {
      teachingAssistantModuleModel.executeQuery();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    if (teachingAssistantModuleModel.getRowCount() < 1) {
      teachingAssistantModuleModel.clear();
      setColumnSizes();
      setColumnCells();
    }
    else {
      teachingAssistantModuleTable.addRowSelectionInterval(0, 0);
      teachingAssistantModuleTable.requestFocus();
    }
  }
  
  public void add() throws Exception {
    // Any open edit is stopped first, so a typed value reaches the model before rows shift under
    // it.
    if (teachingAssistantModuleTable.isEditing()) {
      if (teachingAssistantModuleTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)teachingAssistantModuleTable.getCellEditor()).stopCellEditing();
      if (teachingAssistantModuleTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor)teachingAssistantModuleTable.getCellEditor()).stopCellEditing();
    }
    // The new row goes just below the selected row, or at the top if nothing is selected. Example:
    // with row 2 selected the row is inserted at index 3, which is then selected, scrolled to, and
    // opened in its Academic Year editor.
    int rowId = 0;
    if (teachingAssistantModuleTable.getSelectedRowCount() > 0) {
      rowId = teachingAssistantModuleTable.getSelectedRow();
      rowId++;
    }
    teachingAssistantModuleModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();
    teachingAssistantModuleTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    editCell(rowId, 0);
  }
  
  public void delete() throws Exception {
    
    if (teachingAssistantModuleTable.isEditing()) {
      if (teachingAssistantModuleTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)teachingAssistantModuleTable.getCellEditor()).stopCellEditing();
      if (teachingAssistantModuleTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor)teachingAssistantModuleTable.getCellEditor()).stopCellEditing();
    }
    
    // The confirmation comes before the selection check, so with nothing selected the user
    // confirms and then gets "No Row Selected".
    int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (option != JOptionPane.YES_OPTION) return;
    
    int rowId = 0;
    if (teachingAssistantModuleTable.getSelectedRowCount() > 0) {
      rowId = teachingAssistantModuleTable.getSelectedRow();
      int selectRows[] = teachingAssistantModuleTable.getSelectedRows();
      // Selected rows are deleted from last to first so that removing one does not shift the
      // indices of the selected rows still to come. Example: with rows 1 and 3 selected, row 3 is
      // removed, then row 1. After each removal the row above the deleted one, or row 0, becomes
      // the selection.
      for (int i = teachingAssistantModuleTable.getSelectedRowCount() - 1; i >= 0; --i) {
        rowId = selectRows[i];
        try {
          teachingAssistantModuleModel.deleteRow(rowId);
        }
        catch (Exception e) { throw e; }
        if (teachingAssistantModuleModel.getRowCount() > 0) {
          teachingAssistantModuleTable.clearSelection();
          if (rowId == 0)
            teachingAssistantModuleTable.addRowSelectionInterval(0, 0);
          else
            teachingAssistantModuleTable.addRowSelectionInterval(rowId - 1, rowId - 1);
        }
      }
      // The commit runs once, after every database delete. If it fails, a rollback is tried and
      // its own failure is ignored. An exception from deleteRow skips the commit entirely.
      try {
        Params.db.commit();
      }
      catch (Exception ce) {
        try {
          Params.db.rollback();
        }
        catch (SQLException ex) {
        }
        JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    else {
      throw new Exception("No Row Selected");
    }
  }
  
  /**
   * Sets the owner ID before saving, so inserts for a new assistant use its ID.
   */
  public void save(long teachingAssistantID) throws Exception {
    this.teachingAssistantID = teachingAssistantID;  
    save();
  }    
  
  private void save() throws Exception {
    // Stopping the open edit first pushes the editor's value into the model and marks that row
    // modified before the model saves.
    if (teachingAssistantModuleTable.isEditing()) {
      if (teachingAssistantModuleTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)teachingAssistantModuleTable.getCellEditor()).stopCellEditing();
      if (teachingAssistantModuleTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor)teachingAssistantModuleTable.getCellEditor()).stopCellEditing();
    }
    try {
      teachingAssistantModuleModel.save();
    }
    catch (Exception e) { throw e; }
    setColumnSizes();
    setColumnCells();
  }
  
  public boolean modified() {
    return teachingAssistantModuleModel.modified();
  }
  
  /**
   * rows holds the three displayed strings for each row. keys holds, at the same index, a
   * one-element vector with the database ID, which is null for a row not yet inserted.
   * modifiedRows lists the row indices that save() must write. All three have to stay
   * index-aligned.
   */
  class TeachingAssistantModuleModel extends AbstractTableModel {

    String[] columnNames = { "Academic Year", "Module", "Evaluation Mark" };

    Vector<Vector<Object>>   rows                 = new Vector<Vector<Object>>();
    Vector<Vector<Object>>   keys                 = new Vector<Vector<Object>>();
    Vector<Integer>          modifiedRows         = new Vector<Integer>();

    public TeachingAssistantModuleModel() {
    }

    /**
     * Replacing the vectors discards any unsaved rows and edits. Left joins keep an assignment
     * whose academic year or module no longer matches, showing null parts. Sorting on the Module
     * column orders by module code only.
     */
    public void executeQuery() throws Exception {

      rows                 = new Vector<Vector<Object>>();
      keys                 = new Vector<Vector<Object>>();
      modifiedRows         = new Vector<Integer>();
      
      int ID;
      String academicYear;
      String moduleCode;
      String moduleName;
      String evaluationMark;
          
      String query =  
        " select tblTeachingAssistantModule.ID, " +
        "       tblAcademicYear.Description, " +
        "       tblModule.Code, " +
        "       tblModule.Name, " + 
        "       tblTeachingAssistantModule.EvaluationMark" +
        " from   (tblTeachingAssistantModule left join tblAcademicYear on " +
        "    tblAcademicYear.ID = tblTeachingAssistantModule.AcademicYearID) left join tblModule on " +
        "    tblModule.ID = tblTeachingAssistantModule.ModuleID" +
        " where  tblTeachingAssistantModule.TeachingAssistantID = " +  teachingAssistantID;
        
      if (sortColumn == 0) query += " order by tblAcademicYear.Description "+ sortDirection;
      if (sortColumn == 1) query += " order by tblModule.Code "+ sortDirection;
      if (sortColumn == 2) query += " order by tblTeachingAssistantModule.EvaluationMark "+ sortDirection;
      
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          ID                = resultSet.getInt(1);
          academicYear      = resultSet.getString(2);
          moduleCode        = resultSet.getString(3);
          moduleName        = resultSet.getString(4);
          evaluationMark    = resultSet.getString(5);
          
          if (academicYear != null)   
            academicYear = academicYear.trim();
          if (moduleCode != null)   
            moduleCode   = moduleCode.trim();
          if (moduleName != null)   
            moduleName = moduleName.trim();
          if (evaluationMark != null)   
            evaluationMark = evaluationMark.trim();

          Vector<Object> newRow = new Vector<Object>();

          newRow.addElement(academicYear);
          // Built in the same "code name" format as getModules, so save() can map it back to a
          // module ID.
          newRow.addElement(moduleCode + " " + moduleName);
          newRow.addElement(evaluationMark);

          rows.addElement(newRow);
          
          Vector<Object> newKey = new Vector<Object>();
          
          newKey.addElement(new Integer(ID));

          keys.addElement(newKey);
        }

        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      try {
        // A null event makes JTable rebuild its columns; the outer class reapplies widths and
        // editors afterwards.
        fireTableChanged(null);
      }
      catch (Exception tce) {
      }
    }

    public void clear() {
      rows                 = new Vector<Vector<Object>>();
      keys                 = new Vector<Vector<Object>>();
      modifiedRows         = new Vector<Integer>();
      try {
        fireTableChanged(null);
      }
      catch (Exception tce) { }
    }

    /**
     * Indices at or above the insertion point are shifted up first, so they still name the same
     * rows. Example: modifiedRows [1,4] with an insert at 2 becomes [1,5] and then [1,5,2]. The
     * new row's null key marks it as not yet in the database, so save() will insert it.
     */
    public void addRow(int rowId) {
      
      for (int i = 0; i < modifiedRows.size(); ++i) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }
      
      Vector<Object> newRow = new Vector<Object>();

      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      
      rows.insertElementAt(newRow, rowId);
      
      Vector<Object> newKey = new Vector<Object>();
      
      newKey.addElement(null);
      
      // keys must stay aligned with rows
      keys.insertElementAt(newKey, rowId);
      
      if (modifiedRows.indexOf(new Integer(rowId)) < 0)
        modifiedRows.addElement(new Integer(rowId));
      
      try {
        fireTableChanged(null);
      }
      catch (Exception tce) { }
    }

    public void deleteRow(int rowId) throws Exception {

      try {
        // Only a row that exists in the database gets a delete statement; an unsaved row is simply
        // dropped from memory.
        if (checkDBRow(rowId)) {
          int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
          String delete =
            " delete from tblTeachingAssistantModule" + 
            " where  TeachingAssistantID = " + teachingAssistantID + 
            " and    ID = " + ID;
          Params.db_statement.executeUpdate(delete);
        }
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception e) { throw e; }
      
      // Passing an Integer object selects Vector.remove(Object), which removes the matching value
      // rather than the element at that position. Indices above the deleted row then shift down.
      // Example: [1,3,5] after deleting row 3 becomes [1,5] and then [1,4].
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
        modifiedRows.remove(new Integer(rowId));
      
      for (int i = 0; i < modifiedRows.size(); ++i) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // A row-deleted event leaves JTable's columns in place, so widths and editors need no
      // reinstalling here.
      fireTableRowsDeleted(rowId, rowId);
      
    }
    
    /**
     * Each modified row is checked for three non-empty values before it is written. The first
     * invalid row throws with modifiedRows unchanged, and rows already processed in this loop have
     * had their statements executed.
     */
    public void save() throws Exception {
      
      String saveStatement = "";
      
      for (int row = 0; row < modifiedRows.size(); ++row) {
        
        int rowId = modifiedRows.elementAt(row).intValue();

        if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
          throw new Exception ("Select an academic year");

        if ((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals(""))
          throw new Exception ("Select an module");

        if ((String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals(""))
          throw new Exception ("Enter an evaluation mark");
            
        String academicYear =  (String)getValueAt(rowId, 0);
        String module =  (String)getValueAt(rowId, 1);
        String evaluationMark =  (String)getValueAt(rowId, 2);
        
        // Names are turned back into IDs through the outer lookup lists; a name that is not found
        // is stored as ID 0.
        int academicYearID = 0;
        if (academicYear != null)
          academicYearID = getAcademicYearID(academicYear);
        int moduleID = 0;
        if (module != null)
          moduleID = getModuleID(module);
        if (evaluationMark != null)
          evaluationMark = "'" + StringManager.SQLStringFormat(evaluationMark) + "'";
        int ID = 0;
        
        try {
          // checkDBRow decides between update and insert by looking the key up in the database.
          if (checkDBRow(rowId)) {
            ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
            saveStatement = 
              " update tblTeachingAssistantModule" +
              " set    AcademicYearID = " + academicYearID + "," + 
              "        ModuleID = " + moduleID + "," + 
              "        EvaluationMark = " + evaluationMark + 
              " where  TeachingAssistantID = " + teachingAssistantID + 
              " and    ID = " + ID;
            try {
              Params.db_statement.executeUpdate(saveStatement);
            }
            catch (SQLException ex) { 
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
          }
          else {
            try {
              // The new ID is written into the key before the insert runs, so a later save of the
              // same row finds it in the database and updates it instead.
              ID = getID();
              setKeyValueAt(new Integer(ID), rowId, 0);
            }
            catch (Exception e) { throw e; }
            saveStatement =
              " insert into tblTeachingAssistantModule" + 
              "   (TeachingAssistantID," + 
              "    ID," + 
              "    AcademicYearID," + 
              "    ModuleID," + 
              "    EvaluationMark)" + 
              " values (" + 
              teachingAssistantID + "," + 
              ID + "," + 
              academicYearID + "," + 
              moduleID + "," + 
              evaluationMark + ")";
            try {
              Params.db_statement.executeUpdate(saveStatement);
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
          }
        }
        catch (Exception e) { throw e; }
      }
      // The modified list is cleared only after every row was written without an exception.
      modifiedRows = new Vector<Integer>();
    }

    /**
     * A null key means the row was never inserted and gives false without a query. Otherwise the
     * result is true only if the pair of owner ID and row ID exists in the table.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt(rowId, 0) != null) {
        int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
        try {
          String query = 
            " select 0" +
            " from   tblTeachingAssistantModule" +
            " where  TeachingAssistantID = " + teachingAssistantID +
            " and    ID = " + ID;
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        }
        catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }
      return DBrecord;
    }
    
    /**
     * The next ID is one more than the largest existing ID for this assistant. Example: existing
     * IDs 1, 2 and 5 give 6. With no rows, MAX returns SQL NULL, getInt reads that as 0, and the
     * first ID is 1.
     */
    public int getID() throws Exception {
      
      int ID = 0;
      
      String query = 
        " select MAX(ID)" + 
        " from   tblTeachingAssistantModule" +
        " where  TeachingAssistantID = " + teachingAssistantID;

      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next()) {
          ID = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      ID++;
      return ID;
    }
    
    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return rows.size();
    }

    public String getColumnName(int column) {
      if (columnNames[column] != null) {
        return columnNames[column];
      }
      else {
        return "";
      }
    }

    /**
     * Every column is reported as a String, and save() casts the cell values to String.
     */
    public Class getColumnClass(int column) {
      if (column == 0)
        return java.lang.String.class;
      if (column == 1)
        return java.lang.String.class;
      if (column == 2)
        return java.lang.String.class;
      return java.lang.Object.class;
    }

    /**
     * Every cell is editable, including cells of rows loaded from the database.
     */
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }
    
    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * Each row index is recorded in modifiedRows at most once. Firing a single-cell update
     * repaints that cell without rebuilding the columns.
     */
    public void setValueAt(Object value, int row, int column) {

      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
    
    /**
     * True while any added or edited row has not yet been written by save().
     */
    public boolean modified() {
      if (modifiedRows.isEmpty())
        return false;
      return true;
    }

  }

}
