/*
 * A Swing panel that lists, edits and stores the work records of one teaching assistant, reading
 * and writing the database through the shared Params.db_statement. The inner table model loads the
 * rows for the current teachingAssistantID and tracks which row indices were added or edited. On
 * save it writes an update or insert for only those rows, while delete removes rows from the
 * database at once and then commits through Params.db. Module and activity lookup lists, filled by
 * init, translate the names shown in cells back to IDs, so init must run before rows are saved or
 * priced. Editing a row recalculates its payment amount from a rate held per activity and academic
 * year, and tab key listeners on the editors move editing from column to column.
 */
package com.welrira.ucl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel holds a row of add and delete buttons above a scrolling table. Loading, sorting,
 * editing and saving all go through the inner TeachingAssistantWorkModel and the lookup vectors
 * held here.
 */
class TeachingAssistantWork extends JPanel
{
  /**
   * Before a row is added, the parent's public no-argument actionSave method is looked up and
   * called by reflection, so the parent must declare one.
   */
  private Object parent ;                                                       // The object that instantiated this object
  private JFrame parentFrame ;
  /**
   * Used in the where clause when rows are loaded, written as TeachingAssistantID on every insert
   * and update, and used to filter rate lookups; clear resets it to 0.
   */
  private long teachingAssistantID ;                                            // The result set key

  private TeachingAssistantWorkModel teachingAssistantWorkModel ;
  private JTable teachingAssistantWorkTable ;                                   // The table used to display work undertaken
  private JScrollPane teachingAssistantWorkTableScrollPane ;                    // The table scroll pane

  /**
   * Set by the selection listener to the first selected row; an empty selection leaves it
   * unchanged.
   */
  private int selectedRow = 0 ;                                                 // The currently selected row
  private int previousSelectedRow = 0 ;                                         // The previous row selected prior to the current row being selected

  private JDatePicker datePicker ;
  /**
   * Every editor key listener stores the event here and reads isShiftDown from it to choose the
   * tab direction, then resets it to null once a tab is handled.
   */
  private KeyEvent lastKeyEvent ;                                               // The last control, shift, etc key pressed

  /**
   * Read by the model's executeQuery to choose the order by column; header clicks change it, and
   * the starting value of 0 with desc lists the newest work dates first.
   */
  private int sortColumn = 0 ;                                                  // The (table model) column to sort on
  private String sortDirection = "desc" ;                                       // The direction of the sort, asc or desc

  /**
   * moduleIDs and moduleNames are parallel: entry i of one belongs to entry i of the other. Entry
   * 0 is always ID 0 with an empty name, so a blank selection maps to ID 0.
   */
  private java.util.Vector<Integer> moduleIDs ;                                 // Module IDs
  private java.util.Vector<String> moduleNames ;                                // Module names

  /**
   * Parallel to activityNames in the same way as the module vectors, including the ID 0
   * placeholder for a blank entry.
   */
  private java.util.Vector<Integer> activityIDs ;                               // Activity IDs
  private java.util.Vector<String> activityNames ;                              // Activity names

  /**
   * The model, table and scroll pane must exist before resultsTable runs, because that method sets
   * widths, renderers and editors on the table's columns. The lookup vectors are created before
   * that call because setColumnCells hands moduleNames to the module dropdown editor. The lookups
   * stay empty here; init fills them.
   */
  TeachingAssistantWork(Object parent, JFrame parentFrame)
  {
    super() ;

    teachingAssistantWorkModel = new TeachingAssistantWorkModel() ;
    teachingAssistantWorkTable = new JTable(teachingAssistantWorkModel) ;
    teachingAssistantWorkTableScrollPane = new JScrollPane(teachingAssistantWorkTable) ;

    moduleIDs = new java.util.Vector<Integer>() ;
    moduleNames = new java.util.Vector<String>() ;

    activityIDs = new java.util.Vector<Integer>() ;
    activityNames = new java.util.Vector<String>() ;

    this.parent = parent ;
    this.parentFrame = parentFrame ;

    resultsTable() ;

    setLayout(new BorderLayout(0, 5)) ;

    add(setupControlPanel(), BorderLayout.NORTH) ;
    add(teachingAssistantWorkTableScrollPane, BorderLayout.CENTER) ;

    setBorder(new EmptyBorder(5, 5, 5, 5)) ;
  }

