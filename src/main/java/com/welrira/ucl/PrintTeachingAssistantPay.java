/*
 * Shows a non-modal dialog for choosing an academic year and a teaching assistant, then previews a
 * teaching assistant pay report. The constructor loads years from tblAcademicYear and assistants
 * from tblTeachingAssistant into combo boxes, each backed by a pair of parallel ID and name
 * vectors with a blank entry (ID 0) at index 0. It then builds and shows the dialog. On Print,
 * previewReport requires a year, reads that year's start and end dates from the database, maps
 * both selections to IDs, and passes everything to the shared report object in preview mode.
 */
package com.welrira.ucl;

import com.welrira.textfields.LightDateField;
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
// Class PrintTeachingAssistantPay
//
// Constructor PrintTeachingAssistantPay
//              Create an instance of the print teaching assistant pay class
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
//       getAcademicYears
//              Retrieve all academic years from the database and store
//              descriptions in academicYear jComboBox
//
//       getAcademicYearID
//              The id of the selected academic year (indicated by
//              academicYearName) is found from the academicYearNames
//              vector and returned
//
//       getTeachingAssistants
//              Retrieve all teaching assistants from the database and store
//              names in teachingAssistant jComboBox
//
//       getTeachingAssistantID
//              The id of the selected teaching assistant (indicated by
//              teachingAssistantName) is found from the teachingAssistantNames
//              vector and returned
//
//       previewReport
//              Preview a report showing the selected teaching assistant and
//              the associated academic year
////////////////////////////////////////////////////////////////////////////////////////



public class PrintTeachingAssistantPay
{   private JComboBox academicYear=new JComboBox();
    /**
     * No check forces a choice here; leaving it blank sends ID 0 to the report.
     */
    private JComboBox teachingAssistant=new JComboBox();
    private EscapeDialog dialog;
    private JButton  print=new JButton("Print");
    /**
     * Entry i of academicYearIDs and academicYearNames corresponds to academicYear combo item i.
     */
    private Vector <Integer>   academicYearIDs=new Vector<Integer>();
    private Vector <String>   academicYearNames=new Vector<String>();
    /**
     * Entry i of teachingAssistantIDs and teachingAssistantNames corresponds to teachingAssistant
     * combo item i, with the blank at index 0.
     */
    private Vector <Integer>  teachingAssistantIDs=new Vector<Integer>();
    private Vector <String>  teachingAssistantNames=new Vector<String>();

/////////////////////////////////////////////////////////////////////
/////////// Constructor PrintTeachingAssistantPay



public PrintTeachingAssistantPay() {

// If the year query throws, the assistant list is never loaded and the dialog opens with an empty
// assistant combo.
try   {getAcademicYears();
       getTeachingAssistants(); 	}
catch (Exception ex)
{  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

// Runs after loading so pack sees the final combo contents and widths.
createDialog(); }


/////////////////////////////////////////////////////////////////////
/////////// Private method createDialog


private void createDialog()
{  dialog=new EscapeDialog(Params.frame, "Teaching Assistant Pay", false);

academicYear.setEditable(false);
academicYear.setBackground(Color.white);
// Both combos keep their font but use the plain style.
academicYear.setFont(academicYear.getFont().deriveFont(Font.PLAIN));
teachingAssistant.setEditable(false);
teachingAssistant.setBackground(Color.white);
teachingAssistant.setFont(teachingAssistant.getFont().deriveFont(Font.PLAIN));

print.setMnemonic('P');

// Errors from previewReport, such as a missing year or a database failure, are shown over this
// dialog.
print.addActionListener(new ActionListener ()
    {public void actionPerformed(ActionEvent ae)
	   {try { previewReport(); }
     	    catch (Exception ex)
     	    {  JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
       } });


// The Print button sits on the year row; the assistant row holds only its combo.
JPanel academicYearPanel=new JPanel();
academicYearPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
academicYearPanel.add(academicYear);
academicYearPanel.add(new JLabel("    "));
academicYearPanel.add(print);

JPanel teachingAssistantPanel=new JPanel();
teachingAssistantPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
teachingAssistantPanel.add(teachingAssistant);

JPanel labelsPanel=new JPanel();
// Two grid rows in the label column line up with the two rows in the field column.
labelsPanel.setLayout(new GridLayout(2,0,0,7));
labelsPanel.add(new JLabel("Academic year: "));
labelsPanel.add(new JLabel("Teaching assistant: "));

JPanel fieldsPanel=new JPanel();
fieldsPanel.setLayout(new GridLayout(2,0,0,3));
fieldsPanel.add(academicYearPanel);
fieldsPanel.add(teachingAssistantPanel);

JPanel detailPanel=new JPanel();
detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
detailPanel.add(labelsPanel);
detailPanel.add(fieldsPanel);
detailPanel.setBorder(new EmptyBorder(10,10,10,10));

dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);

// The clamped size only feeds the centring calculation; the dialog keeps its packed size.
dialog.pack();
Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
Dimension dialogSize=dialog.getSize();
if (dialogSize.height>screenSize.height) dialogSize.height=screenSize.height/2;
if (dialogSize.width>screenSize.width) dialogSize.width=screenSize.width;
dialog.setLocation((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2);

// The dialog is non-modal, so the constructor returns once it is visible.
dialog.setVisible(true); }


/////////////////////////////////////////////////////////////////////
/////////// Private method getAcademicYears

private void getAcademicYears() throws Exception
{ ResultSet resultSet;
  int width, ID;
  String description;

  //////////////// Read descriptions from the database: ///////////////
  academicYear.removeAllItems();
  academicYearIDs.removeAllElements();
  academicYearNames.removeAllElements();
  // The blank placeholder is added first so that index 0 means "nothing chosen" in all three
  // lists.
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
          // Trimming keeps combo text and stored names identical, so the lookup by selected item
          // finds the row.
          if (description!=null) description=description.trim();
          academicYear.addItem(description);
          academicYearIDs.addElement(new Integer(ID));
          academicYearNames.addElement(description); }

       resultSet.close(); }

  catch (SQLException ex)
  {  throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode()); }


