/*
 * Shows a non-modal dialog where the user picks an academic year and previews a modules report for
 * it. The constructor first fills the academic year combo box and two parallel vectors from
 * tblAcademicYear, then builds and shows the dialog. A load failure is reported, but the dialog
 * still opens. When Print is pressed, the selected description is mapped back to its ID through
 * the vectors, and the ID and description go to the shared report object in preview mode.
 */
package com.welrira.ucl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

//////////////////////////////////////////////////////////////////////////
// Class PrintModules
//
// Constructor PrintModules
//              Create an instance of the print modules class
//
// Public methods
//
//       None
//
//
// Private methods
//
//       createDialog
//              Create the dialog window
//
//      getAcademicYears
//              Retrieve all academic years from the database and store
//              descriptions in academicYear jComboBox
//
//       getAcademicYearID
//              The id of the selected academic year (indicated by
//              academicYearName) is found from the academicYearNames
//              vector and returned
//
//       previewReport
//              Preview a report showing the selected academic year
////////////////////////////////////////////////////////////////////////////////////////



public class PrintModules
{   private JComboBox academicYear=new JComboBox();
    /**
     * Assigned in createDialog; the Print listener uses it as the parent for error messages.
     */
    private EscapeDialog dialog;
    private JButton  print=new JButton("Print");
    /**
     * Parallel to academicYearNames and to the combo items: entry i of each describes combo item
     * i, with index 0 the blank placeholder whose ID is 0.
     */
    private Vector <Integer>   academicYearIDs=new Vector<Integer>();
    private Vector <String>   academicYearNames=new Vector<String>();

/////////////////////////////////////////////////////////////////////
/////////// Constructor PrintModules



public PrintModules() {

// Runs before createDialog so that pack sizes the dialog around the loaded combo and the width set
// at the end of getAcademicYears.
try   {getAcademicYears(); }
catch (Exception ex)
{  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

// Reached even when loading threw, so the combo then holds only what was added before the failure,
// at least the blank item.
createDialog(); }


/////////////////////////////////////////////////////////////////////
/////////// Private method createDialog


private void createDialog()
{  dialog=new EscapeDialog(Params.frame, "Modules", false);

academicYear.setEditable(false);
academicYear.setBackground(Color.white);
// Keeps the font size and family but forces the plain style on the combo.
academicYear.setFont(academicYear.getFont().deriveFont(Font.PLAIN));

print.setMnemonic('P');

// Any exception from previewReport, including the "Select an academic year" check, becomes an
// error box over this dialog.
print.addActionListener(new ActionListener ()
    {public void actionPerformed(ActionEvent ae)
	   {try { previewReport(); }
     	    catch (Exception ex)
     	    {  JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
       } });


// The combo and Print button share one row, with a spacer label between them.
JPanel academicYearPanel=new JPanel();
academicYearPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
academicYearPanel.add(academicYear);
academicYearPanel.add(new JLabel("    "));
academicYearPanel.add(print);

// Labels go in one column and fields in another, placed side by side in detailPanel; matching
// GridLayout rows keep each label level with its field.
JPanel labelsPanel=new JPanel();
labelsPanel.setLayout(new GridLayout(1,0,0,7));
labelsPanel.add(new JLabel("Academic year: "));

JPanel fieldsPanel=new JPanel();
fieldsPanel.setLayout(new GridLayout(1,0,0,3));
fieldsPanel.add(academicYearPanel);

JPanel detailPanel=new JPanel();
detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
detailPanel.add(labelsPanel);
detailPanel.add(fieldsPanel);
detailPanel.setBorder(new EmptyBorder(10,10,10,10));

dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);

// The clamped size is used only to work out the centred position, since no setSize follows; for
// example, a 400x60 dialog on a 1920x1080 screen is placed at (760,510).
dialog.pack();
Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
Dimension dialogSize=dialog.getSize();
if (dialogSize.height>screenSize.height) dialogSize.height=screenSize.height/2;
if (dialogSize.width>screenSize.width) dialogSize.width=screenSize.width;
dialog.setLocation((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2);

// The dialog is non-modal, so the constructor returns as soon as it is shown.
dialog.setVisible(true); }


/////////////////////////////////////////////////////////////////////
/////////// Private method getAcademicYears

private void getAcademicYears() throws Exception
{ ResultSet resultSet;
  int width, ID;
  String description;

  //////////////// Read descriptions from the database: ///////////////
  academicYear.removeAllItems();
  // All three lists are cleared together so their indexes stay aligned on a reload.
  academicYearIDs.removeAllElements();
  academicYearNames.removeAllElements();
  academicYear.addItem("");
  academicYearIDs.addElement(new Integer(0));
  academicYearNames.addElement("");

  String query=" select ID,"+
               "\t Description"+
               " from"+
               "\t tblAcademicYear"+
               " order by Description";

  try {resultSet=Params.db_statement.executeQuery(query);

       while (resultSet.next())
       {  ID=resultSet.getInt(1);
          description=resultSet.getString(2);
          // The same trimmed text goes into the combo and the names vector, so lookup by the
          // selected item matches exactly; a null description stays null.
          if (description!=null) description=description.trim();
          academicYear.addItem(description);
          academicYearIDs.addElement(new Integer(ID));
          academicYearNames.addElement(description); }

       resultSet.close(); }

  catch (SQLException ex)
  {  throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode()); }


  // The combo is at least 100 wide and fixed at 20 high; a preferred width of 80 becomes 100,
  // while 150 is kept.
  width=(int)academicYear.getPreferredSize().getWidth();
  if (width<100) width=100;

  academicYear.setPreferredSize(new Dimension(width,20)); }


/////////////////////////////////////////////////////////////////////
/////////// Private method getAcademicYearID


private int getAcademicYearID(String academicYearName)
{ int academicYearID=0;

  // The first match wins, so a duplicated description resolves to the earlier row in Description
  // order. No match returns 0. A null name matches a null description.
  for (int i=0; i<academicYearNames.size(); i++)
  {  if (java.util.Objects.equals(academicYearName, academicYearNames.elementAt(i)) )
     {   academicYearID=academicYearIDs.elementAt(i).intValue();
         break ;}  }

  return academicYearID; }


/////////////////////////////////////////////////////////////////////
/////////// Private method previewReport

private void previewReport() throws Exception
{ int academicYearID;

// Index 0 is the blank placeholder, so nothing is run until a real year is chosen; focus moves to
// the combo before the message appears.
if (academicYear.getSelectedIndex()==0)
{ academicYear.requestFocus(); throw new Exception("Select an academic year"); }

// The ID is found from the selected text, not from the selected index.
academicYearID=getAcademicYearID((String) academicYear.getSelectedItem());

// The description is passed along with the ID, together with an empty final argument.
Params.crystalReport.runModulesReport(academicYearID, (String) academicYear.getSelectedItem(), CrystalReport.PREVIEW_REPORT, ""); }


}