  private JPanel setupControlPanel()
  {
    // Clicking add first saves through the parent and then inserts a blank row. If actionSave
    // throws, add is skipped and the message is shown in an error dialog.
    JButton addButton = new JButton(Images.addIcon) ;
    addButton.setMaximumSize(new Dimension(22, 22)) ;
    addButton.setPreferredSize(new Dimension(22, 22)) ;
    addButton.setToolTipText("Add record") ;
    addButton.addActionListener(
        new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              actionSave() ;
              add() ;
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
            }
          }
        }) ;

    // Delete
    JButton deleteButton = new JButton(Images.deleteIcon) ;
    deleteButton.setMaximumSize(new Dimension(22, 22)) ;
    deleteButton.setPreferredSize(new Dimension(22, 22)) ;
    deleteButton.setToolTipText("Delete record") ;
    // Delete asks for confirmation inside delete(); failures such as an empty selection or a
    // database error reach the dialog here.
    deleteButton.addActionListener(
        new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              delete() ;
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
            }
          }
        }) ;

    JPanel controlPanel = new JPanel() ;
    // Left-aligned with no gaps; the one-space label between the buttons is the only spacing.
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;

    controlPanel.add(addButton) ;
    controlPanel.add(new JLabel(" ")) ;
    controlPanel.add(deleteButton) ;

    return controlPanel ;
  }

  /**
   * Sets column widths and cell renderers and editors, then adds header click sorting and tracking
   * of the selected row.
   */
  private void resultsTable()
  {
    teachingAssistantWorkTable.setPreferredScrollableViewportSize(new Dimension(860, 350)) ;

    setColumnSizes() ;

    setColumnCells() ;

    teachingAssistantWorkTable.setShowHorizontalLines(false) ;

    JTableHeader th = teachingAssistantWorkTable.getTableHeader() ;
    th.addMouseListener(
        new MouseAdapter()
        {
          // convertColumnIndexToModel maps the clicked view column to the model column, so sorting
          // still follows the right data after columns are dragged. getColumnIndexAtX gives -1
          // beyond the last column, and that click is ignored. For example, with sortColumn 0,
          // clicking Module sets column 1 ascending, and clicking it again switches to descending.
          public void mouseClicked(MouseEvent e)
          {
            TableColumnModel columnModel = teachingAssistantWorkTable.getColumnModel() ;
            int viewColumn = columnModel.getColumnIndexAtX(e.getX()) ;
            int column = teachingAssistantWorkTable.convertColumnIndexToModel(viewColumn) ;
            if (e.getClickCount() == 1 && column != -1)
            {
              if (column == sortColumn)
              {
                // Clicking the same column again toggles the sort direction
                if (sortDirection.equals("asc"))
                  sortDirection = "desc" ;
                else
                  sortDirection = "asc" ;
              }
              else
                sortDirection = "asc" ;
              sortColumn = column ;
              // find reloads from the database, and executeQuery replaces the rows and the
              // modified list, so unsaved edits are dropped when the sort changes.
              find() ;
            }
          }
        }) ;

    ListSelectionModel rowSM = teachingAssistantWorkTable.getSelectionModel() ;

    rowSM.addListSelectionListener(
        new ListSelectionListener()
        {
          // The old selectedRow is kept as previousSelectedRow, with a negative value stored as 0.
          // getMinSelectionIndex returns -1 for an empty selection, in which case selectedRow
          // keeps its last value.
          public void valueChanged(ListSelectionEvent e)
          {
            if (selectedRow < 0)
              previousSelectedRow = 0 ;
            else
              previousSelectedRow = selectedRow ;

            int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex() ;
            // All the rows will be highlighted but set the current selected row
            // at the first selected row
            if (row >= 0)
            {
              selectedRow = row ;
            }
          }
        }) ;
  }

  /**
   * Widths are set by view index in model order. The model fires fireTableChanged(null), which
   * makes JTable rebuild its columns from the model and lose these settings, so this method is
   * called again after each full model reset.
   */
  private void setColumnSizes()
  {
    TableColumn column = null ;

    column = teachingAssistantWorkTable.getColumnModel().getColumn(0) ;
    column.setPreferredWidth(80) ;

    column = teachingAssistantWorkTable.getColumnModel().getColumn(1) ;
    column.setPreferredWidth(300) ;

    column = teachingAssistantWorkTable.getColumnModel().getColumn(2) ;
    column.setPreferredWidth(250) ;

    column = teachingAssistantWorkTable.getColumnModel().getColumn(3) ;
    column.setPreferredWidth(50) ;

    column = teachingAssistantWorkTable.getColumnModel().getColumn(4) ;
    column.setPreferredWidth(50) ;

    column = teachingAssistantWorkTable.getColumnModel().getColumn(5) ;
    column.setPreferredWidth(50) ;

    column = teachingAssistantWorkTable.getColumnModel().getColumn(6) ;
    column.setPreferredWidth(80) ;
  }

  /**
   * Builds new renderers and editors, including a new date picker, each time it runs. Every
   * rebuild of the table columns has to call it again, or the columns fall back to JTable's
   * default renderers and editors.
   */
  private void setColumnCells()
  {
    // The header renderer is shared by all headers, so the tooltip and centring apply to every
    // column title.
    TableCellRenderer headerRenderer = teachingAssistantWorkTable.getTableHeader().getDefaultRenderer() ;
    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Work Undertaken") ;
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER) ;
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer() ;
    // The Date column uses DateRenderer so that the cell value is shown in a date format and a
    // null cell shows as blank.
    DateRenderer dateRenderer = new DateRenderer() ;
    dateRenderer.setToolTipText("Date") ;
    dateRenderer.setHorizontalAlignment(SwingConstants.CENTER) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer) ;

    // Date
    datePicker =
    new JDatePicker() {
      // When the month or year was not entered, fill in the current month
      // or year before committing the edit
      public void commitEdit()
      {
        // Params.getCurrentDate() is read as a Calendar. Any failure to fill in the month or year
        // is ignored so that super.commitEdit still runs.
        if (!(dateModel.isSet(Calendar.MONTH)))
        {
          try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
          catch (Exception ex) { } ;
        }
        if (!(dateModel.isSet(Calendar.YEAR)))
        {
          try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
          catch (Exception ex) { } ;
        }
        super.commitEdit();
      }
    } ;

    // Add listener for when tab is pressed
    datePicker.setDateFormat(DateFormat.SHORT) ;
    datePicker.setEditable(true) ;
    // Tab from the Date editor starts editing Module, column 1, in the same row, and shift-tab
    // goes back to Mins, column 5. Consuming the event stops the normal focus traversal from
    // moving focus out of the table.
    datePicker.addKeyListener(
        new KeyAdapter()
        {
          // Listen for control key states
          public void keyPressed(KeyEvent ke)
          {
            // Save last keypress incase it is required for
            // enter, up, down, etc
            lastKeyEvent = ke ;
            // Tab : 9
            // Shift tab : shiftdown
            if (ke == null || ke.getKeyChar() != '\t')
              return ;
            ke.consume() ;

            if (lastKeyEvent.isShiftDown())
              editCell(teachingAssistantWorkTable.getSelectedRow(), 5) ;
            else
              editCell(teachingAssistantWorkTable.getSelectedRow(), 1) ;

            lastKeyEvent = null ;
          }
        }) ;

    // The editor built from the picker is set on column 0 only; the picker itself is kept in the
    // datePicker field.
    TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(0).setCellEditor(dateEditor) ;

    // Module
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Module") ;
    renderer.setHorizontalAlignment(SwingConstants.LEFT) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(1).setCellRenderer(renderer) ;

    // The module choices are the entries of moduleNames, each built as code and name, which is the
    // same form executeQuery puts in the Module cell. Because they match, getModuleID can resolve
    // either one by exact comparison.
    DropdownCellEditor moduleCellEditor = new DropdownCellEditor(moduleNames) ;
    // Add listener for when tab is pressed
    moduleCellEditor.addKeyListener(
        new KeyAdapter()
        {
          // Listen for control key states
          public void keyPressed(KeyEvent ke)
          {
            // Save last keypress incase it is required for
            // enter, up, down, etc
            lastKeyEvent = ke ;
            // Tab : 9
            // Shift tab : shiftdown
            if (ke == null || ke.getKeyChar() != '\t')
              return ;
            ke.consume() ;

            if (lastKeyEvent.isShiftDown())
              editCell(teachingAssistantWorkTable.getSelectedRow(), 0) ;
            else
              editCell(teachingAssistantWorkTable.getSelectedRow(), 2) ;

            lastKeyEvent = null ;
          }
        }) ;

    teachingAssistantWorkTable.getColumnModel().getColumn(1).setCellEditor(moduleCellEditor) ;

    // Activity
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Activity") ;
    renderer.setHorizontalAlignment(SwingConstants.LEFT) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(2).setCellRenderer(renderer) ;

    // The activity choices are rebuilt for each edit from the module in the same row. The key
    // listener is added to the combo box returned by getComponent, because this editor exposes no
    // addKeyListener of its own.
    ActivityCellEditor activityCellEditor = new ActivityCellEditor() ;
    // Tab from Activity goes to Qty, column 3; shift-tab goes back to Module, column 1.
    activityCellEditor.getComponent().addKeyListener(
        new KeyAdapter()
        {
          // Listen for control key states
          public void keyPressed(KeyEvent ke)
          {
            // Save last keypress incase it is required for
            // enter, up, down, etc
            lastKeyEvent = ke ;
            // Tab : 9
            // Shift tab : shiftdown
            if (ke == null || ke.getKeyChar() != '\t')
              return ;
            ke.consume() ;

            if (lastKeyEvent.isShiftDown())
              editCell(teachingAssistantWorkTable.getSelectedRow(), 1) ;
            else
              editCell(teachingAssistantWorkTable.getSelectedRow(), 3) ;

            lastKeyEvent = null ;
          }
        }) ;

    teachingAssistantWorkTable.getColumnModel().getColumn(2).setCellEditor(activityCellEditor) ;

    // Quantity
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Quantity") ;
    renderer.setHorizontalAlignment(SwingConstants.RIGHT) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(3).setCellRenderer(renderer) ;

    NumberField quantity = new NumberField() ;

    CellEditor editor = new CellEditor(quantity) ;
    // A single click starts editing. Whether Qty can be edited at all is decided by the model's
    // isCellEditable from the activity's rate type.
    editor.setClickCountToStart(1) ;
    // Add listener for when tab is pressed
    editor.addKeyListener(
        new KeyAdapter()
        {
          // Listen for control key states
          public void keyPressed(KeyEvent ke)
          {
            // Save last keypress in case it is required for
            // enter, up, down, etc
            lastKeyEvent = ke ;
            // Tab : 9
            // Shift tab : shiftdown
            if (ke == null || ke.getKeyChar() != '\t')
              return ;
            ke.consume() ;

            if (lastKeyEvent.isShiftDown())
              editCell(teachingAssistantWorkTable.getSelectedRow(), 2) ;
            else
              editCell(teachingAssistantWorkTable.getSelectedRow(), 0) ;

            lastKeyEvent = null ;
          }
        }) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(3).setCellEditor(editor) ;

    // Hours
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Number of hours") ;
    renderer.setHorizontalAlignment(SwingConstants.RIGHT) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(4).setCellRenderer(renderer) ;

    NumberField hours = new NumberField() ;

    editor = new CellEditor(hours) ;
    editor.setClickCountToStart(1) ;
    // Add listener for when tab is pressed
    editor.addKeyListener(
        new KeyAdapter()
        {
          // Listen for control key states
          public void keyPressed(KeyEvent ke)
          {
            // Save last keypress in case it is required for
            // enter, up, down, etc
            lastKeyEvent = ke ;
            // Tab : 9
            // Shift tab : shiftdown
            if (ke == null || ke.getKeyChar() != '\t')
              return ;
            ke.consume() ;

            if (lastKeyEvent.isShiftDown())
              editCell(teachingAssistantWorkTable.getSelectedRow(), 2) ;
            else
              editCell(teachingAssistantWorkTable.getSelectedRow(), 5) ;

            lastKeyEvent = null ;
          }
        }) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(4).setCellEditor(editor) ;

    // Minutes
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Number of minutes") ;
    renderer.setHorizontalAlignment(SwingConstants.RIGHT) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(5).setCellRenderer(renderer) ;

    NumberField minutes = new NumberField() ;

    editor = new CellEditor(minutes) ;
    editor.setClickCountToStart(1) ;
    // Add listener for when tab is pressed
    editor.addKeyListener(
        new KeyAdapter()
        {
          // Listen for control key states
          public void keyPressed(KeyEvent ke)
          {
            // Save last keypress in case it is required for
            // enter, up, down, etc
            lastKeyEvent = ke ;
            // Tab : 9
            // Shift tab : shiftdown
            if (ke == null || ke.getKeyChar() != '\t')
              return ;
            ke.consume() ;

            if (lastKeyEvent.isShiftDown())
              editCell(teachingAssistantWorkTable.getSelectedRow(), 4) ;
            else
              editCell(teachingAssistantWorkTable.getSelectedRow(), 0) ;

            lastKeyEvent = null ;
          }
        }) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(5).setCellEditor(editor) ;

    // Payment Amount
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Payment amount") ;
    renderer.setHorizontalAlignment(SwingConstants.RIGHT) ;
    teachingAssistantWorkTable.getColumnModel().getColumn(6).setCellRenderer(renderer) ;

    // The model's isCellEditable returns false for column 6, so this editor is not started by the
    // table, and the amount only changes through calculatePaymentAmount.
    AmountField paymentAmount = new AmountField() ;
    paymentAmount.setAmountFormat(Params.amountFormat) ;

    editor = new CellEditor(paymentAmount) ;
    editor.setClickCountToStart(1) ;

    teachingAssistantWorkTable.getColumnModel().getColumn(6).setCellEditor(editor) ;
  }

  /**
   * Moves the viewport so that the top-left corner of the row's first cell is at the top of the
   * visible area, then repaints the application frame.
   */
  private void scrollRowToVisible(int row)
  {
    JViewport viewport = teachingAssistantWorkTableScrollPane.getViewport() ;
    Rectangle rect = teachingAssistantWorkTable.getCellRect(row, 0, true) ;
    viewport.setViewPosition(rect.getLocation()) ;

    Params.frame.repaint() ;
  }

  /**
   * Deferred with invokeLater so it runs after the current key or edit event has finished, which
   * lets the editor being left stop before another starts. The casts follow the editors that
   * setColumnCells installs: column 1 must hold a DropdownCellEditor, column 2 an
   * ActivityCellEditor, and every other column an editor of type DefaultCellEditor.
   */
  private void editCell(final int row, final int column)
  {
    java.awt.EventQueue.invokeLater(
        new Runnable()
        {
          public void run()
          {
            // Clearing the selection first leaves exactly this one row selected before editing
            // starts.
            teachingAssistantWorkTable.clearSelection() ;
            teachingAssistantWorkTable.addRowSelectionInterval(row, row) ;
            teachingAssistantWorkTable.editCellAt(row, column) ;
            teachingAssistantWorkTable.requestFocus() ;
            if (column == 1)
              ((DropdownCellEditor) teachingAssistantWorkTable.getCellEditor(row, column)).getComponent().requestFocus() ;
            else
            if (column == 2)
              ((ActivityCellEditor) teachingAssistantWorkTable.getCellEditor(row, column)).getComponent().requestFocus() ;
            else
              ((DefaultCellEditor) teachingAssistantWorkTable.getCellEditor(row, column)).getComponent().requestFocus() ;
          }
        }) ;
  }

  /**
   * Rebuilds both module vectors: the blank placeholder first, then one entry per tblModule row in
   * code order. The name is the trimmed code and name joined by a space, for example code "CS101 "
   * and name " Intro" become "CS101 Intro". A SQLException is rethrown as a plain Exception whose
   * message also carries the SQL state and error code.
   */
  private void getModules() throws Exception
  {
    moduleIDs.removeAllElements() ;
    moduleNames.removeAllElements() ;

    moduleIDs.addElement(new Integer(0)) ;
    moduleNames.addElement("") ;

    String query = " select ID," +
        "\t Code," +
        "        Name" +
        " from" +
        "\t tblModule" +
        " order by Code" ;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query) ;
      while (resultSet.next())
      {
        int moduleID = resultSet.getInt(1) ;
        String code = resultSet.getString(2) ;
        String name = resultSet.getString(3) ;
        if (code != null) code = code.trim() ;
        if (name != null) name = name.trim() ;
        String moduleName = code + " " + name ;

        moduleIDs.addElement(new Integer(moduleID)) ;
        moduleNames.addElement(moduleName) ;
      }
      resultSet.close() ;
    }
    catch (SQLException ex)
    { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }
  }

  /**
   * Linear search that returns the ID of the first exact match, or 0 when no name matches. The
   * argument must not be null because equals is called on it; callers check for null first. For
   * duplicate names, the first one's ID is returned.
   */
  private int getModuleID(String moduleName)
  {
    int moduleID = 0 ;
    for (int i = 0; i < moduleNames.size(); i++)
    {
      if (moduleName.equals(moduleNames.elementAt(i)))
      {
        moduleID = moduleIDs.elementAt(i).intValue() ;
        break ;
      }
    }
    return moduleID ;
  }

  /**
   * Fills the activity vectors in the same way as getModules: the blank placeholder, then trimmed
   * descriptions in alphabetical order.
   */
  private void getActivities() throws Exception
  {
    activityIDs.removeAllElements() ;
    activityNames.removeAllElements() ;

    activityIDs.addElement(new Integer(0)) ;
    activityNames.addElement("") ;

    String query = " select ID," +
        "\t Description" +
        " from" +
        "\t tblActivity" +
        " order by Description" ;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query) ;
      while (resultSet.next())
      {
        int activityID = resultSet.getInt(1) ;
        String activityName = resultSet.getString(2) ;
        if (activityName != null) activityName = activityName.trim() ;

        activityIDs.addElement(new Integer(activityID)) ;
        activityNames.addElement(activityName) ;
      }
      resultSet.close() ;
    }
    catch (SQLException ex)
    { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }
  }

  /**
   * Same rule as getModuleID: first exact match wins, 0 when not found, and the name must be
   * non-null.
   */
  private int getActivityID(String activityName)
  {
    int activityID = 0 ;
    for (int i = 0; i < activityNames.size(); i++)
    {
      if (activityName.equals(activityNames.elementAt(i)))
      {
        activityID = activityIDs.elementAt(i).intValue() ;
        break ;
      }
    }
    return activityID ;
  }

  /**
   * getMethod only finds public methods, inherited ones included, and the null parameter types
   * select the no-argument overload. InvocationTargetException is unwrapped so that the caller
   * sees the parent's own exception and its message.
   */
  private void actionSave() throws Exception
  {
    try
    {
      java.lang.reflect.Method actionSaveMethod ;

      // Call Save from the parent object
      Class[] parameterTypes = null ;
      Object[] arguments = null ;
      actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes) ;
      actionSaveMethod.invoke(parent, arguments) ;
    }
    catch (NoSuchMethodException e) { throw e ; }
    catch (IllegalAccessException e) { throw e ; }
    catch (InvocationTargetException e) { throw (Exception) e.getCause() ; }
  }

  /**
   * Must run before rows are saved or priced; until it does, every module and activity name
   * resolves to ID 0. Errors are shown in a dialog and not rethrown.
   */
  public void init()
  {
    try
    {
      // Get all modules
      getModules() ;

      // Get all activities
      getActivities() ;
    }
    catch (Exception ex)
    { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ; }
  }

  /**
   * The model's clear fires a full table change that rebuilds the columns, so widths and cell
   * settings are applied again afterwards.
   */
  public void clear()
  {
    teachingAssistantID = 0 ;
    teachingAssistantWorkModel.clear() ;

    setColumnSizes() ;

    setColumnCells() ;
  }

  public void find(long teachingAssistantID)
  {
    this.teachingAssistantID = teachingAssistantID ;
    find() ;
  }

  /**
   * A load error is shown but not rethrown, and the column setup still runs. When rows exist, the
   * first one is selected and the table takes focus so that the keyboard works at once.
   */
  private void find()
  {
    try { teachingAssistantWorkModel.executeQuery() ; }
    catch (Exception e) { JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ; }

    setColumnSizes() ;

    setColumnCells() ;

    // When the query found no rows, clear also empties the modified list and fires the change
    // again, and the column setup is applied once more.
    if (teachingAssistantWorkModel.getRowCount() < 1)
    {
      // Added to fire table if not data existed.
      teachingAssistantWorkModel.clear() ;

      setColumnSizes() ;

      setColumnCells() ;
    }
    else
    {
      teachingAssistantWorkTable.addRowSelectionInterval(0, 0) ;
      teachingAssistantWorkTable.requestFocus() ;
    }
  }

  /**
   * An open edit is stopped first so that its value reaches the model before rows shift. The new
   * row goes below the selected row, or at index 0 with no selection; for example, with row 2
   * selected the new row becomes row 3.
   */
  public void add() throws Exception
  {
    if (teachingAssistantWorkTable.isEditing())
    {
      if (teachingAssistantWorkTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor) teachingAssistantWorkTable.getCellEditor()).stopCellEditing() ;
      if (teachingAssistantWorkTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor) teachingAssistantWorkTable.getCellEditor()).stopCellEditing() ;
    }

    int rowId = 0 ; // Initial position if no rows selected

    if (teachingAssistantWorkTable.getSelectedRowCount() > 0)
    {
      rowId = teachingAssistantWorkTable.getSelectedRow() ;
      rowId++ ;
    }

    // addRow fires a full table change, which rebuilds the columns and clears the selection. That
    // is why the column setup and the row selection that follow are needed.
    teachingAssistantWorkModel.addRow(rowId) ;

    setColumnSizes() ;

    setColumnCells() ;

    // Select the new row
    teachingAssistantWorkTable.addRowSelectionInterval(rowId, rowId) ;

    scrollRowToVisible(rowId) ;

    // Editing starts in the Date column, the first column in the tab order.
    editCell(rowId, 0) ;
  }

  /**
   * Each saved row is deleted from the database as soon as it is removed, and one commit follows
   * the whole loop. If the commit fails, a rollback is tried, any error from it is ignored, and
   * the commit message is shown. The confirmation is asked before the selection is checked.
   */
  public void delete() throws Exception
  {
    if (teachingAssistantWorkTable.isEditing())
    {
      if (teachingAssistantWorkTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor) teachingAssistantWorkTable.getCellEditor()).stopCellEditing() ;
      if (teachingAssistantWorkTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor) teachingAssistantWorkTable.getCellEditor()).stopCellEditing() ;
    }

    // Show confirm dialog and return if user cancels delete
    int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) ;
    if (option != JOptionPane.YES_OPTION) // Cancel delete
      return ;

    try
    {
      int rowId = 0 ;

      if (teachingAssistantWorkTable.getSelectedRowCount() > 0)
      {
        rowId = teachingAssistantWorkTable.getSelectedRow() ;

        // Make a list of the selected rows so selection works when
        // model changes
        int[] selectRows = teachingAssistantWorkTable.getSelectedRows() ;

        // Reverse delete
        for (int i = teachingAssistantWorkTable.getSelectedRowCount() - 1; i >= 0; i--)
        {
          rowId = selectRows[i] ;
          try { teachingAssistantWorkModel.deleteRow(rowId) ; }
          catch (Exception e)
          { throw e ; }

          // Lets set the selected row to the one before the one that was
          // deleted
          if (teachingAssistantWorkModel.getRowCount() > 0)
          {
            teachingAssistantWorkTable.clearSelection() ;
            // After each removal the row before the deleted one is selected, or row 0 when the
            // first row was removed; with no rows left the selection is not touched.
            if (rowId == 0)
              teachingAssistantWorkTable.addRowSelectionInterval(0, 0) ;
            else
              teachingAssistantWorkTable.addRowSelectionInterval(rowId - 1, rowId - 1) ;
          }
        }

        // Now commit the delete
        try { Params.db.commit() ; }
        catch (Exception ce)
        {
          try { Params.db.rollback() ; } catch (SQLException ex) { } ;
          JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
        }
      }
      else
        throw new Exception("No Row Selected") ;
    }
    catch (Exception e) { throw e ; }
  }

  /**
   * Sets the ID that new and updated rows will carry, then writes all modified rows. No commit is
   * issued here.
   */
  public void save(long teachingAssistantID) throws Exception
  {
    this.teachingAssistantID = teachingAssistantID ;
    save() ;
  }

  /**
   * An open edit is stopped first so that the value being typed is written to the model and
   * counted as modified before saving.
   */
  private void save() throws Exception
  {
    // Stop editing of any open cells
    if (teachingAssistantWorkTable.isEditing())
    {
      if (teachingAssistantWorkTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor) teachingAssistantWorkTable.getCellEditor()).stopCellEditing() ;
      if (teachingAssistantWorkTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor) teachingAssistantWorkTable.getCellEditor()).stopCellEditing() ;
    }

    try { teachingAssistantWorkModel.save() ; }
    catch (Exception e) { throw e ; }

    setColumnSizes() ;

    setColumnCells() ;
  }

  /**
   * True while any row has been added or edited since the last load, clear or successful save.
   */
  public boolean modified()
  { return teachingAssistantWorkModel.modified() ; }

  /**
   * rows and keys are parallel vectors indexed by table row. Each key vector holds one element:
   * the database ID as a Long, or null for a row not yet inserted. modifiedRows holds the row
   * indices to write on save, and addRow and deleteRow shift those indices to keep them aligned
   * with rows.
   */
  class TeachingAssistantWorkModel extends AbstractTableModel
  {
    /**
     * Seven columns; indices 0 to 6 are used throughout for Date, Module, Activity, Qty, Hrs, Mins
     * and Amount.
     */
    String[] columnNames = {"Date", "Module", "Activity", "Qty", "Hrs", "Mins", "Amount"} ;
    java.util.Vector<java.util.Vector<Object>> rows = new java.util.Vector<java.util.Vector<Object>>() ;   // Table data - stored as rows
    java.util.Vector<java.util.Vector<Object>> keys = new java.util.Vector<java.util.Vector<Object>>() ;   // Table keys - stored as rows
    // using java.util.Vector<Object> rather than long, to use null for new entries
    java.util.Vector<Integer> modifiedRows = new java.util.Vector<Integer>() ;                               // An array of modified rows

    public TeachingAssistantWorkModel()
    {

    }

    /**
     * Replaces rows, keys and modifiedRows, so pending edits are dropped. Each record's date and
     * numbers pass through the Light fields, and the cells store their formatted text for Qty,
     * Hrs, Mins and Amount. The order by clause follows sortColumn and sortDirection; for example,
     * 1 with asc appends "order by tblModule.Code asc".
     */
    public void executeQuery() throws Exception
    {
      rows = new java.util.Vector<java.util.Vector<Object>>() ;
      keys = new java.util.Vector<java.util.Vector<Object>>() ;
      modifiedRows = new java.util.Vector<Integer>() ;

      LightDateField workDate = new LightDateField() ;
      workDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat) ;
      LightNumberField quantity = new LightNumberField() ;
      LightNumberField hours = new LightNumberField() ;
      LightNumberField minutes = new LightNumberField() ;
      LightAmountField paymentAmount = new LightAmountField() ;
      paymentAmount.setAmountFormat(Params.amountFormat) ;

      String query = " select tblTeachingAssistantWork.ID," +
          "        tblTeachingAssistantWork.WorkDate," +
          "        tblModule.Code," +
          "        tblModule.Name," +
          "        tblActivity.Description," +
          "        tblTeachingAssistantWork.Quantity," +
          "        tblTeachingAssistantWork.Hours," +
          "        tblTeachingAssistantWork.Minutes," +
          "        tblTeachingAssistantWork.PaymentAmount" +
          " from" +
          "   (tblTeachingAssistantWork left join tblModule on" +
          "     tblModule.ID = tblTeachingAssistantWork.ModuleID) left join tblActivity on" +
          "     tblActivity.ID = tblTeachingAssistantWork.ActivityID" +
          " where" +
          "  tblTeachingAssistantWork.TeachingAssistantID = " + teachingAssistantID ;

      // sortColumn holds a single value, so at most one of these order by clauses is appended; a
      // value outside 0 to 6 leaves the rows unordered.
      if (sortColumn == 0)
        query += " order by tblTeachingAssistantWork.WorkDate " + sortDirection ;
      if (sortColumn == 1)
        query += " order by tblModule.Code " + sortDirection ;
      if (sortColumn == 2)
        query += " order by tblActivity.Description " + sortDirection ;
      if (sortColumn == 3)
        query += " order by tblTeachingAssistantWork.Quantity " + sortDirection ;
      if (sortColumn == 4)
        query += " order by tblTeachingAssistantWork.Hours " + sortDirection ;
      if (sortColumn == 5)
        query += " order by tblTeachingAssistantWork.Minutes " + sortDirection ;
      if (sortColumn == 6)
        query += " order by tblTeachingAssistantWork.PaymentAmount " + sortDirection ;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query) ;

        while (resultSet.next())
        {
          // Result data
          long ID = resultSet.getLong(1) ;
          workDate.setDate(resultSet.getDate(2)) ;
          String moduleCode = resultSet.getString(3) ;
          String moduleName = resultSet.getString(4) ;
          String activity = resultSet.getString(5) ;
          // JDBC getInt and getFloat return 0 for SQL NULL, so a missing quantity, time or amount
          // shows as a formatted zero.
          quantity.setNumber(resultSet.getInt(6)) ;
          hours.setNumber(resultSet.getInt(7)) ;
          minutes.setNumber(resultSet.getInt(8)) ;
          paymentAmount.setAmount(resultSet.getFloat(9)) ;

          if (moduleCode != null) moduleCode = moduleCode.trim() ;
          if (moduleName != null) moduleName = moduleName.trim() ;
          if (activity != null) activity = activity.trim() ;

          java.util.Vector<Object> newRow = new java.util.Vector<Object>() ;
          // When the date field's text is empty the cell holds null, which DateRenderer shows as
          // blank and save rejects with "Enter a date".
          if (workDate.getText().equals(""))
            newRow.addElement(null) ;
          else
            newRow.addElement(workDate.getDate().getTime()) ;
          // Built as code, a space, then name, the same form getModules uses, so that getModuleID
          // can resolve this text on save.
          newRow.addElement(moduleCode + " " + moduleName) ;
          newRow.addElement(activity) ;
          newRow.addElement(quantity.getText()) ;
          newRow.addElement(hours.getText()) ;
          newRow.addElement(minutes.getText()) ;
          newRow.addElement(paymentAmount.getText()) ;

          rows.addElement(newRow) ;

          java.util.Vector<Object> newKey = new java.util.Vector<Object>() ;
          // Stored as a Long because checkDBRow, deleteRow and save cast the key back to Long.
          newKey.addElement(new Long(ID)) ;
          keys.addElement(newKey) ;
        }
        resultSet.close() ;
      }
      catch (SQLException ex)
      { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }

      // A null event makes JTable treat the whole structure as changed: it rebuilds its columns
      // and clears the selection. Any exception from the listeners is ignored.
      try { fireTableChanged(null) ; }
      catch (Exception tce) { } ;
    }

    /**
     * Empties all three vectors and fires a full change, so the table shows no rows and its
     * columns are rebuilt.
     */
    public void clear()
    {
      rows = new java.util.Vector<java.util.Vector<Object>> () ;
      keys = new java.util.Vector<java.util.Vector<Object>> () ;
      modifiedRows = new java.util.Vector<Integer>() ;

      try { fireTableChanged(null) ; }
      catch (Exception tce) { } ;
    }

    /**
     * Stored indices at or after the insert point move down by one before the new row goes in. For
     * example, modifiedRows [1, 3] with an insert at 2 becomes [1, 4], and then 2 is added. The
     * new row has seven null cells and a null key, so save inserts it rather than updating it.
     */
    public void addRow(int rowId)
    {
      // Move down any modifiedRows values >= the new row
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i).intValue() ;
        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row + 1), i) ;
      }

      java.util.Vector<Object> newRow = new java.util.Vector<Object>() ;
      newRow.addElement(null) ;
      newRow.addElement(null) ;
      newRow.addElement(null) ;
      newRow.addElement(null) ;
      newRow.addElement(null) ;
      newRow.addElement(null) ;
      newRow.addElement(null) ;
      rows.insertElementAt(newRow, rowId) ;

      java.util.Vector<Object> newKey = new java.util.Vector<Object>() ;
      newKey.addElement(null) ; // This will be given an ID when added to the database.
      keys.insertElementAt(newKey, rowId) ;

      if (modifiedRows.indexOf(new Integer(rowId)) < 0)
        modifiedRows.addElement(new Integer(rowId)) ;

      try { fireTableChanged(null) ; }
      catch (Exception tce) { } ;
    }

    /**
     * The database delete runs only when checkDBRow finds the row's ID in
     * tblTeachingAssistantWork; rows never inserted are only removed from memory. No commit
     * happens here; delete() commits after all selected rows are removed.
     */
    public void deleteRow(int rowId) throws Exception
    {
      // Delete from the database if the row was previously saved
      try
      {
        if (checkDBRow(rowId))
        {
          // Get the ID
          long ID = ((Long) getKeyValueAt(rowId, 0)).longValue() ;
          // Delete
          String delete = " delete" +
              " from" +
              " tblTeachingAssistantWork" +
              " where" +
              "  ID = " + ID ;

          Params.db_statement.executeUpdate(delete) ;
        }
      }
      catch (SQLException ex)
      { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }
      catch (Exception e)
      { throw e ; }

      // Remove the row from the modifiedRows array if it is already
      // stored
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
        modifiedRows.remove(new Integer(rowId)) ;

      // Move up any modifiedRows values > the deleted row
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i).intValue() ;
        if (row > rowId)
          modifiedRows.setElementAt(new Integer(row - 1), i) ;
      }

      rows.removeElementAt(rowId) ;
      keys.removeElementAt(rowId) ;
      // A row-deleted event keeps the table's columns, so widths and editors survive, unlike the
      // full change used elsewhere.
      fireTableRowsDeleted(rowId, rowId) ;
    }

    /**
     * Validates and writes each modified row in list order. The first invalid row throws, and
     * statements already run for earlier rows stay in effect. modifiedRows is emptied only after
     * every row succeeds, so a retry writes all of them again; rows inserted in a failed attempt
     * already have a key by then and are written as updates.
     */
    public void save() throws Exception
    {
      LightDateField workDate = new LightDateField() ;
      workDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat) ;
      LightNumberField quantity = new LightNumberField() ;
      LightNumberField hours = new LightNumberField() ;
      LightNumberField minutes = new LightNumberField() ;
      LightAmountField paymentAmount = new LightAmountField() ;
      paymentAmount.setAmountFormat(Params.amountFormat) ;

      // Set a default string value. This will be over-written in the try catch.
      String saveStatement = "" ;

      // Save only the modified fields to save time
      // Loop the modifiedRows array and save only modified rows
      for (int row = 0; row < modifiedRows.size(); row++)
      {
        // Current row
        int rowId = modifiedRows.elementAt(row).intValue() ;
        // Input validation
        if ((Date) getValueAt(rowId, 0) == null)
          throw new Exception("Enter a date") ;
        // An empty string, such as the blank first dropdown choice, counts the same as no module.
        if ((String) getValueAt(rowId, 1) == null || ((String) getValueAt(rowId, 1)).equals(""))
          throw new Exception("Select an module") ;
        if ((String) getValueAt(rowId, 2) == null || ((String) getValueAt(rowId, 2)).equals(""))
          throw new Exception("Select an activity") ;

        // Values that can't be set are ignored
        try { workDate.setDate((Date) getValueAt(rowId, 0)) ; }
        catch (Exception ex) { } ;
        String module = (String) getValueAt(rowId, 1) ;
        String activity = (String) getValueAt(rowId, 2) ;
        try { quantity.setNumber((String) getValueAt(rowId, 3)) ; }
        catch (Exception ex) { } ;
        try { hours.setNumber((String) getValueAt(rowId, 4)) ; }
        catch (Exception ex) { } ;
        try { minutes.setNumber((String) getValueAt(rowId, 5)) ; }
        catch (Exception ex) { } ;
        try { paymentAmount.setAmount((String) getValueAt(rowId, 6)) ; }
        catch (Exception ex) { } ;

        // Cell text is turned back into IDs through the lookup lists; a name not found there is
        // written as ID 0.
        int moduleID = 0 ;
        if (module != null)
          moduleID = getModuleID(module) ;
        int activityID = 0 ;
        if (activity != null)
          activityID = getActivityID(activity) ;

        long ID = 0 ;
        try
        {
          // See if the row is a new one or not
          if (checkDBRow(rowId))
          {
            // Get the ID
            ID = ((Long) getKeyValueAt(rowId, 0)).longValue() ;

            saveStatement = " update tblTeachingAssistantWork" +
                " set" +
                "    TeachingAssistantID = " + teachingAssistantID + "," +
                "        WorkDate = " + workDate.getDBDate() + "," +
                "        ModuleID = " + moduleID + "," +
                "        ActivityID = " + activityID + "," +
                "        Quantity = " + quantity.getNumber() + "," +
                "        Hours = " + hours.getNumber() + "," +
                "        Minutes = " + minutes.getNumber() + "," +
                "        PaymentAmount = " + paymentAmount.getAmount() +
                " where" +
                "  ID = " + ID ;

            try { Params.db_statement.executeUpdate(saveStatement) ; }
            catch (SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }
          }
          else
          {
            // The new ID comes from IDGenerator for this table and column and is written into the
            // row's key before the insert runs. A later delete or save then treats the row as
            // stored.
            try
            {
              // Get a new ID
              ID = (int) IDGenerator.getID("tblTeachingAssistantWork", "ID") ;
              // Update the newly added keys with the real ID value
              setKeyValueAt(new Long(ID), rowId, 0) ;
            }
            catch (Exception e)
            { throw e ; }

            // Insert the new row
            saveStatement = " insert into tblTeachingAssistantWork" +
                "   (ID," +
                "    TeachingAssistantID," +
                "    WorkDate," +
                "    ModuleID," +
                "    ActivityID," +
                "    Quantity," +
                "    Hours," +
                "    Minutes," +
                "    PaymentAmount)" +
                " values (" + ID + "," +
                    teachingAssistantID + "," +
                    workDate.getDBDate() + "," +
                    moduleID + "," +
                    activityID + "," +
                    quantity.getNumber() + "," +
                    hours.getNumber() + "," +
                    minutes.getNumber() + "," +
                    paymentAmount.getAmount() + ")" ;

            try { Params.db_statement.executeUpdate(saveStatement) ; }
            catch (SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }
          }
        }
        catch (Exception e) { throw e ; }
      }

      // Now empty the modifiedRows array
      modifiedRows = new java.util.Vector<Integer>() ;
    }

    /**
     * Returns false without querying when the key is null, meaning the row was never given an ID.
     * Otherwise a row exists in the database only if a select on its ID returns a result.
     */
    private boolean checkDBRow(int rowId) throws Exception
    {
      boolean DBrecord = false ;

      if (getKeyValueAt(rowId, 0) != null)
      {
        long ID = ((Long) getKeyValueAt(rowId, 0)).longValue() ;

        // See if the row is a new one or not
        try
        {
          String query = " select 0" +
              " from" +
              "   tblTeachingAssistantWork" +
              " where" +
              "  ID = " + ID ;

          ResultSet resultSet = Params.db_statement.executeQuery(query) ;
          if (resultSet.next())
            DBrecord = true ;
          resultSet.close() ;
        }
        catch (SQLException ex)
        { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }
      }

      return DBrecord ;
    }

    public int getColumnCount()
    { return columnNames.length ; }

    public int getRowCount()
    { return rows.size() ; }

    /**
     * Falls back to an empty title when a name entry is null.
     */
    public String getColumnName(int column)
    {
      if (columnNames[column] != null)
        return columnNames[column] ;
      else
        return "" ;
    }

    public Class getColumnClass(int column)
    {
      // Date
      if (column == 0) return Date.class ;
      // Module
      if (column == 1) return String.class ;
      // Activity
      if (column == 2) return String.class ;
      // Quantity
      if (column == 3) return String.class ;
      // Hours
      if (column == 4) return String.class ;
      // Minutes
      if (column == 5) return String.class ;
      // Payment Amount
      if (column == 6) return String.class ;

      return Object.class ;
    }

    /**
     * Amount is never editable. Qty, Hrs and Mins depend on the activity's rate type, looked up by
     * checkEditable each time JTable asks, for example when an edit is about to start. Date,
     * Module and Activity are always editable.
     */
    public boolean isCellEditable(int row, int column)
    {
      if (column == 6)
        return false ;

      // For example, an activity whose rate has RatePer 1 allows Hrs and Mins and blocks Qty; any
      // other RatePer allows only Qty.
      if (column == 3 || column == 4 || column == 5)
        return checkEditable(row, column) ;

      return true ;
    }

    /**
     * Column 0 is the only key column; it holds the row's database ID or null.
     */
    public Object getKeyValueAt(int aRow, int aColumn)
    {
      java.util.Vector<Object> key = keys.elementAt(aRow) ;
      return key.elementAt(aColumn) ;
    }

    public Object getValueAt(int aRow, int aColumn)
    {
      java.util.Vector<Object> row = rows.elementAt(aRow) ;
      return row.elementAt(aColumn) ;
    }

    public void setKeyValueAt(Object value, int row, int column)
    {
      java.util.Vector<Object> keyRow = keys.elementAt(row) ;
      keyRow.setElementAt(value, column) ;
    }

    /**
     * The row is recorded as modified before the value is checked, so it stays marked even when a
     * numeric value is rejected below.
     */
    public void setValueAt(Object value, int row, int column)
    {
      // Mark the row as having been modified so only updated rows are saved
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row)) ;

      // Qty, Hrs and Mins are parsed with LightNumberField and stored as that field's formatted
      // text. When parsing fails, the message is shown, editing restarts on the same cell, and the
      // old value is kept.
      if (column == 3 || column == 4 || column == 5)
      {
        // Validate the Quantity, Hours and Minutes values before storing them
        LightNumberField num = new LightNumberField() ;
        try
        {
          num.setNumber((String) value) ;
          value = num.getText() ;
        }
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
          editCell(row, column) ;
          return ;
        }
      }

      java.util.Vector<Object> dataRow = rows.elementAt(row) ;
      dataRow.setElementAt(value, column) ;

      // Tell the table cell that the data has changed
      fireTableCellUpdated(row, column) ;

      // If the cell updated is not the payment amount, recalculate it
      if (column != 6)
      {
        try
        {
          // Calculate the payment amount
          calculatePaymentAmount(row) ;
        }
        catch (Exception ex)
        { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ; }
      }
    }

    public boolean modified()
    {
      if (modifiedRows.isEmpty())
        return false ;
      else
        return true ;
    }

    /**
     * Reads every rate row for this teaching assistant and activity, and the last row read
     * decides: RatePer 1 makes Hrs and Mins editable, any other value makes Qty editable. Academic
     * year is not used here. With no rate row, or when the query throws a SQLException that is
     * ignored, a dialog is shown and the cell is not editable.
     */
    private boolean checkEditable(int row, int column)
    {
      boolean editable = false ;

      String activity = (String) getValueAt(row, 2) ;

      int activityID = 0 ;
      if (activity != null)
        activityID = getActivityID(activity) ;

      // If no rate is found to exist, show an error message
      boolean foundRate = false ;

      String query = " select RatePer" +
          " from" +
          "   tblTeachingAssistantActivity" +
          " where" +
          "  TeachingAssistantID = " + teachingAssistantID +
          " and" +
          "    ActivityID = " + activityID ;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query) ;

        while (resultSet.next())
        {
          // Result data
          int ratePer = resultSet.getInt(1) ;

          // Hours
          if (ratePer == 1)
          {
            if (column == 4 || column == 5)
              editable = true ;
            else
              editable = false ;
          }
          else
          {
            // Quantity
            if (column == 3)
              editable = true ;
            else
              editable = false ;
          }

          foundRate = true ;
        }
        resultSet.close() ;
      }
      catch (SQLException ex)
      {
      }

      // If no rate was found show an error message
      if (!foundRate)
        JOptionPane.showMessageDialog(parentFrame, "No applicable rate found", "Error", JOptionPane.ERROR_MESSAGE) ;

      return editable ;
    }

    /**
     * Writes the amount to column 6 through setValueAt, so the change is shown and the row is
     * marked modified. Zero is written when the date or activity is missing or when Qty, Hrs and
     * Mins are all empty.
     */
    private void calculatePaymentAmount(int row) throws Exception
    {
      LightAmountField paymentAmount = new LightAmountField() ;
      paymentAmount.setAmountFormat(Params.amountFormat) ;
      paymentAmount.setAmount(0.0) ;

      // If the date, activity or the qty, hours and minutes are not set
      // just set the payment amount to zero and return
      if ((Date) getValueAt(row, 0) == null ||
          (String) getValueAt(row, 2) == null || ((String) getValueAt(row, 2)).equals("") ||
          (((String) getValueAt(row, 3) == null || ((String) getValueAt(row, 3)).equals("")) &&
           ((String) getValueAt(row, 4) == null || ((String) getValueAt(row, 4)).equals("")) &&
           ((String) getValueAt(row, 5) == null || ((String) getValueAt(row, 5)).equals("")))
         )
      {
        setValueAt(paymentAmount.getText(), row, 6) ;
        return ;
      }
      else
      {
        LightDateField workDate = new LightDateField() ;
        workDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat) ;
        LightNumberField quantity = new LightNumberField() ;
        LightNumberField hours = new LightNumberField() ;
        LightNumberField minutes = new LightNumberField() ;

        // Values that can't be set are ignored
        try { workDate.setDate((Date) getValueAt(row, 0)) ; }
        catch (Exception ex) { } ;

        String activity = (String) getValueAt(row, 2) ;

        try { quantity.setNumber((String) getValueAt(row, 3)) ; }
        catch (Exception ex) { } ;
        try { hours.setNumber((String) getValueAt(row, 4)) ; }
        catch (Exception ex) { } ;
        try { minutes.setNumber((String) getValueAt(row, 5)) ; }
        catch (Exception ex) { } ;

        int activityID = 0 ;
        if (activity != null)
          activityID = getActivityID(activity) ;

        // Find the rate
        boolean foundRate = false ;
        // But only if the work date falls between the applicable start and
        // end dates
        String query = " select Rate," +
            "        RatePer" +
            " from" +
            "   tblTeachingAssistantActivity," +
            "        tblAcademicYear" +
            " where" +
            "  tblAcademicYear.ID = tblTeachingAssistantActivity.AcademicYearID" +
            " and" +
            "    tblTeachingAssistantActivity.TeachingAssistantID = " + teachingAssistantID +
            " and" +
            "    tblTeachingAssistantActivity.ActivityID = " + activityID +
            " and" +
            "    tblAcademicYear.StartDate <= " + workDate.getDBQueryDate() +
            " and" +
            "    tblAcademicYear.EndDate >= " + workDate.getDBQueryDate() +
            " order by" +
            " tblAcademicYear.StartDate " +
            "desc" ;

        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query) ;

          if (resultSet.next())
          {
            // Result data
            float rate = resultSet.getFloat(1) ;
            int ratePer = resultSet.getInt(2) ;

            // Calculate the payment amount

            // Hours
            if (ratePer == 1)
            {
              // Minutes become a fraction of an hour. For example, Hrs 2 and Mins 30 give 2 + 30 /
              // 60 = 2.5 hours, which at a rate of 12.0 pays 30.0; for quantity rates, Qty 3 at
              // 5.0 pays 15.0.
              float numHours = hours.getNumber() + (minutes.getNumber() / 60.0f) ;
              paymentAmount.setAmount(numHours * rate) ;
            }
            else
            {
              // Quantity
              paymentAmount.setAmount(quantity.getNumber() * rate) ;
            }
            foundRate = true ;
          }
          resultSet.close() ;
        }
        catch (SQLException ex)
        { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ; }

        // Update the payment amount, which stays zero if no rate was found
        setValueAt(paymentAmount.getText(), row, 6) ;

        // The amount is written before this check, so when no rate matches, the row shows zero and
        // the caller still gets the error message.
        if (!foundRate)
          throw new Exception("No applicable rate found") ;
      }
    }
  }

  /**
   * Shows dates in the default locale's medium date style; the formatter is created on first use.
   * A null cell shows as blank text.
   */
  class DateRenderer extends DefaultTableCellRenderer
  {
    DateFormat formatter ;

    public DateRenderer()
    {
      super() ;
      setVerticalAlignment(SwingConstants.TOP) ;
    }

    @Override
    public void setValue(Object value)
    {
      if (formatter == null) formatter = DateFormat.getDateInstance() ;
      setText((value == null) ? "" : formatter.format(value)) ;
    }
  }

  /**
   * A combo-box editor for the Activity column that keeps its own listener list. Its choices are
   * rebuilt on every edit from the activities linked to the module chosen in the same row.
   */
  class ActivityCellEditor implements TableCellEditor
  {
    JComboBox activities ;
    protected transient java.util.Vector<CellEditorListener> listeners = new java.util.Vector<CellEditorListener>() ;

    public ActivityCellEditor()
    {
      activities = new JComboBox() ;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      // The blank first entry lets the user clear the activity; save rejects an empty activity.
      activities.removeAllItems() ;
      activities.addItem("") ;

      // Get the (chosen) module
      String module = (String) teachingAssistantWorkModel.getValueAt(row, 1) ;
      // With no module chosen the ID is 0, so the query lists the activities linked to module ID
      // 0. A SQLException is ignored and leaves only the choices already added.
      int moduleID = 0 ;
      if (module != null)
        moduleID = getModuleID(module) ;

      // Get the activities for the module
      String query = " select tblActivity.Description" +
          " from" +
          "   tblModuleActivity left join tblActivity on" +
          "     tblActivity.ID = tblModuleActivity.ActivityID" +
          " where" +
          "  tblModuleActivity.ModuleID = " + moduleID ;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query) ;
        while (resultSet.next())
        {
          String description = resultSet.getString(1) ;
          if (description != null) activities.addItem(description.trim()) ;
        }
        resultSet.close() ;
      }
      catch (SQLException ex) { }

      // Preselects the cell's current value among the rebuilt choices.
      activities.setSelectedItem((String) value) ;

      return activities ;
    }

    public Component getComponent()
    {
      return activities ;
    }

    /**
     * The table reads this when editing stops and passes it to the model's setValueAt, which also
     * recalculates the amount.
     */
    public Object getCellEditorValue()
    {
      return activities.getSelectedItem() ;
    }

    public boolean isCellEditable(EventObject eo)
    {
      return true ;
    }

    public boolean shouldSelectCell(EventObject eo)
    {
      return true ;
    }

    /**
     * Tells every registered listener, the JTable among them, that editing stopped, so the table
     * stores getCellEditorValue and removes the editor. It always reports success.
     */
    public boolean stopCellEditing()
    { fireEditingStopped() ; return true ; }

    public void cancelCellEditing()
    { fireEditingCanceled() ; }

    public void addCellEditorListener(CellEditorListener cel)
    { listeners.addElement(cel) ; }

    public void removeCellEditorListener(CellEditorListener cel)
    { listeners.removeElement(cel) ; }

    /**
     * Listeners are notified from the last registered to the first.
     */
    protected void fireEditingCanceled()
    {
      ChangeEvent ce = new ChangeEvent(activities) ;
      for (int i = listeners.size() - 1; i >= 0; i--)
        listeners.elementAt(i).editingCanceled(ce) ;
    }

    protected void fireEditingStopped()
    {
      ChangeEvent ce = new ChangeEvent(activities) ;
      for (int i = listeners.size() - 1; i >= 0; i--)
        listeners.elementAt(i).editingStopped(ce) ;
    }
  }
}
