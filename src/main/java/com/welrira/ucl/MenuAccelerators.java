/*
 * Lists each menu item that Navigation marks as configurable beside the key stroke stored for it
 * in tblMenuAccelerator, lets the user record a new key stroke by pressing the keys, and writes
 * the changes back. The model keeps the display rows, a parallel vector of stored IDs and the
 * indexes of edited rows. executeQuery builds all three, setValueAt adds to the edited list, and
 * save turns each edited row into a delete, an update or an insert.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The menu items that Navigation records as configurable, each with the key stroke stored for it
 * in tblMenuAccelerator by menu path.
 */
class MenuAccelerators extends JPanel {
  private MenuAcceleratorModel menuAcceleratorModel = new MenuAcceleratorModel();
  private JTable menuAcceleratorTable = new JTable(menuAcceleratorModel);
  private JScrollPane menuAcceleratorTableScrollPane = new JScrollPane(menuAcceleratorTable);

  MenuAccelerators() {
    resultsTable();
    Box workBox = Box.createVerticalBox();
    Box detailBox = Box.createHorizontalBox();
    detailBox.add(menuAcceleratorTableScrollPane);
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(detailBox);
    add(workBox);
  }

  private void resultsTable() {
    menuAcceleratorTable.setPreferredScrollableViewportSize(new Dimension(500, 370));
    // A key typed on the table is left to the menu bar; a click or F2 starts recording a key
    // stroke.
    menuAcceleratorTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    // Widths and renderers are set again after each full model change, since
    // fireTableChanged(null) makes the table recreate its columns.
    setColumnSizes();
    setColumnCells();
    menuAcceleratorTable.setShowHorizontalLines(false);
  }

