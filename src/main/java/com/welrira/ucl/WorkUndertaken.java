/*
 * Shows teaching-assistant work records in a paged, sortable and editable table backed by SQL
 * tables, and writes changes back to the database. The constructor builds the table and the
 * navigation strip. init() then loads the assistant, module and activity lookup lists into
 * parallel ID/name vectors and runs the first search. Searches, header-click sorting and page
 * navigation all go through the inner WorkUndertakenModel, which rebuilds the query from the
 * shared filter and sort fields, counts matches and loads pages of up to 50 rows. Edits mark rows
 * as modified, and every edit reprices the row from a rate lookup; save() and delete() then
 * update, insert or delete records. Each model reload fires a structure change, so column widths,
 * renderers and editors are applied again after every reload.
 */
package com.welrira.ucl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class WorkUndertaken extends JPanel
{
  /**
   * The model is an inner class, so it reads this panel's whereClause, sortColumn, sortDirection
   * and lookup vectors directly when it builds queries and maps names to IDs.
   */
  private WorkUndertakenModel workUndertakenModel = new WorkUndertakenModel(); 
  private JTable workUndertakenTable = new JTable(workUndertakenModel);
  private JScrollPane workUndertakenTableScrollPane = new JScrollPane(workUndertakenTable);
  private JButton navigateBack;
  private JButton navigateForward;
  /**
   * loadRecordSet sets its text to the first and last row numbers of the page and the total match
   * count.
   */
  private JLabel navigateLabel = new JLabel();

  /**
   * Recreated on every setColumnCells call; its commitEdit override fills in a missing month and
   * year before committing.
   */
  private JDatePicker datePicker;
 
  /**
   * Shared by all the Tab key listeners in setColumnCells. Each handler stores the event, reads
   * its Shift state and then clears it after scheduling the move to another cell.
   */
  private KeyEvent lastKeyEvent;
  /**
   * Created by the first find() call and reused by every later one.
   */
  private WorkUndertakenSearchDetails workUndertakenSearchDetails;
  /**
   * Null means no filter. Otherwise executeQuery appends it verbatim to both the select and the
   * count query.
   */
  private String whereClause = null;
  /**
   * This is the model column index used for the order by clause. The default is the Date column in
   * descending order, so the first search lists the newest work first.
   */
  private int sortColumn = 1;
  private String sortDirection = "desc";

  // initialise collections used when searching for teaching assitant work undertaken
  private Vector<Integer> teachingAssistantIDs = new Vector<Integer>();
  /**
   * Parallel to teachingAssistantIDs, so index i of each refers to the same assistant. Index 0
   * holds the blank entry with ID 0 that getTeachingAssistants adds.
   */
  private Vector<String> teachingAssistantNames = new Vector<String>();
  /**
   * Starts empty, so the assistant editor built during construction has no names. Names appear
   * only after init has loaded them and setColumnCells runs again.
   */
  private String[] teachingAssistantNamesArray = new String[0];

  /**
   * Same parallel layout as the assistant vectors. Each name is a "code name" string that
   * getModuleID matches back to its ID.
   */
  private Vector<Integer> moduleIDs = new Vector<Integer>();
  private Vector<String> moduleNames = new Vector<String>();

  /**
   * Parallel activity IDs and descriptions. getActivityID returns 0 for any description not found
   * here.
   */
  private Vector<Integer> activityIDs = new Vector<Integer>();
  private Vector<String> activityNames = new Vector<String>();

  /**
   * Builds the table and navigation controls only. Lookup lists and the first query are loaded
   * later by init().
   */
  WorkUndertaken()
  {
    resultsTable();
  
    JPanel navigationPanel = setupNavigationPanel();

    // The table fills the centre and the navigation strip sits below it, with a 5 pixel vertical
    // gap.
    setLayout(new BorderLayout(0,5));
    add(workUndertakenTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5,5,5,5));
  }
  
  /**
   * Sizes the viewport, installs column widths, renderers and editors, and makes header clicks
   * re-sort by rerunning the whole search.
   */
  private void resultsTable()
  {
    // Set table properties
    workUndertakenTable.setPreferredScrollableViewportSize(new Dimension(960, 370));
    setColumnSizes();
    setColumnCells();
    workUndertakenTable.setShowHorizontalLines(false);

    // Add listener for sorting of table columns
    JTableHeader th = workUndertakenTable.getTableHeader();
    th.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel columnModel = workUndertakenTable.getColumnModel();
        // The click's x position is mapped to a view column and then to a model column. Sorting
        // therefore follows the model index even if the user has dragged columns into another
        // order.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = workUndertakenTable.convertColumnIndexToModel(viewColumn);
        // A click past the last column gives -1, which passes through the conversion unchanged and
        // is ignored here.
        if (e.getClickCount() == 1 && column != -1)
        {
          // Clicking the current sort column flips the direction; any other column starts
          // ascending. For example, from the default (column 1, desc) a click on Date gives Date
          // asc, while a click on Module gives Module asc.
          if (column == sortColumn)
          {
            if (sortDirection.equals("asc"))
               sortDirection = "desc";
            else
               sortDirection = "asc";
          }
          else
            sortDirection = "asc";
          sortColumn = column;

          // Re-executes the full query so the new order applies across all matching records, and
          // restarts at the first page.
          workUndertakenSearch();      
        }
      }
    });
 }
  
  /**
   * Returns a two-cell grid with the record range label on the left and the back and forward
   * buttons on the right. The buttons stay disabled until a search finds rows.
   */
  private JPanel setupNavigationPanel()
  {
    // Set up and disable navigation buttons (these buttons appear in result table panel)
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    // Set up navigation label (displays label appears in result panel)
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    navigateBack.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Load previous record set
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // previousRecordSet can return without changing anything, for example when the user
          // declines to save edits. The enable states below are recomputed from the model either
          // way.
          workUndertakenModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          // A page reload fires a null table event, which makes the JTable rebuild its columns.
          // Widths, renderers and editors must therefore be applied again.
          setColumnSizes();
          setColumnCells();
          // Set row selection and give table focus
          workUndertakenTable.addRowSelectionInterval(0,0);
          workUndertakenTable.requestFocus();

          // Enable navigation buttons as appropriate
          if (workUndertakenModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (workUndertakenModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    
    navigateForward.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Load next record set    
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // nextRecordSet returns at once once endOfRecords is set, so clicking forward on the
          // last page leaves the table unchanged.
          workUndertakenModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          // Set row selection and give table focus
          workUndertakenTable.addRowSelectionInterval(0,0);
          workUndertakenTable.requestFocus();

          // Enable navigation buttons as appropriate
          if (workUndertakenModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (workUndertakenModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));

    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel navPanel = new JPanel();
    // Two equal-width cells. A row count of zero lets the grid add rows as needed.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /**
   * Preferred pixel widths by column index, in the order Teaching Assistant, Date, Module,
   * Activity, Qty, Hrs, Mins, Amount. They total 960, matching the viewport width set in
   * resultsTable.
   */
  private void setColumnSizes()
  {
    TableColumn column = null;
    column = workUndertakenTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(120);
    column = workUndertakenTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);
    column = workUndertakenTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(280);
    column = workUndertakenTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(250);
    column = workUndertakenTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(50);
    column = workUndertakenTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(50);
    column = workUndertakenTable.getColumnModel().getColumn(6);
    column.setPreferredWidth(50);
    column = workUndertakenTable.getColumnModel().getColumn(7);
    column.setPreferredWidth(80);
  }
  
  /**
   * Installs one renderer and one editor per column, and wires Tab and Shift+Tab to move editing
   * between columns. It must run after every model reload because the JTable recreates its columns
   * then. Each call builds new editors from the lookup lists as they are at that moment.
   */
  private void setColumnCells()
  {
    // The shared header renderer gets a tooltip and centred text, but only when it is the standard
    // Swing renderer.
    TableCellRenderer headerRenderer = workUndertakenTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Teaching Assistant Work Undertaken");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Teaching assistant");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    workUndertakenTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    // The same name array backs both the auto-complete list and the combo box, so both offer
    // identical choices.
    TextFieldList<String> teachingAssistantList = new TextFieldList(teachingAssistantNamesArray);
    JComboBox teachingAssistantComboBox = new JComboBox(teachingAssistantNamesArray);
    // Replaces the combo's editor so that typing goes to the list's auto-complete field.
    AutoCompleteComboBoxEditor teachingAssistantAutoCompleteEditor = new AutoCompleteComboBoxEditor(teachingAssistantList, teachingAssistantComboBox);
    teachingAssistantAutoCompleteEditor.setFont(teachingAssistantAutoCompleteEditor.getFont().deriveFont(11.0f));
    teachingAssistantComboBox.setEditor(teachingAssistantAutoCompleteEditor);
    teachingAssistantComboBox.setEditable(true);
    teachingAssistantComboBox.setFont(teachingAssistantComboBox.getFont().deriveFont(11.0f));
    ComboBoxCellEditor teachingAssistantCellEditor = new ComboBoxCellEditor(teachingAssistantComboBox);
    // From the assistant column, Shift+Tab moves editing to Mins and Tab moves it to Date. The
    // event is marked consumed before the move is scheduled.
    teachingAssistantAutoCompleteEditor.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if (ke != null)
        {
          // Character 9 is the tab character, and it is reported for both Tab and Shift+Tab; Shift
          // decides the direction.
          if (ke.getKeyChar() == 9) // Tab key (Forward or back)
          {
            ke.consume();
            if (lastKeyEvent.isShiftDown())
              editCell(workUndertakenTable.getSelectedRow(), 6);
            else
              editCell(workUndertakenTable.getSelectedRow(), 1);
            lastKeyEvent = null;
          }
        }
      }
    });
    // Column 0 is edited through the combo-box cell editor that wraps the auto-complete combo
    // built above.
    workUndertakenTable.getColumnModel().getColumn(0).setCellEditor(teachingAssistantCellEditor);

    DateRenderer dateRenderer = new DateRenderer();
    dateRenderer.setToolTipText("Date");
    dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    workUndertakenTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
    // The anonymous subclass makes a partly typed date, such as a day alone, take the current
    // month and year before the picker commits it.
    datePicker = new JDatePicker() 
    {
      @Override
      public void commitEdit() 
      {
        // Default missing month and year to the current date
        if (dateModel.isSet(Calendar.MONTH) == false) 
        {
          try 
          {
            // Exceptions while defaulting are ignored, so super.commitEdit still runs with
            // whichever fields are set.
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          } 
          catch (Exception ex) 
          {
          }
        }
        if (dateModel.isSet(Calendar.YEAR) == false) 
        {
          try 
          {
            dateModel.set(Calendar.YEAR, (Params.getCurrentDate().get(Calendar.YEAR)));
          } 
          catch (Exception ex) 
          {
          }
        }
        super.commitEdit();
      }
    };
    // Typed dates use the short locale style.
    datePicker.setDateFormat(DateFormat.SHORT);
    datePicker.setEditable(true);
    // From the Date column, Shift+Tab moves back to the assistant column and Tab moves forward to
    // Module.
    datePicker.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if (ke != null)
        {
          if (ke.getKeyChar() == 9) // Tab key (Forward or back)
          {
            ke.consume();
            if (lastKeyEvent.isShiftDown())
              editCell(workUndertakenTable.getSelectedRow(), 0);
            else
              editCell(workUndertakenTable.getSelectedRow(), 2);
            lastKeyEvent = null;
          }
        } 
      }
    });
    // The picker library wraps the configured picker as a table cell editor.
    TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker); 
    workUndertakenTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Module");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    workUndertakenTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    // Lists the module names held in moduleNames when this call runs.
    DropdownCellEditor moduleCellEditor  = new DropdownCellEditor(moduleNames);
    // From the Module column, Shift+Tab moves back to Date and Tab moves forward to Activity.
    moduleCellEditor.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if (ke != null)
        {
          if (ke.getKeyChar() == 9) // Tab key (Forward or back)
          {
            ke.consume();
            if (lastKeyEvent.isShiftDown())
              editCell(workUndertakenTable.getSelectedRow(), 1);
            else
              editCell(workUndertakenTable.getSelectedRow(), 3);
            lastKeyEvent = null;
          }
        }
      }
    });
    workUndertakenTable.getColumnModel().getColumn(2).setCellEditor(moduleCellEditor);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Activity");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    workUndertakenTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    // Its choices depend on the module in the same row, and they are rebuilt each time editing
    // starts.
    ActivityCellEditor activityCellEditor = new ActivityCellEditor();
    // The listener goes on the editor's combo box. Shift+Tab moves back to Module and Tab moves
    // forward to Qty.
    activityCellEditor.getComponent().addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if (ke != null)
        {
          if (ke.getKeyChar() == 9) // Tab key (Forward or back)
          {
            ke.consume();
            if (lastKeyEvent.isShiftDown())
              editCell(workUndertakenTable.getSelectedRow(), 2);
            else
              editCell(workUndertakenTable.getSelectedRow(), 4);
            lastKeyEvent = null;
          }
        }
      }
    });
    workUndertakenTable.getColumnModel().getColumn(3).setCellEditor(activityCellEditor);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Quantity");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    workUndertakenTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
    // Qty editor, which opens on a single click.
    NumberField quantity = new NumberField();
    CellEditor editor = new CellEditor(quantity);
    editor.setClickCountToStart(1);
    // From Qty, Shift+Tab returns to Activity, and Tab wraps to the assistant column of the same
    // row.
    editor.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if (ke != null)
        {
          if (ke.getKeyChar() == 9) // Tab key (Forward or back)
          {
            ke.consume();
            if (lastKeyEvent.isShiftDown())
              editCell(workUndertakenTable.getSelectedRow(), 3);
            else
              editCell(workUndertakenTable.getSelectedRow(), 0);
            lastKeyEvent = null;
          }
        }
      }
    });
    workUndertakenTable.getColumnModel().getColumn(4).setCellEditor(editor);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Number of hours");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    workUndertakenTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
    NumberField hours = new NumberField();
    editor = new CellEditor(hours);
    editor.setClickCountToStart(1);
    // From Hrs, Shift+Tab goes back to Activity, skipping Qty, and Tab goes forward to Mins.
    editor.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if (ke != null)
        {
          if (ke.getKeyChar() == 9) // Tab key (Forward or back)
          {
            ke.consume();
            if (lastKeyEvent.isShiftDown())
              editCell(workUndertakenTable.getSelectedRow(), 3);
            else
              editCell(workUndertakenTable.getSelectedRow(), 6);
            lastKeyEvent = null;
          }
        }
      }
    });
    workUndertakenTable.getColumnModel().getColumn(5).setCellEditor(editor);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Number of minutes");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    workUndertakenTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
    NumberField minutes = new NumberField();
    editor = new CellEditor(minutes);
    editor.setClickCountToStart(1);
    // From Mins, Shift+Tab goes back to Hrs, and Tab wraps to the assistant column of the same
    // row.
    editor.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        lastKeyEvent = ke;
        if (ke != null)
        {
          if (ke.getKeyChar() == 9) // Tab key (Forward or back)
          {
            ke.consume();
            if (lastKeyEvent.isShiftDown())
              editCell(workUndertakenTable.getSelectedRow(), 5);
            else
              editCell(workUndertakenTable.getSelectedRow(), 0);
            lastKeyEvent = null;
          }
        }
      }
    });
    workUndertakenTable.getColumnModel().getColumn(6).setCellEditor(editor);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Payment amount");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    workUndertakenTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
    // The model's isCellEditable returns false for column 7, so amounts are written only by
    // calculatePaymentAmount through setValueAt.
    AmountField paymentAmount = new AmountField();
    paymentAmount.setAmountFormat(Params.amountFormat);
    editor = new CellEditor(paymentAmount);
    editor.setClickCountToStart(1);
    workUndertakenTable.getColumnModel().getColumn(7).setCellEditor(editor);
  }

  /**
   * Scrolls so that the row's first cell rectangle starts at the top-left of the visible area,
   * then repaints the main frame.
   */
  private void scrollRowToVisible(int row)
  {
    JViewport viewport = workUndertakenTableScrollPane.getViewport();
    Rectangle rect = workUndertakenTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Deferred with invokeLater so it runs after the current key or action event has finished. It
   * then starts editing the cell and moves keyboard focus into the editor's component, choosing
   * the cast by column number.
   */
  private void editCell(final int row, final int column) 
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        workUndertakenTable.editCellAt(row,column);
        workUndertakenTable.requestFocus();
        // Set the input focus in the editing cell component
        if (column == 0)
          ((DropdownCellEditor)workUndertakenTable.getCellEditor(row,column)).getComponent().requestFocus();
        else if (column == 3)
          ((ActivityCellEditor)workUndertakenTable.getCellEditor(row,column)).getComponent().requestFocus();
        else
          ((DefaultCellEditor)workUndertakenTable.getCellEditor(row,column)).getComponent().requestFocus();
      }
    });
  }
  
  /**
   * Reloads the assistant lookup vectors sorted by name and rebuilds the array used by the
   * assistant editors. SQL errors are rethrown as a plain Exception that carries the message, SQL
   * state and vendor code.
   */
  private void getTeachingAssistants() throws Exception
  {
    // Get teaching assistant details for display in combo boxes

    // Empty existing collections and set default entries
    teachingAssistantIDs.removeAllElements();
    teachingAssistantNames.removeAllElements();
    // A blank first entry with ID 0 means an empty selection maps to ID 0.
    teachingAssistantIDs.addElement(new Integer(0));
    teachingAssistantNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblTeachingAssistant" +
                   " order by" +
                   " Name";

    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      while (resultSet.next())
      { 
        int teachingAssistantID = resultSet.getInt(1);
        String teachingAssistantName = resultSet.getString(2);
        // Null names are still added, so the two vectors keep the same length and their indices
        // stay aligned.
        if (teachingAssistantName != null)
          teachingAssistantName = teachingAssistantName.trim();

        // Add item to collections
        teachingAssistantIDs.addElement(new Integer(teachingAssistantID));
        teachingAssistantNames.addElement(teachingAssistantName);
      }
      resultSet.close();
    }
    catch (SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
    }
  
    // Convert Vector of Strings to array
    teachingAssistantNamesArray = teachingAssistantNames.toArray(new String[teachingAssistantNames.size()]);
  }

  /**
   * indexOf finds the first equal name, so when names are duplicated the first ID wins. An unknown
   * name returns 0, and so does the blank entry at index 0. For example, with names ["", "A"] and
   * IDs [0, 17], "A" gives 17 and "B" gives 0.
   */
  private int getTeachingAssistantID(String teachingAssistantName)
  {
    Integer teachingAssistantID = new Integer(0);

    int i = teachingAssistantNames.indexOf(teachingAssistantName);
    if (i >= 0)
      teachingAssistantID = teachingAssistantIDs.elementAt(i); 

    return teachingAssistantID;
  }

  /**
   * Builds each module entry as code, a space, then the name, which is the same form loadRecordSet
   * puts in column 2. That lets getModuleID match table text back to an ID.
   */
  private void getModules() throws Exception
  {
    // Get module details for display in combo boxes

    // Empty existing collections and set default entries
    moduleIDs.removeAllElements();
    moduleNames.removeAllElements();
    moduleIDs.addElement(new Integer(0));
    moduleNames.addElement("");

    String query = " select ID," +
                   "\t Code," +
                   "        Name" +
                   " from" +
                   "\t tblModule" +
                   " order by" +
                   " Code";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int moduleID = resultSet.getInt(1);
        String code = resultSet.getString(2);
        String name = resultSet.getString(3);
        if (code != null)
          code = code.trim();
        if (name != null)
          name = name.trim();

        // For example, code "M1" and name "Maths" give "M1 Maths".
        String moduleName = code + " " + name;

        // Add item to Vector set
        moduleIDs.addElement(new Integer(moduleID));
        moduleNames.addElement(moduleName);
      }
      resultSet.close();
    }
    catch (SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
    }
  }

  /**
   * Precondition: moduleName must not be null, because equals is called on it, so callers check
   * for null first. Returns the ID of the first matching entry, or 0 when nothing matches.
   */
  private int getModuleID(String moduleName)
  {
    int moduleID = 0;

    for (int i = 0; i < moduleNames.size(); i++)
    {
      if (moduleName.equals(moduleNames.elementAt(i)) == true)
      {
        moduleID = moduleIDs.elementAt(i);
        break;
      }
    }
    return moduleID;
  }

  /**
   * Follows the same pattern as the other loaders: a blank entry with ID 0, then every activity
   * ordered by description.
   */
  private void getActivities() throws Exception
  {
    // Get activity details for display in combo boxes

    // Empty existing collections and set default entries
    activityIDs.removeAllElements();
    activityNames.removeAllElements();
    activityIDs.addElement(new Integer(0));
    activityNames.addElement("");

    String query = " select ID," +
                   "\t Description" +
                   " from" +
                   "\t tblActivity" +
                   " order by" +
                   " Description";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      { 
        int activityID = resultSet.getInt(1);
        String activityName = resultSet.getString(2);
        if (activityName != null)
          activityName = activityName.trim();

        // Add item to collections
        activityIDs.addElement(new Integer(activityID));
        activityNames.addElement(activityName);
      }
      resultSet.close();
    }
    catch (SQLException ex) 
    { 
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
    }
  }

  /**
   * Also requires a non-null name. The blank entry at index 0 makes "" map to 0.
   */
  private int getActivityID(String activityName)
  {
    int activityID = 0;

    for (int i = 0; i < activityNames.size(); i++)
    {
      if (activityName.equals(activityNames.elementAt(i)) == true)
      {
        activityID = activityIDs.elementAt(i);
        break;
      }  
    }
    return activityID;
  }

  /**
   * Lookup lists are loaded first, so the editors rebuilt by the search's setColumnCells call can
   * offer them. If loading fails, the error is shown and the search still runs.
   */
  public void init()
  {
    try
    {
      // Get teaching assistant details for display in table
      getTeachingAssistants();
      
      // Get module details for display in table
      getModules();

      // Get activity details for display in table
      getActivities();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // Execute work undertaken query upon program start up
    workUndertakenSearch();
  }

  /**
   * Empties the table and drops the filter, so the next search without criteria returns all
   * records.
   */
  public void clear()
  {
    // Clear all search criteria
    whereClause = null;
    
    // Clear results table
    workUndertakenModel.clear();
    setColumnSizes();
    setColumnCells();
    // Hide navigation buttons
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  public void find()
  {
    // If Work Undertaken Search Details dialog has not been displayed before
    if (workUndertakenSearchDetails == null)
      workUndertakenSearchDetails = new WorkUndertakenSearchDetails(this);
    // Display Work Undertaken Search Details dialog
    workUndertakenSearchDetails.show();
  }

  /**
   * Stores the filter fragment passed in, then reruns the search from page one using the current
   * sort.
   */
  public void workUndertakenSearch(String whereClause)
  {
    this.whereClause = whereClause;
    // Perform work undertaken search using current search criteria
    workUndertakenSearch();
  }
 
  /**
   * Shows wait cursors, runs the model query and reapplies the column setup. It then shows or
   * hides navigation: hidden when there are no rows, otherwise visible with back disabled because
   * the first page is showing. A query error is shown, and the method carries on with whatever
   * rows the model then holds.
   */
  public void workUndertakenSearch()
  {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    workUndertakenTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         
    try
    {
      workUndertakenModel.executeQuery();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  
    setColumnSizes();
    setColumnCells();
    // If no matching records are found
    if (workUndertakenModel.getRowCount() < 1)
    {
      // Resets the model's collections before the navigation controls are hidden.
      workUndertakenModel.clear();
      setColumnSizes();
      setColumnCells();
      // Hide navigation buttons
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);

      Params.navigation.setStatus("No matching entries found");
    }
    else
    {
      // If matching records were found first record is selected and table given input focus
      workUndertakenTable.addRowSelectionInterval(0,0);
      workUndertakenTable.requestFocus();
      // Display navigation buttons and set initial enable state
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false); 
      // Forward stays disabled when every match fits on one page, for example 50 matching rows or
      // fewer.
      if (workUndertakenModel.getEndOfRecords() == false)
        navigateForward.setEnabled(true);
      else
        navigateForward.setEnabled(false);
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    workUndertakenTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Inserts a blank row below the selected row, or at the top when nothing is selected. It then
   * selects the new row, scrolls to it and opens the assistant editor on it.
   */
  public void add()
  {
    // If a cell editor is active
    if (workUndertakenTable.isEditing())
    {
      // Commit any edits
      if (workUndertakenTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
      if (workUndertakenTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
      if (workUndertakenTable.getCellEditor() instanceof ActivityCellEditor)
        ((ActivityCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
    }

    int rowId = 0;

    // Get selected row 
    if (workUndertakenTable.getSelectedRowCount() > 0)
    {
      rowId = workUndertakenTable.getSelectedRow();
      // For example, with row 3 selected the new row is inserted at index 4.
      rowId++;
    }

    // Add new row
    workUndertakenModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();

    // Set selected row
    workUndertakenTable.addRowSelectionInterval(rowId, rowId);

    scrollRowToVisible(rowId);

    // Set editor focus on new row
    editCell(rowId,0);  
  }
       
  /**
   * Commits any open edit, then has the model write every modified row. Errors go to the caller,
   * and the column setup is reapplied only when the save succeeds.
   */
  public void save() throws Exception
  {
    // If a cell editor is active
    if (workUndertakenTable.isEditing())
    {
      // Commit and changes in cell
      if (workUndertakenTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
      if (workUndertakenTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
      if (workUndertakenTable.getCellEditor() instanceof ActivityCellEditor)
        ((ActivityCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
    }

    // Save changes to database
    try
    {
      workUndertakenModel.save();
    }
    catch (Exception e)
    {
      throw e;
    }
    setColumnSizes();
    setColumnCells();
  }

  /**
   * Deletes every selected row, removing stored rows from the database as well, and leaves the row
   * before the last one deleted selected. Throws "No Row Selected" when nothing is selected.
   */
  public void delete() throws Exception
  {
    // If a cell editor is active
    if (workUndertakenTable.isEditing())
    {
      // Commit and changes in cell
      if (workUndertakenTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
      if (workUndertakenTable.getCellEditor() instanceof DropdownCellEditor)
        ((DropdownCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
      if (workUndertakenTable.getCellEditor() instanceof ActivityCellEditor)
        ((ActivityCellEditor)workUndertakenTable.getCellEditor()).stopCellEditing();
    }

    int rowId = 0;

    if (workUndertakenTable.getSelectedRowCount() > 0)
    {
      rowId = workUndertakenTable.getSelectedRow();
      int[] selectRows = workUndertakenTable.getSelectedRows();
      // Loop through selected rows in reverse
      for (int i = workUndertakenTable.getSelectedRowCount()-1; i >= 0; i--)
      {
        rowId = selectRows[i];
        // Delete selected row
        try
        {
          workUndertakenModel.deleteRow(rowId);
        }
        catch (Exception e)
        {
          throw e;
        }

        // Select row previous to last deleted
        if (workUndertakenModel.getRowCount() > 0)
        {
          workUndertakenTable.clearSelection();
          // Deleting row 0 leaves the new row 0 selected.
          if (rowId == 0)
            workUndertakenTable.addRowSelectionInterval(0,0);
          else
            workUndertakenTable.addRowSelectionInterval(rowId-1,rowId-1);
        }
      }
    }
    else
      throw new Exception("No Row Selected");
  }

  /**
   * True while any row has unsaved edits or additions.
   */
  public boolean modified()
  {
    return workUndertakenModel.modified();
  }

  /**
   * Holds one page of the filtered, sorted query, with each row's database ID kept in a parallel
   * key vector and the indices of unsaved rows in modifiedRows. Pages are reached by rerunning the
   * query and skipping rows. firstRecordSetRow is the 1-based number of the page's first row, and
   * lastRecordSetRow counts rows up to the end of the page.
   */
  class WorkUndertakenModel extends AbstractTableModel
  { 
    String query;                       // SQL Query
    String countQuery;                  // SQL Query to count records in search
    ResultSet resultSet;                // The JDBC result set 
    String[] columnNames = {"Teaching Assistant",   // Column headings for JTable
                            "Date", 
                            "Module", 
                            "Activity", 
                            "Qty", 
                            "Hrs", 
                            "Mins",
                            "Amount"};
    /**
     * Each row holds 8 cells in column order: assistant name, a Date or null, module text,
     * activity, then Qty, Hrs, Mins and Amount as strings.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();     // List of data records to be displayed in JTable
    /**
     * Each key vector holds one Long ID, or null for a row that has been added but not yet saved.
     */
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();     // Contains list of primary keys for each row
    /**
     * Holds model row indices, not database IDs, so addRow and deleteRow shift them when rows
     * move.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();             // Contains list of rows in JTable that have been modified
    boolean endOfRecords = false;             // Flags whteher or not the end of the available records has been reached
    int firstRecordSetRow = 1;                // First row of current record set
    int lastRecordSetRow = 0;                 // Last row of current record set
    int numRecords = 0;                       // Total records satisfying search criteria
    int numCurrentSetRows = 0;                // Number of records in current record set
    int numRecordSetRows = 50;                // Maximum number of records to be shown at once

    public WorkUndertakenModel()
    {
    }
  
    /**
     * Builds the select and count queries from the outer filter and sort fields, refreshes the
     * total count, resets the paging position and loads the first page.
     */
    public void executeQuery() throws Exception
    {
      query = " select tblTeachingAssistantWork.ID," + 
              "        tblTeachingAssistant.Name," + 
              "        tblTeachingAssistantWork.WorkDate," +
              "        tblModule.Code," +
              "        tblModule.Name," +
              "        tblActivity.Description," + 
              "        tblTeachingAssistantWork.Quantity," +
              "        tblTeachingAssistantWork.Hours," +
              "        tblTeachingAssistantWork.Minutes," + 
              "        tblTeachingAssistantWork.PaymentAmount" +
              " from " +
              "  ((tblTeachingAssistantWork left join tblTeachingAssistant on " + 
              "    tblTeachingAssistant.ID = tblTeachingAssistantWork.TeachingAssistantID)" + 
              " left join tblModule on " +
              "    tblModule.ID = tblTeachingAssistantWork.ModuleID)" +
              " left join tblActivity on " +
              "    tblActivity.ID = tblTeachingAssistantWork.ActivityID";

      countQuery = " select count(*) from " +
                   "  ((tblTeachingAssistantWork left join tblTeachingAssistant on " + 
                   "    tblTeachingAssistant.ID = tblTeachingAssistantWork.TeachingAssistantID)" + 
                   " left join tblModule on " +
                   "    tblModule.ID = tblTeachingAssistantWork.ModuleID)" +
                   " left join tblActivity on " +
                   "    tblActivity.ID = tblTeachingAssistantWork.ActivityID";

      // If filter criteria is specified for search
      if (whereClause != null)
      {
        // Appending to both means the count and the loaded rows cover the same records.
        query += whereClause;
        countQuery += whereClause;
      }
      
      // If result must be sorted by a particular column
      if (sortColumn == 0)
      {
        query += " order by tblTeachingAssistant.Name " + sortDirection;
      }
      if (sortColumn == 1)
      {
        query += " order by tblTeachingAssistantWork.WorkDate " + sortDirection;
      }
      if (sortColumn == 2)
      {
        query += " order by tblModule.Code " + sortDirection;
      }
      if (sortColumn == 3)
      {
        query += " order by tblActivity.Description " + sortDirection;
      }
      if (sortColumn == 4)
      {
        query += " order by tblTeachingAssistantWork.Quantity " + sortDirection;
      }
      if (sortColumn == 5)
      {
        query += " order by tblTeachingAssistantWork.Hours " + sortDirection;
      }
      if (sortColumn == 6)
      {
        query += " order by tblTeachingAssistantWork.Minutes " + sortDirection;
      }
      if (sortColumn == 7)
      {
        query += " order by tblTeachingAssistantWork.PaymentAmount " + sortDirection;
      }

      // Get total number of records in search
      try
      {
        // A count failure is reported here and loading continues, leaving numRecords at its
        // previous value.
        getNumRecords();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // Position record set pointer at start of search set
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      // Load first record set into table
      try
      {
        nextRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
    }

    /**
     * Leaves numRecords unchanged if the count query returns no row.
     */
    public void getNumRecords() throws Exception
    {
      try
      {
        // Execute count query
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next())
          numRecords = resultSet.getInt(1);
        resultSet.close();
      }
      catch (SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
      }
    }

    /**
     * Reruns the full select, steps past the lastRecordSetRow rows already shown, then loads the
     * next page. For example, with 120 matches and a page size of 50, after the first page
     * lastRecordSetRow is 50. This call skips 50 rows, sets firstRecordSetRow to 51 and loads rows
     * 51 to 100.
     */
    public void nextRecordSet() throws Exception
    {
      // If end of records has already been reached return
      if (endOfRecords)
        return;

      // Prompt to save changes if required
      if (Params.navigation.saveModifications() == false)
        return;

      // Clear all collections
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      // Execute select query
      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
      }

      // If this is not the first record set find last row of previous record set
      if (lastRecordSetRow > 0)
      {
        // The loop leaves firstRecordSetRow at lastRecordSetRow + 1, the number of the new page's
        // first row. It is skipped on the first page, where firstRecordSetRow stays at the 1 set
        // by executeQuery.
        for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++)
        {
          resultSet.next();
        }
      }
      try
      {
        // Load rows of next record set
        loadRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
      resultSet.close();
    }

    /**
     * Moves back one page by working out where it starts from lastRecordSetRow, the current page
     * size and the page size. For example, with 120 matches and rows 101 to 120 showing (20 rows),
     * it skips 120 - (20 + 50) = 50 rows. firstRecordSetRow becomes 51 and lastRecordSetRow
     * becomes 50, and loading the page then brings lastRecordSetRow to 100.
     */
    public void previousRecordSet() throws Exception
    {
      // If beginning of records has already been reached return
      if (firstRecordSetRow == 1)
        return;

      // Prompt to save changes if required
      if (Params.navigation.saveModifications() == false)
        return;

      // Clear all collections
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      // Execute select query
      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) 
      { 
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
      }

      // If this is not the first record set find first row of previous record set
      if (firstRecordSetRow > 1)
      {
        // Going back means a later page exists again, so forward navigation must be possible.
        endOfRecords = false;
        for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows); firstRecordSetRow++)
        {
          resultSet.next();
        }
        // Rewinds the running row count to just before the page being loaded, so loadRecordSet can
        // add that page's rows back.
        lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
      }
      try
      {
        // Load rows of previous record set
        loadRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
      resultSet.close();
    }

    /**
     * Reads up to numRecordSetRows rows from the resultSet its callers have already positioned. It
     * converts each row into display cells and a key, advances lastRecordSetRow, and sets
     * endOfRecords when the rows run out. The formatting field objects are reused for every row.
     */
    private void loadRecordSet() throws Exception
    {
      // Initialise objects for storing data for each record column
      LightDateField workDate = new LightDateField();
      workDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightNumberField quantity = new LightNumberField();
      LightNumberField hours = new LightNumberField();
      LightNumberField minutes = new LightNumberField();
      LightAmountField paymentAmount = new LightAmountField();
      paymentAmount.setAmountFormat(Params.amountFormat);
      
      // Reset for each page so that previousRecordSet knows how many rows the current page held.
      numCurrentSetRows = 0;
      // Load the next batch of rows
      for (int row = 0; row < numRecordSetRows; row++)
      {
        // If end of records is reached
        if (resultSet.next() == false)
        {
          // A short page means there are no more rows, so forward navigation ends here.
          endOfRecords = true;
          break;
        }

        // Get data from next record
        long ID = resultSet.getLong(1);
        String teachingAssistant = resultSet.getString(2);
        workDate.setDate(resultSet.getDate(3));
        String moduleCode = resultSet.getString(4);
        String moduleName = resultSet.getString(5);
        String activity = resultSet.getString(6);
        // getInt and getFloat return 0 for SQL NULL, so missing numbers load as 0.
        quantity.setNumber(resultSet.getInt(7));
        hours.setNumber(resultSet.getInt(8));
        minutes.setNumber(resultSet.getInt(9));
        paymentAmount.setAmount(resultSet.getFloat(10));
        if (teachingAssistant != null)
          teachingAssistant = teachingAssistant.trim();
        if (moduleCode != null)
          moduleCode = moduleCode.trim();
        if (moduleName != null)
          moduleName = moduleName.trim();
        if (activity != null)
          activity = activity.trim();

        // Create Vector containing columns data for current row
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(teachingAssistant);
        // An empty formatted date is stored as null, so the Date renderer shows a blank and save()
        // rejects the row until a date is entered.
        if (workDate.getText().equals(""))
          newRow.addElement(null);
        else
          newRow.addElement(workDate.getDate().getTime());
        // This is the same code-space-name text that getModules builds, so getModuleID can find
        // the module again.
        newRow.addElement(moduleCode + " " + moduleName);
        newRow.addElement(activity);
        newRow.addElement(quantity.getText());
        newRow.addElement(hours.getText());
        newRow.addElement(minutes.getText());
        newRow.addElement(paymentAmount.getText());

        // Add row to list of all rows for table
        rows.addElement(newRow);

        // Create Vector containing table cell location of key columns for current row
        // This is a Vector to allow for composite keys
        Vector<Object> newKey = new Vector<Object>();
        // Only the ID is kept as the key. The other columns are stored as display text and mapped
        // back to IDs through the lookup vectors on save.
        newKey.addElement(new Long(ID));

        // Add key Vector to list of all keys for table
        keys.addElement(newKey);

        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      // A full set is the last one when no record follows it
      if (numCurrentSetRows == numRecordSetRows && resultSet.next() == false)
        endOfRecords = true;

      // Notify JTable that table now contains new collections of data
      try {fireTableChanged(null);}
      catch (Exception tce) {}
      
      // Display navigate label details
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }
    
    /**
     * Replaces the collections and fires a null event. JTable treats a null event as a structure
     * change: it clears the selection and recreates its columns from the model, so callers reapply
     * sizes and editors afterwards.
     */
    public void clear()
    { 
      // Initialise all collections    
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      //Notify JTable that table now contains a new collection of data
      try {fireTableChanged(null);}
      catch (Exception tce) {}
    }

    /**
     * Precondition: rowId is between 0 and the row count. A blank row and a null key are inserted
     * at that index and marked modified, so save() will insert them as a new record. For example,
     * modified rows [2, 5] with an insert at 3 become [2, 6, 3].
     */
    public void addRow(int rowId)
    {
      // Update all row IDs in list for table rows greater than or equal to row being added
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i);
        // Rows at or after the insertion point move down by one, so their recorded indices
        // increase by one.
        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row+1), i);
      }

      // Add empty Vector of table cells to represent new row
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow,rowId);

      // Add empty Vector of table cells to represent keys for new row
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey,rowId);

      // Add row to list of modified rows 
      if (modifiedRows.indexOf(new Integer(rowId)) < 0)
        modifiedRows.addElement(new Integer(rowId));

      // Notify JTable that a new row has been added
      try {fireTableChanged(null);}
      catch (Exception tce) {}
    }

    /**
     * If the row's key still exists in the database, the record is deleted there first. A failure
     * propagates before the model changes, so the row stays in the table. Modified indices above
     * the removed row are then shifted down.
     */
    public void deleteRow(int rowId) throws Exception
    {
      // Delete row from the database if it has been stored there
      try
      {
        // Check to see if row has been saved to the database
        if (checkDBRow(rowId) == true)
        {
          // The cast relies on checkDBRow having confirmed that the key is non-null.
          long ID = (Long) getKeyValueAt(rowId,0);
          // Build delete statement
          String delete = " delete from tblTeachingAssistantWork where " + 
                          " ID = " + ID;
          // Execute delete statement
          Params.db_statement.executeUpdate(delete);
        }
      }
      catch (Exception e)
      {
        throw e;
      }

      // Remove row from list of modified rows 
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
        modifiedRows.remove(new Integer(rowId));

      // Update all row IDs in list for table rows greater than row being deleted
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i);
        // For example, modified rows [1, 4, 7] after deleting row 4 become [1, 6].
        if (row > rowId)
          modifiedRows.setElementAt(new Integer(row-1), i);
      }

      // Remove row from list of rows
      rows.removeElementAt(rowId);

      // Remove key from list of row keys
      keys.removeElementAt(rowId);

      // Notify JTable that a row has been removed
      fireTableRowsDeleted(rowId,rowId);
    }
      
    /**
     * Validates and writes each modified row. It runs an update when the row's key still exists in
     * the database, otherwise an insert with a new ID that is then stored as the row's key. The
     * first failure throws and leaves modifiedRows intact, though rows written before it stay
     * written and now carry keys.
     */
    public void save() throws Exception 
    {
      // Initialise objects for storing data for each record column
      LightDateField workDate = new LightDateField();
      workDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightNumberField quantity = new LightNumberField();
      LightNumberField hours = new LightNumberField();
      LightNumberField minutes = new LightNumberField();
      LightAmountField paymentAmount = new LightAmountField();
      paymentAmount.setAmountFormat(Params.amountFormat);
      
      String saveStatement = "";

      // Loop through rows in collection of modified rows
      for (int row = 0; row < modifiedRows.size(); row++)
      {
        // Get row number from collection and extract data from row
        int rowId = modifiedRows.elementAt(row);

        // Check that required fields are not blank
        if ((String) getValueAt(rowId,0) == null || ((String) getValueAt(rowId,0)).equals(""))
          throw new Exception("Select a teaching assistant");
        // These required-field checks run before this row is written, but earlier rows in the loop
        // may already be saved.
        if ((Date) getValueAt(rowId,1) == null)
          throw new Exception("Enter a date");
        if ((String) getValueAt(rowId,2) == null || ((String) getValueAt(rowId,2)).equals(""))
          throw new Exception("Select an module");
        if ((String) getValueAt(rowId,3) == null || ((String) getValueAt(rowId,3)).equals(""))
          throw new Exception("Select an activity");

        String teachingAssistant = (String) getValueAt(rowId,0);
        // Values pass through the same formatting fields used when loading, which supply the
        // database forms placed into the SQL text.
        try{workDate.setDate((Date) getValueAt(rowId,1));} catch (Exception ex) {}
        String module = (String) getValueAt(rowId,2);
        String activity = (String) getValueAt(rowId,3);
        try{quantity.setNumber((String) getValueAt(rowId,4));} catch (Exception ex) {}
        try{hours.setNumber((String) getValueAt(rowId,5));} catch (Exception ex) {}
        try{minutes.setNumber((String) getValueAt(rowId,6));} catch (Exception ex) {}
        try{paymentAmount.setAmount((String) getValueAt(rowId,7));} catch (Exception ex) {}

        // Names map back to IDs through the lookup vectors, and a name that is not found gives ID
        // 0.
        int teachingAssistantID = getTeachingAssistantID(teachingAssistant);
        int moduleID = 0;
        if (module != null)
          moduleID = getModuleID(module);
        int activityID = 0;
        if (activity != null)
          activityID = getActivityID(activity);

        long ID = 0;

        try
        {
          // Check to see if row has been removed from the database (by another user for example)
          if (checkDBRow(rowId) == true)
          {
            ID = (Long) getKeyValueAt(rowId,0);
  
            // Build update statement to save all changes
            saveStatement = " update tblTeachingAssistantWork set" +
                            "    TeachingAssistantID = " + teachingAssistantID + "," +
                            "        WorkDate = " + workDate.getDBDate() + "," +
                            "        ModuleID = " + moduleID + "," + 
                            "        ActivityID = " + activityID + "," + 
                            "        Quantity = " + quantity.getNumber() + "," +
                            "        Hours = " + hours.getNumber() + "," +
                            "        Minutes = " + minutes.getNumber() + "," +
                            "        PaymentAmount = " + paymentAmount.getAmount() +  
                            " where  ID = " + ID;
            try
            {
              // Execute update statement
              Params.db_statement.executeUpdate(saveStatement);
            }
            catch (SQLException ex) 
            { 
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
            }
          }
          else
          {
            // Get unique key for row to be inserted
            try 
            {
              // The new ID is stored as the row's key immediately, so a later save of the same row
              // updates instead of inserting again.
              ID = (int) IDGenerator.getID("tblTeachingAssistantWork", "ID");

              // Update row key to key retrieved above
              setKeyValueAt(new Long(ID),rowId,0);
            }
            catch (Exception e)
            {
              throw e;
            }

            // Build insert statement to save all changes
            saveStatement = " insert into tblTeachingAssistantWork " +
                            "  (ID," + 
                            "    TeachingAssistantID," + 
                            "    WorkDate," + 
                            "    ModuleID," +
                            "    ActivityID," +
                            "    Quantity," +
                            "    Hours," +
                            "    Minutes," +
                            "    PaymentAmount) values (" +
                            ID + "," +
                            teachingAssistantID + "," + 
                            workDate.getDBDate() + "," +
                            moduleID + "," + 
                            activityID + "," + 
                            quantity.getNumber() + "," +
                            hours.getNumber() + "," +
                            minutes.getNumber() + "," +
                            paymentAmount.getAmount() + ")";
            try
            {
              // Execute insert statement
              Params.db_statement.executeUpdate(saveStatement);
            }
            catch (SQLException ex) 
            { 
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
            }
          }
        }
        catch (Exception e)
        {
          throw e;
        }
      }

      // Clear list of modified rows
      modifiedRows = new Vector<Integer>();
    }

    /**
     * Returns true only when the row has a key and a record with that ID still exists. Unsaved
     * rows, whose key is null, return false without querying.
     */
    private boolean checkDBRow(int rowId) throws Exception
    {
      boolean DBrecord = false;

      if (getKeyValueAt(rowId,0) != null)
      {
        long ID = (Long) getKeyValueAt(rowId,0);
        // Check record still exists
        try
        {
          String query = " select 0 from" +
                         "   tblTeachingAssistantWork where" +
                         "  ID = " + ID;
    
          resultSet = Params.db_statement.executeQuery(query);
          // Any returned row means the record exists; the selected value itself is never read.
          if (resultSet.next())
            DBrecord = true;
    
          resultSet.close();
        }
        catch (SQLException ex) 
        { 
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
        }
      }
      return DBrecord;
    }
    
    public int getFirstRecordSetRow() { return firstRecordSetRow; }
    public int getLastRecordSetRow() { return lastRecordSetRow; }
    public int getNumCurrentSetRows() { return numCurrentSetRows; }
    /**
     * Returns the total match count from getNumRecords, which loadRecordSet shows after "of" in
     * the navigation label, not the page size.
     */
    public int getNumRecordSetRows() { return numRecords; }
    public boolean getEndOfRecords() { return endOfRecords; }
    public int getColumnCount() { return columnNames.length; }
    public int getRowCount() { return rows.size(); }

    //Return column label for column
    public String getColumnName(int column) 
    {
      // The column names are fixed, so the blank fallback applies only when an entry is null.
      if (columnNames[column] != null) 
      {
        return columnNames[column];
      } 
      else 
      {
        return "";
      }
    }

    /**
     * Column 1 reports Date to match the values that loadRecordSet and the date editor store.
     * Every other column holds strings.
     */
    public Class getColumnClass(int column) 
    {
      if (column == 0) 
      {
        return String.class;
      }
      if (column == 1) 
      {
        return Date.class;
      }
      if (column == 2) 
      {
        return String.class;
      }
      if (column == 3) 
      {
        return String.class;
      }
      if (column == 4) 
      {
        return String.class;
      }
      if (column == 5) 
      {
        return String.class;
      }
      if (column == 6) 
      {
        return String.class;
      }
      if (column == 7) 
      {
        return String.class;
      }
      return Object.class;
    }

    /**
     * Amount is never edited directly. Whether Qty, Hrs and Mins can be edited depends on the rate
     * type for the row's assistant and activity, which checkEditable looks up each time JTable
     * asks.
     */
    public boolean isCellEditable(int row, int column)
    {
      if (column == 7)
        return false;
      else if (column == 4 || column == 5 || column == 6)
        return checkEditable(row, column);
      else
        return true;
    }

    public Object getValueAt(int aRow, int aColumn) 
    {
      // Get row data from list of rows (Vector)
      Vector<Object> row = rows.elementAt(aRow);
      // Get data from column in current row 
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) 
    {
      // Get key data from list of row keys (Vector)
      Vector<Object> key = keys.elementAt(aRow);
      // Get data from column in current key 
      return key.elementAt(aColumn);
    }

    /**
     * Marks the row modified, normalizes Qty, Hrs and Mins through a number field, stores the
     * value and, for any column except Amount, recalculates the amount. The recalculation stores
     * the amount through this same method with column 7, which ends the chain there.
     */
    public void setValueAt(Object value, int row, int column) 
    {
      // Add update row to list of rows modified since last update
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));

      if (column == 4 || column == 5 || column == 6) 
      {  
        LightNumberField num = new LightNumberField();
        try
        { 
          // If the number field rejects the text, the error is shown and the same cell reopens for
          // editing without the value being stored.
          num.setNumber((String)value);
          value = num.getText();
        }
        catch (Exception ex) 
        {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          editCell(row, column);
          return;
        }
      }

      // Get row data from list of rows (Vector)
      Vector<Object> dataRow = rows.elementAt(row);
      // Update data for column in current row
      dataRow.setElementAt(value, column);

      fireTableCellUpdated(row, column);

      // Every edit, including changes to Date or Module, reprices the row from the current rate.
      if (column != 7) 
      {
        try 
        { 
          calculatePaymentAmount(row);
        }
        catch (Exception ex) 
        {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    public void setKeyValueAt(Object value, int row, int column) 
    {
      // Get key data from list of row keys (Vector)
      Vector<Object> keyRow = keys.elementAt(row);
      // Update data for column in current key
      keyRow.setElementAt(value, column);
    }

    public boolean modified()
    {
      if (modifiedRows.isEmpty() == true)
        return false;
      else
        return true;
    }

    /**
     * Looks up RatePer for the row's assistant and activity. A value of 1 makes Hrs and Mins
     * editable, and any other value makes Qty editable. If several rates match, the last row read
     * decides; if none match, an error dialog appears and the cell stays read-only.
     */
    private boolean checkEditable(int row, int column) 
    {
      boolean editable = false;
      
      String teachingAssistant = (String) getValueAt(row, 0);
      String activity = (String) getValueAt(row, 3);

      // A blank or unknown name gives ID 0, which the rate query then searches for.
      int teachingAssistantID = 0;
      if (teachingAssistant != null)
        teachingAssistantID = getTeachingAssistantID(teachingAssistant);
      int activityID = 0;
      if (activity != null)
        activityID = getActivityID(activity);

      boolean foundRate = false;
      String query = " select RatePer from" +
                     "   tblTeachingAssistantActivity where" +
                     "  TeachingAssistantID = " + teachingAssistantID +
                     " and" +
                     "    ActivityID = " + activityID;
  
      try 
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) 
        {
          int ratePer = resultSet.getInt(1);
          if (ratePer == 1) 
          {
            if (column == 5 || column == 6) 
            {
              editable = true;
            } 
            else 
            {
              editable = false;
            }
          }
          else 
          {
            if (column == 4) 
            {
              editable = true;
            } 
            else 
            {
              editable = false;
            }
          }
          foundRate = true;
        }
        resultSet.close();
      } 
      catch (SQLException ex) 
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        return editable;
      }
      if (foundRate == false)
        JOptionPane.showMessageDialog(Params.frame, "No applicable rate found", "Error", JOptionPane.ERROR_MESSAGE);
      return editable;
    }

    /**
     * Computes the row's amount from the rate for the academic year whose start and end dates
     * contain the work date, and writes it into column 7. A missing assistant, date or activity,
     * or all three of Qty, Hrs and Mins blank, writes 0 instead. If no rate matches, 0 is written
     * and an exception follows.
     */
    private void calculatePaymentAmount(int row) throws Exception
    {
      LightAmountField paymentAmount = new LightAmountField();
      paymentAmount.setAmountFormat(Params.amountFormat);
      paymentAmount.setAmount(0.0);
      
      if ((String) getValueAt(row,0) == null || ((String) getValueAt(row,0)).equals(""))
      {
        setValueAt(paymentAmount.getText(),row,7);
        return;
      }
      if ((Date) getValueAt(row,1) == null)
      {
        setValueAt(paymentAmount.getText(),row,7);
        return;
      }
      if ((String) getValueAt(row,3) == null || ((String) getValueAt(row,3)).equals(""))
      {
        setValueAt(paymentAmount.getText(),row,7);
        return;
      }
      // Zero is written only when Qty, Hrs and Mins are all blank; one filled value is enough to
      // price the row.
      if (((String) getValueAt(row,4) == null || ((String) getValueAt(row,4)).equals("")) &&
          ((String) getValueAt(row,5) == null || ((String) getValueAt(row,5)).equals("")) &&
          ((String) getValueAt(row,6) == null || ((String) getValueAt(row,6)).equals("")))
      {
        setValueAt(paymentAmount.getText(),row,7);
        return;
      }

      LightDateField workDate = new LightDateField();
      workDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightNumberField quantity = new LightNumberField();
      LightNumberField hours = new LightNumberField();
      LightNumberField minutes = new LightNumberField();

      String teachingAssistant = (String) getValueAt(row,0);
      try{workDate.setDate((Date) getValueAt(row,1));} catch (Exception ex) {}
      String activity = (String) getValueAt(row,3);
      try{quantity.setNumber((String) getValueAt(row,4));} catch (Exception ex) {}
      try{hours.setNumber((String) getValueAt(row,5));} catch (Exception ex) {}
      try{minutes.setNumber((String) getValueAt(row,6));} catch (Exception ex) {}

      int teachingAssistantID = 0;
      if (teachingAssistant != null)
        teachingAssistantID = getTeachingAssistantID(teachingAssistant);
      int activityID = 0;
      if (activity != null)
        activityID = getActivityID(activity);

      boolean foundRate = false;
      // When academic years overlap, the latest start date sorts first, and only that first row is
      // used.
      String query = " select Rate," +
                     "        RatePer from" +
                     "   tblTeachingAssistantActivity," +
                     "        tblAcademicYear where" +
                     "  tblAcademicYear.ID = tblTeachingAssistantActivity.AcademicYearID and" +
                     "    tblTeachingAssistantActivity.TeachingAssistantID = " + teachingAssistantID +
                     " and" +
                     "    tblTeachingAssistantActivity.ActivityID = " + activityID +
                     " and" +
                     "    tblAcademicYear.StartDate <= " + workDate.getDBQueryDate() +
                     " and" +
                     "    tblAcademicYear.EndDate >= " + workDate.getDBQueryDate() + 
                     " order by" +
                     " tblAcademicYear.StartDate desc";

      try 
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next()) 
        {
          float rate = resultSet.getFloat(1);
          int ratePer = resultSet.getInt(2);
          if (ratePer == 1) 
          {
            // Adds minutes to hours as a fraction. For example, 2 hours 30 minutes at a rate of 12
            // gives (2 + 30/60) × 12 = 30.
            float numHours = hours.getNumber() + (float)minutes.getNumber() / (float)60;
            paymentAmount.setAmount(numHours * rate);
          } 
          else 
          {
            // Per-item rate: for example, quantity 3 at a rate of 15 gives 45.
            paymentAmount.setAmount(quantity.getNumber() * rate);
          }
          foundRate = true;
        }
        resultSet.close();
      } 
      catch (SQLException ex) 
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
      }
      // Written before the missing-rate check, so the cell shows 0 even when the exception
      // follows.
      setValueAt(paymentAmount.getText(),row,7);
      if (foundRate == false)
        throw new Exception("No applicable rate found");
    }
  }

  /**
   * Adapts the auto-complete text field of a TextFieldList to the ComboBoxEditor interface, so a
   * combo box edits through that field. Items, font and listeners all go to the field.
   */
  class AutoCompleteComboBoxEditor implements ComboBoxEditor 
  {

     private TextFieldList list;
     private JComboBox cb;

     AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox comboBox) 
     {
       this.list = lst;
       this.cb = comboBox;
       // The registered item listener has an empty body.
       list.addItemListener(new ItemListener() 
       {
         public void itemStateChanged(ItemEvent e) 
         {
         }
       });
     }

     public Component getEditorComponent() 
     {
        return list.getAutoCompleteField();
     }

     public void addActionListener(ActionListener l) 
     {
        list.getAutoCompleteField().addActionListener(l);
     }

     public void addKeyListener(KeyListener l) 
     {
        list.getAutoCompleteField().addKeyListener(l);
     }

     //ignored
     public void removeActionListener(ActionListener l) { }

     //ignored
     public void selectAll() { }

     /**
      * The item is cast to String, so only String items or null can be set.
      */
     public void setItem(Object item) 
     {
        list.getAutoCompleteField().setText((String)(item));
     }

     public Object getItem() 
     {
        // Returns the field's current text, so a typed name reaches the cell even if it matches no
        // entry.
        return list.getAutoCompleteField().getText();
     }

     public Font getFont() 
     {
        return list.getAutoCompleteField().getFont();
     }

     public void setFont(Font f) 
     {
        list.getAutoCompleteField().setFont(f);
     }
    }

  /**
   * Renders Date cells in the default locale's date format, aligned to the top, and shows null as
   * blank.
   */
  class DateRenderer extends DefaultTableCellRenderer 
  {
    DateFormat formatter;

    public DateRenderer() 
    {
      setVerticalAlignment(JLabel.TOP);
    }

    public void setValue(Object value) 
    {
      // The formatter is created on first use and kept for later cells.
      if (formatter == null) 
      {
        formatter = DateFormat.getDateInstance();
      }
      setText((value == null) ? "" : formatter.format(value));
     }
   }

  /**
   * Table editor for the Activity column, whose combo box lists only the activities linked to the
   * row's module. It keeps its own listener list and reports stop and cancel events to it.
   */
  class ActivityCellEditor implements javax.swing.table.TableCellEditor
  {
    JComboBox activities;
    protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

    public ActivityCellEditor()
    {
      activities = new JComboBox();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      // Rebuilt for each edit: a blank first entry, then the descriptions found for the module in
      // column 2 of the row being edited.
      activities.removeAllItems();
      activities.addItem("");

      String module = (String) workUndertakenModel.getValueAt(row,2);
      int moduleID = 0;
      // With no module chosen the ID is 0, and the query filters on ModuleID 0.
      if (module != null)
        moduleID = getModuleID(module);

      String query = " select tblActivity.Description from " +
                     "  tblModuleActivity left join tblActivity on " +
                     "    tblActivity.ID = tblModuleActivity.ActivityID" +
                     " where " +
                     " tblModuleActivity.ModuleID = " + moduleID;
  
      try 
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next())
        {
          String description = resultSet.getString(1);
          if (description != null)
          {
            activities.addItem(description.trim());
          }
        }
        resultSet.close();
      }
      catch (SQLException ex) 
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // If the current value is not in the new list, the non-editable combo keeps its current
      // selection, which is the blank first entry.
      activities.setSelectedItem((String)value);
     
      return activities; 
    }
    
    public Component getComponent()
    {
      return activities;
    }

    public Object getCellEditorValue()
    {
      return activities.getSelectedItem();
    }

    public boolean isCellEditable(EventObject eo)
    {
      return true;
    }
    
    public boolean shouldSelectCell(EventObject eo)
    {
      return true;
    }

    /**
     * Always accepts the selection. Listeners then read the value through getCellEditorValue.
     */
    public boolean stopCellEditing()
    {
      fireEditingStopped();
      return true;
    }

    public void cancelCellEditing()
    {
      fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener cel)
    {
      listeners.addElement(cel);
    }

    public void removeCellEditorListener(CellEditorListener cel)
    {
      listeners.removeElement(cel);
    }

    /**
     * Listeners are notified from the last added to the first, in the same order Swing's own cell
     * editors use.
     */
    protected void fireEditingCanceled()
    {
      ChangeEvent ce = new ChangeEvent(activities);
      // Notify listeners in reverse order
      for (int i = listeners.size()-1; i >= 0; i--)
        listeners.elementAt(i).editingCanceled(ce);
    }

    protected void fireEditingStopped()
    {
      ChangeEvent ce = new ChangeEvent(activities);
      // Notify listeners in reverse order
      for (int i = listeners.size()-1; i >= 0; i--)
        listeners.elementAt(i).editingStopped(ce);
    }
  }
}
