/*
 * Shows and edits the term rows of one module, each row holding an academic year, a term number
 * and a predicted number of students, kept in tblModuleTerm. init loads the academic year lookup,
 * find(moduleID) fills the inner table model in the current sort order, the cell editors write
 * typed values back through the model, and save(moduleID) turns every row marked as modified into
 * an update or an insert. The model keeps three parallel structures: the displayed cell text, a
 * one-element key per row holding its database ID, and the indexes of rows changed since the last
 * load or save. Rows are deleted in the database at once and committed by delete, while save sends
 * its statements and does not commit them itself.
 */
package com.welrira.ucl;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ModuleTerm extends JPanel
{
    private Object parent;
    private JFrame parentFrame;
    
    private long moduleID;
    
    private ModuleTermModel moduleTermModel = new ModuleTermModel();
    private JTable moduleTermTable = new JTable( moduleTermModel );
    private JScrollPane moduleTermTableScrollPane = new JScrollPane( moduleTermTable );
    
    /**
     * Index of the row selected most recently, kept by the selection listener; it keeps its last
     * value when the selection becomes empty.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    
    /**
     * Holds the key event being handled by an editor's Tab handler and is reset to null once that
     * handler has moved the edit.
     */
    private KeyEvent lastKeyEvent;
    
    /**
     * Model column index, 0 to 2, that executeQuery turns into its ORDER BY clause; together with
     * sortDirection it survives reloads so find keeps the user's chosen order.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";
    
    /**
     * Parallel lists filled by getAcademicYears: the name at index i belongs to the ID at index i,
     * and the dropdown editor offers the names list.
     */
    private Vector<Integer> academicYearIDs = new Vector<Integer>();
    private Vector<String> academicYearNames = new Vector<String>();
    
    ModuleTerm( Object parent, JFrame parentFrame )
    {
        this.parent = parent;
        this.parentFrame = parentFrame;
        
        // The table is configured before it is added to the layout, so the scroll pane shows the
        // sized columns and custom renderers from the first paint.
        resultsTable();
        setLayout( new BorderLayout( 0, 5 ) );
        add( setupControlPanel(), BorderLayout.NORTH );
        add( moduleTermTableScrollPane, BorderLayout.CENTER );
        setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
    }
    
    private JPanel setupControlPanel()
    {
        JButton addButton = new JButton( Images.addIcon );
        addButton.setMaximumSize( new Dimension( 22, 22 ) );
        addButton.setPreferredSize( new Dimension( 22, 22 ) );
        addButton.setToolTipText( "Add record" );
        addButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    add();   
                }
                catch ( Exception ex )
                {
                    JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                }
            }
        } );
        
        JButton deleteButton = new JButton( Images.deleteIcon );
        deleteButton.setMaximumSize( new Dimension( 22, 22 ) );
        deleteButton.setPreferredSize( new Dimension( 22, 22 ) );
        deleteButton.setToolTipText( "Delete record" );
        deleteButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    delete();
                }
                catch ( Exception ex )
                {
                    JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                }
            }
        } );
        
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        controlPanel.add( addButton );
        controlPanel.add( new JLabel( " " ) );
        controlPanel.add( deleteButton );
        
        return controlPanel;
    }
    
    /**
     * Sets the viewport size, the column widths, the renderers and editors, and the two listeners:
     * header clicks change the sort and reload, and selection changes update selectedRow.
     */
    private void resultsTable()
    {
        moduleTermTable.setPreferredScrollableViewportSize( new Dimension( 360, 200 ) );
        
        setColumnSizes();
        setColumnCells();
        
        moduleTermTable.setShowHorizontalLines( false );
        
        JTableHeader th = moduleTermTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked ( MouseEvent e )
            {
                TableColumnModel columnModel = moduleTermTable.getColumnModel();
                // getColumnIndexAtX returns -1 when the click falls outside every column, and
                // converting -1 gives -1, which the check below rejects.
                int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
                int column = moduleTermTable.convertColumnIndexToModel( viewColumn );
                // The sort reloads the rows from the database, so it waits while rows are unsaved.
                if ( e.getClickCount() == 1 && column != -1 && !modified() )
                {
                    // Clicking the same column again flips the direction, and clicking another
                    // column always starts ascending; for example, two clicks on Term give
                    // ascending and then descending term numbers.
                    if ( column == sortColumn )
                    {
                        if ( sortDirection.equals("asc") )
                        {
                            sortDirection = "desc";
                        }
                        else
                        {
                            sortDirection = "asc";
                        }
                    }
                    else
                    {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    
                    find();
                }
            }
        });
        
        moduleTermTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                if ( selectedRow < 0 )
                {
                    previousSelectedRow = 0;
                }
                else
                {
                    previousSelectedRow = selectedRow;
                }
                
                // getMinSelectionIndex is -1 when nothing is selected, in which case selectedRow
                // keeps the row it last held.
                int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                if ( row >= 0 )
                {
                    selectedRow = row;
                }
            }
        });
    }
    
    /**
     * Widths are set by view column index, so they assume the columns are still in model order;
     * they must be set again after every full table change because the table then rebuilds its
     * columns.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;
        
        column = moduleTermTable.getColumnModel().getColumn( 0 );
        column.setPreferredWidth( 200 ); // Academic Year
        
        column = moduleTermTable.getColumnModel().getColumn( 1 );
        column.setPreferredWidth( 80 ); // Term Number
        
        column = moduleTermTable.getColumnModel().getColumn( 2 );
        column.setPreferredWidth( 80 ); // Predicted Number of Students
    }

    private void setColumnCells()
    {
        TableCellRenderer headerRenderer = moduleTermTable.getTableHeader().getDefaultRenderer();
        // The cast is made only when the look and feel's header renderer is a
        // DefaultTableCellRenderer; any other header renderer keeps its own tooltip and alignment.
        if ( headerRenderer instanceof DefaultTableCellRenderer )
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText( "Terms" );
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment( JLabel.CENTER );
        }
        
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        
        renderer.setToolTipText( "Academic year" );
        renderer.setHorizontalAlignment( JLabel.LEFT );
        moduleTermTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer );
        
        // The dropdown shares the academicYearNames vector, so whatever getAcademicYears last
        // loaded is what it offers, including the blank first entry.
        DropdownCellEditor academicYearCellEditor = new DropdownCellEditor( academicYearNames );
        academicYearCellEditor.addKeyListener( new KeyAdapter()
        {
            public void keyPressed( KeyEvent ke )
            {
                lastKeyEvent = ke;
                // Tab moves editing forward through columns 0, 1, 2 and back to 0, and Shift+Tab
                // moves backwards; from the academic year column Shift+Tab wraps to column 2.
                // Consuming the event stops the table's own Tab handling from moving the focus as
                // well.
                if ( ke != null && ke.getKeyChar() == '\t' )
                {
                    ke.consume();
                    if ( lastKeyEvent.isShiftDown() )
                    {
                        editCell( moduleTermTable.getSelectedRow(), 2 );
                    }
                    else
                    {
                        editCell( moduleTermTable.getSelectedRow(), 1 );
                    }
                    lastKeyEvent = null;
                }
            }
        } );
        moduleTermTable.getColumnModel().getColumn( 0 ).setCellEditor( academicYearCellEditor );
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText( "Term number" );
        renderer.setHorizontalAlignment( JLabel.CENTER );
        moduleTermTable.getColumnModel().getColumn( 1 ).setCellRenderer( renderer );
        
        NumberField termNumber = new NumberField();
        CellEditor editor = new CellEditor( termNumber );
        // A single click starts editing, so the user does not have to double-click a numeric cell.
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter()
        {
            public void keyPressed( KeyEvent ke )
            {
                lastKeyEvent = ke;
                if ( ke != null && ke.getKeyChar() == '\t' )
                {
                    ke.consume();
                    if ( lastKeyEvent.isShiftDown() )
                    {
                        editCell( moduleTermTable.getSelectedRow(), 0 );
                    }
                    else
                    {
                        editCell( moduleTermTable.getSelectedRow(), 2 );
                    }
                    lastKeyEvent = null;
                }
            }
        } );
        moduleTermTable.getColumnModel().getColumn( 1 ).setCellEditor( editor );
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText( "Predicted number of students" );
        renderer.setHorizontalAlignment( JLabel.RIGHT );
        moduleTermTable.getColumnModel().getColumn( 2 ).setCellRenderer( renderer );
        
        NumberField predictedNumStudents = new NumberField();
        editor = new CellEditor( predictedNumStudents );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter()
        {
            public void keyPressed( KeyEvent ke )
            {
                lastKeyEvent = ke;
                if ( ke != null && ke.getKeyChar() == '\t' )
                {
                    ke.consume();
                    if ( lastKeyEvent.isShiftDown() )
                    {
                        editCell( moduleTermTable.getSelectedRow(), 1 );
                    }
                    else
                    {
                        editCell( moduleTermTable.getSelectedRow(), 0 );
                    }
                    lastKeyEvent = null;
                }
            }
        } );
        moduleTermTable.getColumnModel().getColumn( 2 ).setCellEditor( editor );
    }
    
    /**
     * Scrolls so that the top-left corner of the row's first cell sits at the top-left of the
     * viewport, placing the row at the top of the visible area where the table is tall enough.
     */
    private void scrollRowToVisible( int row )
    {
        JViewport viewport = moduleTermTableScrollPane.getViewport();
        Rectangle rect = moduleTermTable.getCellRect( row, 0, true );
        viewport.setViewPosition( rect.getLocation() );
        Params.frame.repaint();
    }
    
    /**
     * Runs later on the event thread so the current key or edit event finishes before the new edit
     * starts. It selects only the given row, opens the editor there and focuses the editor
     * component; the casts require column 0's editor to be a DropdownCellEditor and the other
     * columns' editors to be DefaultCellEditor instances.
     */
    private void editCell( final int row, final int column )
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                moduleTermTable.clearSelection();
                moduleTermTable.addRowSelectionInterval( row, row );
                moduleTermTable.editCellAt( row, column );
                
                moduleTermTable.requestFocus();
                if ( column == 0 )
                {
                    ((DropdownCellEditor)moduleTermTable.getCellEditor(row,column)).getComponent().requestFocus();
                }
                else
                {
                    ((DefaultCellEditor)moduleTermTable.getCellEditor(row,column)).getComponent().requestFocus();
                }
            }
        });
    }
    
    /**
     * Reloads the academic year lookup in description order, wrapping any SQLException into an
     * Exception whose message carries the SQL state and vendor error code.
     */
    private void getAcademicYears()
    throws Exception
    {
        academicYearIDs.removeAllElements();
        academicYearNames.removeAllElements();
        
        // Index 0 always holds ID 0 with an empty name, which gives the dropdown a blank choice
        // and keeps both lists the same length.
        academicYearIDs.addElement( new Integer( 0 ) );
        academicYearNames.addElement( "" );
        
        String query = " select ID,"
                     + "\t Description"
                     + " from"
                     + "\t tblAcademicYear"
                     + " order by"
                     + " Description"
                     ;
        
        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery( query );
            while ( resultSet.next() )
            {
                int academicYearID = resultSet.getInt( 1 );
                
                String academicYearName = resultSet.getString( 2 );
                if ( academicYearName != null )
                {
                    // Names are trimmed here and in executeQuery alike, so the text shown in a
                    // loaded row matches an entry in this list exactly.
                    academicYearName = academicYearName.trim();
                }
                
                academicYearIDs.addElement( new Integer( academicYearID ) );
                academicYearNames.addElement( academicYearName );
            }
            resultSet.close();
        }
        catch ( SQLException ex )
        {
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }
    }
    
    /**
     * Returns the ID stored at the position of the first name equal to the argument, or 0 when no
     * name matches; the blank entry also maps to 0. The argument must not be null, and save checks
     * for that before calling.
     */
    private int getAcademicYearID( String academicYearName )
    {
        int academicYearID = 0;
        for ( int i = 0; i < academicYearNames.size(); i++ )
        {
            if ( academicYearName.equals( academicYearNames.elementAt( i ) ) )
            {
                academicYearID = academicYearIDs.elementAt( i ).intValue();
                break;
            }
        }
        
        return academicYearID;
    }
    
    /**
     * Errors are reported in a dialog rather than thrown, so the panel can still be shown with
     * only the blank academic year to choose from.
     */
    public void init()
    {
        try
        {
            getAcademicYears();
        }
        catch ( Exception ex )
        {
            JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
    }
    
    /**
     * Forgets the module and empties the model; column setup is repeated because the model's full
     * change notification makes the table rebuild its columns.
     */
    public void clear()
    {
        moduleID = 0;
        moduleTermModel.clear();
        setColumnSizes();
        setColumnCells();
    }
    
    public void find( long moduleID )
    {
        this.moduleID = moduleID;
        find();
    }
    
    /**
     * Reloads the rows for the current moduleID. A load error is shown but not rethrown, and the
     * columns are set up again either way. When rows exist, the first row is selected, because the
     * full table change clears the selection.
     */
    private void find()
    {
        try
        {
            moduleTermModel.executeQuery();
        }
        catch ( Exception e )
        {
            JOptionPane.showMessageDialog( parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
        setColumnSizes();
        setColumnCells();
        
        if ( moduleTermModel.getRowCount() < 1 )
        {
            moduleTermModel.clear();
            setColumnSizes();
            setColumnCells();
        }
        else
        {
            moduleTermTable.addRowSelectionInterval( 0, 0 );
            moduleTermTable.requestFocus();
        }
    }
    
    /**
     * Appends a blank row just below the selected row, or at index 0 when nothing is selected,
     * then opens its academic year cell for editing. For example, with row 2 selected the new row
     * goes in at index 3.
     */
    public void add()
    throws Exception
    {
        // Ending an open edit first writes its value into the model before the rows shift;
        // otherwise the edited value could land in the wrong row.
        if ( moduleTermTable.isEditing() )
        {
            if ( moduleTermTable.getCellEditor() instanceof DefaultCellEditor )
            {
                ((DefaultCellEditor)moduleTermTable.getCellEditor()).stopCellEditing();
            }
            if ( moduleTermTable.getCellEditor() instanceof DropdownCellEditor )
            {
                ((DropdownCellEditor)moduleTermTable.getCellEditor()).stopCellEditing();
            }
        }
        
        int rowId = 0;
        if ( moduleTermTable.getSelectedRowCount() > 0 )
        {
            rowId = moduleTermTable.getSelectedRow();
            rowId++;
        }
        
        moduleTermModel.addRow( rowId );
        
        setColumnSizes();
        setColumnCells();
        
        moduleTermTable.addRowSelectionInterval( rowId, rowId );
        scrollRowToVisible( rowId );
        
        // The edit starts on the academic year column, so Tab then steps through the term number
        // and predicted students cells.
        editCell( rowId, 0 );
    }
    
    /**
     * Asks for confirmation, deletes every selected row from the database and the model, then
     * commits. An error from any single row deletion is thrown before the commit is reached.
     */
    public void delete()
    throws Exception
    {
        if ( moduleTermTable.isEditing() )
        {
            if ( moduleTermTable.getCellEditor() instanceof DefaultCellEditor )
            {
                ((DefaultCellEditor)moduleTermTable.getCellEditor()).stopCellEditing();
            }
            if ( moduleTermTable.getCellEditor() instanceof DropdownCellEditor )
            {
                ((DropdownCellEditor)moduleTermTable.getCellEditor()).stopCellEditing();
            }
        }
        
        int option = JOptionPane.showConfirmDialog( parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
        if ( option != JOptionPane.YES_OPTION )
        {
            return;
        }
        
        int rowId = 0;
        if ( moduleTermTable.getSelectedRowCount() > 0 )
        {
            rowId = moduleTermTable.getSelectedRow();
            int[] selectRows = moduleTermTable.getSelectedRows();
            // Rows are removed from the highest index to the lowest so the indexes still waiting
            // in selectRows stay valid; for example, selected rows [1, 3] delete row 3 first and
            // then row 1.
            for ( int i = moduleTermTable.getSelectedRowCount() - 1; i >= 0; i-- )
            {
                rowId = selectRows[ i ];
                try
                {
                    moduleTermModel.deleteRow( rowId );
                }
                catch ( Exception e )
                {
                    throw e;
                }
                // After each removal the selection moves to the row above the deleted one, or
                // stays at row 0, so a row is still selected while any rows remain.
                if ( moduleTermModel.getRowCount() > 0 )
                {
                    moduleTermTable.clearSelection();
                    if ( rowId == 0 )
                    {
                        moduleTermTable.addRowSelectionInterval( 0, 0 );
                    }
                    else
                    {
                        moduleTermTable.addRowSelectionInterval( rowId-1, rowId-1 );
                    }
                }
            }
            
            try
            {
                Params.db.commit();
            }
            catch ( Exception ce )
            {
                // A failed commit is rolled back, and an error from the rollback itself is ignored
                // so the commit failure is still reported.
                try
                {
                    Params.db.rollback();
                }
                catch ( SQLException ex )
                {}
                JOptionPane.showMessageDialog( parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
            }
        }
        else
        {
            // Reaching this point means nothing was selected; the button's action listener shows
            // this message in a dialog.
            throw new Exception( "No Row Selected" );
        }
    }
    
    public void save( long moduleID )
    throws Exception
    {
        this.moduleID = moduleID;
        save();
    }
    
    /**
     * Ends any open edit so its value reaches the model, then writes the modified rows; exceptions
     * from the model propagate to the caller unchanged.
     */
    private void save()
    throws Exception
    {
        if ( moduleTermTable.isEditing() )
        {
            if ( moduleTermTable.getCellEditor() instanceof DefaultCellEditor )
            {
                ((DefaultCellEditor)moduleTermTable.getCellEditor()).stopCellEditing();
            }
            if ( moduleTermTable.getCellEditor() instanceof DropdownCellEditor )
            {
                ((DropdownCellEditor)moduleTermTable.getCellEditor()).stopCellEditing();
            }
        }
        
        try
        {
            moduleTermModel.save();
        }
        catch ( Exception e )
        {
            throw e;
        }
        
        setColumnSizes();
        setColumnCells();
    }
    
    public boolean modified()
    {
        return moduleTermModel.modified();
    }
    
    /**
     * Each row is a three-element vector of cell text, and keys holds a matching one-element
     * vector with the row's database ID, or null for a row that has never been saved. modifiedRows
     * lists row indexes, which addRow and deleteRow shift to keep them pointing at the same rows.
     */
    class ModuleTermModel extends AbstractTableModel
    {
        String[] columnNames = { "Academic Year", "Term", "Predicted Students" };
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        Vector<Integer> modifiedRows = new Vector<Integer>();
        
        public ModuleTermModel()
        {}
        
        /**
         * Replaces all three structures with a fresh load for moduleID. The left join keeps terms
         * whose academic year no longer exists; their year cell holds null.
         */
        public void executeQuery()
        throws Exception
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            
            // These fields convert the database integers into the same text form that setValueAt
            // stores, so loaded cells and edited cells look alike.
            LightNumberField termNumber = new LightNumberField();
            LightNumberField predictedNumStudents = new LightNumberField();
            
            String query = " select tblModuleTerm.ID,"
                         + "        tblAcademicYear.Description,"
                         + "        tblModuleTerm.TermNumber,"
                         + "        tblModuleTerm.PredictedNumStudents"
                         + " from"
                         + "   tblModuleTerm left join tblAcademicYear on"
                         + "     tblAcademicYear.ID = tblModuleTerm.AcademicYearID"
                         + " where"
                         + "  tblModuleTerm.ModuleID = " + moduleID
                         ;
            
            // Only one branch can match because sortColumn holds a single value, and sortDirection
            // is only ever "asc" or "desc".
            if ( sortColumn == 0 )
            {
                query += " order by tblAcademicYear.Description " + sortDirection;
            }
            if ( sortColumn == 1 )
            {
                query += " order by tblModuleTerm.TermNumber " + sortDirection;
            }
            if ( sortColumn == 2 )
            {
                query += " order by tblModuleTerm.PredictedNumStudents " + sortDirection;
            }
            
            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery( query );
                while ( resultSet.next() )
                {
                    int ID = resultSet.getInt( 1 );
                    
                    String academicYear = resultSet.getString( 2 );
                    
                    termNumber.setNumber( resultSet.getInt( 3 ) );
                    predictedNumStudents.setNumber( resultSet.getInt( 4 ) );
                    
                    if ( academicYear != null )
                    {
                        academicYear = academicYear.trim();
                    }
                    
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement( academicYear );
                    newRow.addElement( termNumber.getText() );
                    newRow.addElement( predictedNumStudents.getText() );
                    rows.addElement( newRow );
                    
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement( new Integer( ID ) );
                    keys.addElement( newKey );
                }
                resultSet.close();
            }
            catch ( SQLException ex )
            {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
            
            try
            {
                // A null event counts as a full data and structure change for JTable, which clears
                // the selection and rebuilds the columns; this is why callers set up the columns
                // again.
                fireTableChanged( null );
            }
            catch ( Exception tce )
            {}
        }
        
        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            
            try
            {
                fireTableChanged( null );
            }
            catch ( Exception tce )
            {}
        }
        
        /**
         * Inserts a blank row with a null key at rowId and marks it modified. Existing marks at or
         * below the insertion point move down one; for example, marks {1, 3} with an insert at 2
         * become {1, 4} and then 2 is added.
         */
        public void addRow( int rowId )
        {
            for ( int i = 0; i < modifiedRows.size(); i++ )
            {
                int row = modifiedRows.elementAt( i ).intValue();
                if ( row >= rowId )
                {
                    modifiedRows.setElementAt( new Integer( row + 1 ), i );
                }
            }
            
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement( null );
            newRow.addElement( null );
            newRow.addElement( null );
            rows.insertElementAt( newRow, rowId );
            
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement( null );
            keys.insertElementAt( newKey, rowId );
            
            // The new index can only already be present if shifting produced it, so this check
            // keeps each index in the list at most once.
            if ( modifiedRows.indexOf( new Integer(rowId) ) < 0 )
            {
                modifiedRows.addElement( new Integer( rowId ) );
            }
            
            try
            {
                fireTableChanged( null );
            }
            catch ( Exception tce )
            {}
        }
        
        /**
         * Issues a database DELETE only for a row whose key exists in tblModuleTerm; a row that
         * was never saved is just dropped from the vectors. The caller commits the transaction.
         */
        public void deleteRow( int rowId )
        throws Exception
        {
            try
            {
                if ( checkDBRow( rowId ) )
                {
                    int ID = ((Integer)getKeyValueAt( rowId, 0 )).intValue();
                    
                    String delete = " delete from tblModuleTerm"
                                  + " where"
                                  + "  ModuleID = " + moduleID
                                  + " and"
                                  + "    ID = " + ID
                                  ;
                    
                    Params.db_statement.executeUpdate( delete );
                }
            }
            catch ( SQLException ex )
            {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
            catch ( Exception e )
            {
                throw e;
            }
            
            // The deleted row's mark is dropped, and marks below it move up one; for example,
            // marks {2, 5} after deleting row 3 become {2, 4}.
            if ( modifiedRows.indexOf( new Integer(rowId) ) >= 0 )
            {
                modifiedRows.remove( new Integer( rowId ) );
            }
            
            for ( int i = 0; i < modifiedRows.size(); i++ )
            {
                int row = modifiedRows.elementAt( i ).intValue();
                if ( row > rowId )
                {
                    modifiedRows.setElementAt( new Integer( row - 1 ), i );
                }
            }
            
            rows.removeElementAt( rowId );
            keys.removeElementAt( rowId );
            
            // Only this row is reported removed, so unlike the full change events the table keeps
            // its columns, renderers and editors.
            fireTableRowsDeleted( rowId, rowId );
        }
        
        /**
         * Checks each modified row in the order it was marked, then updates it if it already
         * exists in the database or inserts it under a newly allocated ID. The first blank cell
         * stops the loop with a message, after rows earlier in the list may already have been
         * written. The modified list is cleared only when every row succeeds.
         */
        public void save()
        throws Exception
        {
            LightNumberField termNumber = new LightNumberField();
            LightNumberField predictedNumStudents = new LightNumberField();
            
            String saveStatement = "";
            
            for ( int row = 0; row < modifiedRows.size(); row++ )
            {
                int rowId = modifiedRows.elementAt( row ).intValue();
                
                // Every cell of a marked row must be non-null and non-empty; a newly added row
                // holds null in all three cells until each one is edited.
                if ( ((String)getValueAt( rowId, 0 )) == null || ((String)getValueAt( rowId, 0 )).equals( "" ) )
                {
                    throw new Exception( "Select an academic year" );
                }
                
                if ( ((String)getValueAt( rowId, 1 )) == null || ((String)getValueAt( rowId, 1 )).equals( "" ) )
                {
                    throw new Exception( "Enter a term number" );
                }
                
                if ( ((String)getValueAt( rowId, 2 )) == null || ((String)getValueAt( rowId, 2 )).equals( "" ) )
                {
                    throw new Exception( "Enter a predicted number of students" );
                }
                
                String academicYear = (String)getValueAt( rowId, 0 );
                try { termNumber.setNumber( (String)getValueAt( rowId, 1 ) ); } catch ( Exception ex ) {};
                try { predictedNumStudents.setNumber( (String)getValueAt( rowId, 2 ) ); } catch ( Exception ex ) {};
                
                int academicYearID = 0;
                if ( academicYear != null )
                {
                    // The description text is mapped back to its ID through the lookup loaded by
                    // getAcademicYears; a name missing from the lookup gives ID 0.
                    academicYearID = ModuleTerm.this.getAcademicYearID( academicYear );
                }
                
                int ID = 0;
                
                try
                {
                    if ( checkDBRow( rowId ) )
                    {
                        ID = ((Integer)getKeyValueAt( rowId, 0 )).intValue();
                        
                        saveStatement = " update tblModuleTerm"
                                      + " set"
                                      + "    AcademicYearID = " + academicYearID + ","
                                      + "        TermNumber = " + termNumber.getNumber() + ","
                                      + "\t PredictedNumStudents = " + predictedNumStudents.getNumber()
                                      + " where"
                                      + "  ModuleID = " + moduleID
                                      + " and"
                                      + "    ID = " + ID
                                      ;
                        
                        try
                        {
                            Params.db_statement.executeUpdate( saveStatement );
                        }
                        catch ( SQLException ex )
                        {
                            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
                        }
                    }
                    else
                    {
                        // The new ID is stored in the row's key before the insert runs, so
                        // checkDBRow finds the row in the database on later saves and deletes.
                        try
                        {
                            ID = getID();
                            setKeyValueAt( new Integer( ID ), rowId, 0 );
                        }
                        catch ( Exception e )
                        {
                            throw e;
                        }
                        
                        saveStatement = " insert into tblModuleTerm"
                                      + "   (ModuleID,"
                                      + "    ID,"
                                      + "    AcademicYearID,"
                                      + "    TermNumber,"
                                      + "    PredictedNumStudents)"
                                      + " values ("
                                      + moduleID   + ","
                                      + ID         + ","
                                      + academicYearID   + ","
                                      + termNumber.getNumber() + ","
                                      + predictedNumStudents.getNumber() + ")"
                                      ;
                        
                        try
                        {
                            Params.db_statement.executeUpdate( saveStatement );
                        }
                        catch ( SQLException ex )
                        {
                            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
                        }
                    }
                }
                catch ( Exception e )
                {
                    throw e;
                }
            }
            // A fresh list means modified() reports false until the next edit, insert or reload.
            modifiedRows = new Vector<Integer>();
        }
        
        /**
         * Returns true only when the row has a key and a tblModuleTerm row with that ModuleID and
         * ID exists. A row whose key is still null returns false without running a query.
         */
        private boolean checkDBRow( int rowId )
        throws Exception
        {
            boolean DBrecord = false;
            
            if ( getKeyValueAt( rowId, 0 ) != null )
            {
                int ID = ((Integer)getKeyValueAt( rowId, 0 )).intValue();
                
                try
                {
                    String query = " select 0"
                                 + " from"
                                 + "   tblModuleTerm"
                                 + " where"
                                 + "  ModuleID = " + moduleID
                                 + " and"
                                 + "    ID = " + ID
                                 ;
                    
                    ResultSet resultSet = Params.db_statement.executeQuery( query );
                    if ( resultSet.next() )
                    {
                        DBrecord = true;
                    }
                    resultSet.close();
                }
                catch ( SQLException ex )
                {
                    throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
                }
            }
            
            return DBrecord;
        }
        
        /**
         * Allocates the next ID within the current module as the highest existing ID plus one; for
         * example, a highest ID of 4 gives 5. With no rows, MAX returns SQL NULL, getInt reads it
         * as 0, and the result is 1.
         */
        public int getID()
        throws Exception
        {
            int ID = 0;
            
            String query = " select"
                         + " MAX(ID)"
                         + " from"
                         + "   tblModuleTerm"
                         + " where"
                         + "  ModuleID = " + moduleID
                         ;
            
            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery( query );
                if ( resultSet.next() )
                {
                    ID = resultSet.getInt( 1 );
                }
                resultSet.close();
            }
            catch ( SQLException ex )
            {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
            
            ID++;
            return ID;
        }
        
        public int getColumnCount()
        {
            return columnNames.length;
        }
        
        public int getRowCount()
        {
            return rows.size();
        }
        
        public String getColumnName( int column )
        {
            if ( columnNames[column] != null )
            {
                return columnNames[column];
            }
            return "";
        }
        
        /**
         * All three columns hold text, and the numeric cells keep the formatted text produced by
         * LightNumberField.
         */
        public Class getColumnClass( int column )
        {
            if ( column == 0 )
                return String.class;
            
            if ( column == 1 )
                return String.class;
            
            if ( column == 2 )
                return String.class;
            
            return Object.class;
        }
        
        /**
         * Every cell accepts edits, and each edit goes through setValueAt, which marks the row as
         * modified.
         */
        public boolean isCellEditable( int row, int column )
        {
            return true;
        }
        
        /**
         * Reads the database ID kept alongside a row; column 0 is the only key column.
         */
        public Object getKeyValueAt( int aRow, int aColumn )
        {
            Vector<Object> key = keys.elementAt( aRow );
            return key.elementAt( aColumn );
        }
        
        public Object getValueAt( int aRow, int aColumn )
        {
            Vector<Object> row = rows.elementAt( aRow );
            return row.elementAt( aColumn );
        }
        
        public void setKeyValueAt( Object value, int row, int column )
        {
            Vector<Object> keyRow = keys.elementAt( row );
            keyRow.setElementAt( value, column );
        }
        
        /**
         * Marks the row as modified before checking the value, so a rejected number still leaves
         * the row marked. Values for columns 1 and 2 are rewritten into LightNumberField's text
         * form before being stored.
         */
        public void setValueAt( Object value, int row, int column )
        {
            if ( modifiedRows.indexOf( new Integer(row) ) < 0 )
            {
                modifiedRows.addElement( new Integer( row ) );
            }
            
            if ( column == 1 || column == 2 )
            {
                LightNumberField num = new LightNumberField();
                try
                {
                    num.setNumber( (String)value );
                    value = num.getText();
                }
                catch ( Exception ex )
                {
                    // On a value that does not parse, the message is shown and the same cell is
                    // reopened for editing; the stored value stays as it was and no update event
                    // is fired.
                    JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                    editCell( row, column );
                    return;
                }
            }
            
            Vector<Object> dataRow = rows.elementAt( row );
            dataRow.setElementAt( value, column );
            
            fireTableCellUpdated( row, column );
        }
        
        /**
         * True whenever at least one row index is marked. The header click checks this before
         * sorting, because a reload would discard unsaved rows.
         */
        public boolean modified()
        {
            if ( modifiedRows.isEmpty() )
            {
                return false;
            }
            return true;
        }
    }
}