  /**
   * Widths of 330 and 170 fill the 500 pixel wide viewport.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = menuAcceleratorTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(330);
    column = menuAcceleratorTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(170);
  }

  private void setColumnCells() {
    TableCellRenderer headerRenderer = menuAcceleratorTable.getTableHeader().getDefaultRenderer();
    if(headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu shortcuts");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Menu item");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    menuAcceleratorTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Press the keys of the shortcut; Delete clears it");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    menuAcceleratorTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    // Only the key stroke column gets this editor, matching isCellEditable.
    CellEditor editor = new CellEditor(new KeyStrokeField());
    // A single click starts editing.
    editor.setClickCountToStart(1);
    menuAcceleratorTable.getColumnModel().getColumn(1).setCellEditor(editor);
  }

  public void init() {
    find();
  }

  public void clear() {
    menuAcceleratorModel.clear();
    setColumnSizes();
    setColumnCells();
  }

  /**
   * A query error is shown and the table is still reset; the first row is selected only when rows
   * were loaded.
   */
  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      menuAcceleratorModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    if (menuAcceleratorModel.getRowCount() > 0) {
      menuAcceleratorTable.addRowSelectionInterval(0, 0);
      menuAcceleratorTable.requestFocus();
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void save() throws Exception {
    // Stopping an open edit first moves the recorded text into the model through setValueAt, so
    // the row is marked modified and saved.
    if (menuAcceleratorTable.isEditing()) {
      ((DefaultCellEditor)menuAcceleratorTable.getCellEditor()).stopCellEditing();
    }
    menuAcceleratorModel.save();
    // The menu bar is built again from the stored key strokes, so a new key works at once.
    Params.navigation.createMenuBar();
    Params.frame.setJMenuBar(Params.navigation.getMenuBar());
    Params.frame.revalidate();
    setColumnSizes();
    setColumnCells();
  }

  public boolean modified() {
    return menuAcceleratorModel.modified();
  }

  /**
   * Shows the key combination pressed in it, in the text form that KeyStroke.getKeyStroke reads
   * back; Delete or Backspace alone clears it, and Enter, Tab and Escape alone end the edit.
   */
  class KeyStrokeField extends TextField {
    KeyStrokeField() {
      addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          int keyCode = ke.getKeyCode();
          // A modifier key pressed alone is swallowed, so holding Ctrl before the main key records
          // nothing until that key arrives.
          if (keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_ALT ||
              keyCode == KeyEvent.VK_META || keyCode == KeyEvent.VK_ALT_GRAPH) {
            ke.consume();
            return;
          }
          // These keys are left unconsumed so the table and editor still handle them as usual;
          // with a modifier held, they are recorded like any other key.
          if (ke.getModifiersEx() == 0 && (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_TAB || keyCode == KeyEvent.VK_ESCAPE)) {
            return;
          }
          if (ke.getModifiersEx() == 0 && (keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE)) {
            setText("");
          } else {
            // KeyStroke's text for Ctrl+S is "ctrl pressed S"; removing "pressed " gives "ctrl S",
            // the form that KeyStroke.getKeyStroke parses.
            setText(KeyStroke.getKeyStrokeForEvent(ke).toString().replace("pressed ", ""));
          }
          ke.consume();
        }

        // Typed characters are swallowed, so the field shows only the text set on key press.
        public void keyTyped(KeyEvent ke) {
          ke.consume();
        }
      });
    }
  }

  class MenuAcceleratorModel extends AbstractTableModel {
    String[]    columnNames = {"Menu item", "Key stroke"};
    /**
     * rows holds the menu path and key stroke text, keys holds the stored ID or null at the same
     * index, and modifiedRows holds the indexes of edited rows.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    Vector<Integer> modifiedRows = new Vector<Integer>();

    public MenuAcceleratorModel() { }

    /**
     * One row for each configurable menu item, in menu order, with its stored key stroke.
     */
    public void executeQuery() throws Exception {
      // A reload drops every unsaved edit, since modifiedRows is replaced along with the rows.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      // Both tables are keyed by the trimmed menu path; if two stored rows share a path, the one
      // read later wins.
      Hashtable<String, Integer> storedIDs = new Hashtable<String, Integer>();
      Hashtable<String, String> storedKeyStrokes = new Hashtable<String, String>();
      String query =  " select ID, " +
                      "        MenuItem, " +
                      "        KeyStroke " +
                      " from   tblMenuAccelerator";
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          storedIDs.put(resultSet.getString(2).trim(), new Integer(resultSet.getInt(1)));
          storedKeyStrokes.put(resultSet.getString(2).trim(), resultSet.getString(3).trim());
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
      }
      // Rows follow the configurable list, not the database: an item with nothing stored gets a
      // null key stroke and a null ID, and a stored path that is not in the list is not shown.
      for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++) {
        // Each list element is a vector whose first element is the menu path.
        String menuItem = (String)((Vector)Params.navigation.configurableAcceleratorMenuItems.elementAt(i)).elementAt(0);
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(menuItem);
        newRow.addElement(storedKeyStrokes.get(menuItem));
        rows.addElement(newRow);
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(storedIDs.get(menuItem));
        keys.addElement(newKey);
      }
      try {
        fireTableChanged(null);
      } catch (Exception tce) {}
    }

    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        fireTableChanged(null);
      } catch (Exception tce) {}
    }

    /**
     * Writes every row in modifiedRows: a stored key stroke is updated, or deleted when cleared,
     * and a new one is inserted.
     */
    public void save() throws Exception {
      // Rows are written in the order they were first edited.
      for (int row = 0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        String menuItem = (String)getValueAt(rowId, 0);
        String keyStroke = (String)getValueAt(rowId, 1);
        // An empty key stroke counts as cleared, the same as null.
        if (keyStroke != null && keyStroke.equals("")) {
          keyStroke = null;
        }
        Integer ID = (Integer)getKeyValueAt(rowId, 0);
        try {
          PreparedStatement statement = null;
          // With an ID and text, the row is updated. With an ID and no text, it is deleted and its
          // key set to null, so a later save inserts it again. With text and no ID, a new ID is
          // drawn and kept before the insert. With neither, nothing is written.
          if (ID != null && keyStroke == null) {
            statement = Params.db.prepareStatement(" delete from tblMenuAccelerator where ID = ?");
            statement.setInt(1, ID.intValue());
            setKeyValueAt(null, rowId, 0);
          } else if (ID != null) {
            statement = Params.db.prepareStatement(" update tblMenuAccelerator set KeyStroke = ? where ID = ?");
            statement.setString(1, keyStroke);
            statement.setInt(2, ID.intValue());
          } else if (keyStroke != null) {
            // The ID is stored in keys before the insert runs, so saving this row again updates
            // it.
            ID = new Integer((int)IDGenerator.getID("tblMenuAccelerator", "ID"));
            setKeyValueAt(ID, rowId, 0);
            statement = Params.db.prepareStatement(" insert into tblMenuAccelerator (ID, MenuItem, KeyStroke) values (?, ?, ?)");
            statement.setInt(1, ID.intValue());
            statement.setString(2, menuItem);
            statement.setString(3, keyStroke);
          }
          if (statement != null) {
            statement.executeUpdate();
            statement.close();
          }
        } catch (SQLException ex) {
          throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
        }
      }
      // Cleared only after every modified row has been written.
      modifiedRows = new Vector<Integer>();
    }

    public int getColumnCount() {
      return(columnNames.length);
    }

    public int getRowCount() {
      return(rows.size());
    }

    public String getColumnName(int column) {
      return(columnNames[column]);
    }

    public Class getColumnClass(int column) {
      return String.class;
    }

    /**
     * Only the key stroke column can be edited; the menu paths come from Navigation.
     */
    public boolean isCellEditable(int row, int column) {
      return column == 1;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
      // Each row is recorded once, however many times it is edited.
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

    /**
     * Changes only the stored ID; it does not mark the row modified or notify the table, since IDs
     * are not shown.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * True from the first edit until a save finishes or the rows are reloaded or cleared.
     */
    public boolean modified() {
      return !modifiedRows.isEmpty();
    }
  }
}