  // The width is raised to at least 100 and the height fixed at 20; for example, 70x24 becomes
  // 100x20.
  width=(int)academicYear.getPreferredSize().getWidth();
  if (width<100) width=100;

  academicYear.setPreferredSize(new Dimension(width,20)); }


/////////////////////////////////////////////////////////////////////
/////////// Private method getAcademicYearID


private int getAcademicYearID(String academicYearName)
{ int academicYearID=0;

  // Returns the first ID whose name equals the argument, or 0 when none match; a null argument
  // matches a null name.
  for (int i=0; i<academicYearNames.size(); i++)
  {  if (java.util.Objects.equals(academicYearName, academicYearNames.elementAt(i)) )
     {   academicYearID=academicYearIDs.elementAt(i).intValue();
         break ;}  }

  return academicYearID; }


/////////////////////////////////////////////////////////////////////
/////////// Private method getTeachingAssistants

private void getTeachingAssistants() throws Exception
{ ResultSet resultSet;
  int width, ID;
  String description;

  //////////////// Read names from the database: ///////////////
  teachingAssistant.removeAllItems();
  teachingAssistantIDs.removeAllElements();
  teachingAssistantNames.removeAllElements();
  // The same placeholder pattern is used for assistants, so a blank selection maps to ID 0.
  teachingAssistant.addItem("");
  teachingAssistantIDs.addElement(new Integer(0));
  teachingAssistantNames.addElement("");

  // Rows are read in Name order, so combo order and vector order match.
  String query=" select ID,"+
               "\t Name"+
               " from"+
               "\t tblTeachingAssistant"+
               " order by Name";

  try {resultSet=Params.db_statement.executeQuery(query);

       while (resultSet.next())
       {  ID=resultSet.getInt(1);
          description=resultSet.getString(2);
          // A null name stays null, and the lookup can still match it by Objects.equals.
          if (description!=null) description=description.trim();
          teachingAssistant.addItem(description);
          teachingAssistantIDs.addElement(new Integer(ID));
          teachingAssistantNames.addElement(description); }

       resultSet.close(); }

  catch (SQLException ex)
  {  throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode()); }


  // The same sizing rule applies: at least 100 wide, fixed at 20 high.
  width=(int)teachingAssistant.getPreferredSize().getWidth();
  if (width<100) width=100;

  teachingAssistant.setPreferredSize(new Dimension(width,20)); }


/////////////////////////////////////////////////////////////////////
/////////// Private method getTeachingAssistantID


private int getTeachingAssistantID(String teachingAssistantName)
{ int teachingAssistantID=0;

  // The first equal name wins, so two assistants with the same trimmed name both resolve to the
  // one that sorts first.
  for (int i=0; i<teachingAssistantNames.size(); i++)
  {  if (java.util.Objects.equals(teachingAssistantName, teachingAssistantNames.elementAt(i)) )
     {   teachingAssistantID=teachingAssistantIDs.elementAt(i).intValue();
         break ;}  }

  return teachingAssistantID; }


/////////////////////////////////////////////////////////////////////
/////////// Private method previewReport

private void previewReport() throws Exception
{
// Only the year is required; the assistant may be left blank.
if (academicYear.getSelectedIndex()==0)
{ academicYear.requestFocus(); throw new Exception("Select an academic year"); }

// These fields are used only to hold the year's dates in the configured date format before they
// are handed to the report.
LightDateField fromDate=new LightDateField();
LightDateField toDate=new LightDateField();
fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

// The WHERE value is the integer ID from the lookup, not the raw combo text.
String query=" select StartDate,"+
             "        EndDate"+
             " from   tblAcademicYear"+
             " where  ID = "+getAcademicYearID((String) academicYear.getSelectedItem());

try {ResultSet resultSet=Params.db_statement.executeQuery(query);

     // Each row read overwrites both dates, so if several rows come back the last one supplies
     // them.
     while (resultSet.next())
     {  fromDate.setDate(resultSet.getDate(1));
     	toDate.setDate(resultSet.getDate(2)); }

     resultSet.close(); }

catch (SQLException ex)
  {  throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+"Database error code:"+ex.getErrorCode()); }


// The year ID is looked up again here and gives the same value as in the query, because the
// vectors are unchanged. The dates go over as epoch milliseconds from getTime.
Params.crystalReport.runTeachingAssistantPayReport
                (getAcademicYearID((String) academicYear.getSelectedItem()),
                fromDate.getDate().getTime(),
                toDate.getDate().getTime(),
                (String) academicYear.getSelectedItem(),
                getTeachingAssistantID((String) teachingAssistant.getSelectedItem()),
                CrystalReport.PREVIEW_REPORT, ""); }

}
