/*
 * Search form for modules, with text fields for code, name and taught-with and two drop-downs of
 * lecturers and administrators read from the database. init() fills the drop-downs and clears the
 * form. getWhereClause turns whatever the user filled in into an SQL where clause over tblModule,
 * joining the conditions with and. Each drop-down has parallel vectors of IDs and names that line
 * up with the combo's items, starting with a blank entry whose ID is 0, which means no filter.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class ModuleSearch extends JPanel
{
    /**
     * Position 0 is a blank choice, which is why the YES and NO constants, indexes into this
     * array, are 1 and 2.
     */
    public static final String[]  booleanValues       = {"", "Yes", "No"};
    public static final int	      booleanValue_YES    = 1;
    public static final int	      booleanValue_NO     = 2;
    public static final String    booleanValue_YES_VAL= "Yes";
    public static final String    booleanValue_NO_VAL = "No";
    /**
     * The matching constants are indexes into matchingValues.
     */
    public static final String[]  matchingValues      = {"Starts with", "Contains", "Ends with"};
    public static final int 	  matchingValue_STARTS_WITH = 0;
    public static final int 	  matchingValue_CONTAINS    = 1;
    public static final int 	  matchingValue_ENDS_WITH   = 2;


    private Object parent;

    private JFrame parentFrame;

    private TextField	  code 			     = new TextField (8);
    private TextField	  name 			     = new TextField (30);
    private JComboBox     lecturer                   = new JComboBox ();
    private JComboBox     administrator              = new JComboBox ();
    private TextField	  taughtWith 			     = new TextField (30);


    /**
     * Parallel to the lecturer combo: element i is the ID of the combo item at index i.
     * getLecturers refills all three together so the positions stay aligned.
     */
    private Vector<Integer>lecturerIDs               = new Vector<Integer> ();
    private Vector<String> lecturerNames             = new Vector<String> ();

    /**
     * Same alignment rule as the lecturer vectors, for the administrator combo.
     */
    private Vector<Integer>administratorIDs          = new Vector<Integer> ();
    private Vector<String> administratorNames        = new Vector<String> ();


    /**
     * The drop-downs have no items until init() loads them; parentFrame owns the error box init
     * shows.
     */
    ModuleSearch (Object parent, JFrame parentFrame)
    {
        this.parent      = parent;
        this.parentFrame = parentFrame;

        setupPanel ();
    }


    /**
     * Lays the form out as six rows in a vertical box, alternating label rows and field rows.
     * Labels are spaced over their fields by leading spaces in the second label of each label row.
     */
    private void setupPanel ()
    {
        code.setFont (code.getFont().deriveFont (Font.PLAIN, 20));
        code.setForeground (Params.titleColour);
        name.setFont (name.getFont().deriveFont (Font.PLAIN, 20));
        name.setForeground (Params.titleColour);
        taughtWith.setFont (taughtWith.getFont().deriveFont (Font.PLAIN, 18));
        taughtWith.setForeground (Params.titleColour);

        lecturer.setEditable (false);
        lecturer.setForeground (Params.titleColour);
        lecturer.setFont (lecturer.getFont().deriveFont (Font.PLAIN));
        lecturer.setFont (lecturer.getFont().deriveFont (Font.PLAIN, 20));
        lecturer.setPreferredSize (new Dimension (250, 30));

        administrator.setEditable (false);
        administrator.setForeground (Params.titleColour);
        administrator.setFont (administrator.getFont().deriveFont (Font.PLAIN));
        administrator.setFont (administrator.getFont().deriveFont (Font.PLAIN, 20));
        administrator.setPreferredSize (new Dimension (250, 30));

        JPanel lecturerPanel = new JPanel ();
        lecturerPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
        lecturerPanel.add (lecturer);

        JPanel administratorPanel = new JPanel ();
        administratorPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
        administratorPanel.add (administrator);

        JPanel taughtWithPanel = new JPanel ();
        taughtWithPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
        taughtWithPanel.add (taughtWith);

        JPanel row0Panel = new JPanel ();
        row0Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
        row0Panel.add (new JLabel ("Code:"));
        row0Panel.add (new JLabel ("                                   Name:"));
        row0Panel.setBorder (new EmptyBorder (0, 5, 0, 5));

        JPanel row1Panel = new JPanel ();
        row1Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0));
        row1Panel.add (code);
        row1Panel.add (name);

        JPanel row2Panel = new JPanel ();
        row2Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0));
        row2Panel.add (new JLabel ("Tutor/Lecturer:"));
        row2Panel.add (new JLabel ("                                                          Administrator:"));
        row2Panel.setBorder (new EmptyBorder (5, 5, 0, 5));

        JPanel row3Panel = new JPanel ();
        row3Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0));
        row3Panel.add (lecturerPanel);
        row3Panel.add (administratorPanel);
        row3Panel.setBorder (new EmptyBorder (0, 5, 0, 5));

        JPanel row4Panel = new JPanel ();
        row4Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0));
        row4Panel.add (new JLabel ("Taught with:"));
        row4Panel.setBorder (new EmptyBorder (5, 5, 0, 5));

	    JPanel row5Panel = new JPanel ();
        row5Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0));
        row5Panel.add (taughtWithPanel);
        row5Panel.setBorder (new EmptyBorder (0, 5, 0, 5));


        Box titleBox1 = Box.createVerticalBox ();
        titleBox1.add (row0Panel);
        titleBox1.add (Box.createVerticalStrut (2));
        titleBox1.add (row1Panel);
        titleBox1.add (Box.createVerticalStrut (2));
        titleBox1.add (row2Panel);
        titleBox1.add (Box.createVerticalStrut (2));
        titleBox1.add (row3Panel);
	    titleBox1.add (Box.createVerticalStrut (2));
	    titleBox1.add (row4Panel);
	    titleBox1.add (Box.createVerticalStrut (2));
	    titleBox1.add (row5Panel);

        // Wrapping the box in a left-aligned FlowLayout at NORTH keeps the form at its preferred
        // size in the top left when the panel grows.
        JPanel titlePanel = new JPanel ();
        titlePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
        titlePanel.add (titleBox1);

        setLayout (new BorderLayout (0,10));
        add (titlePanel, BorderLayout.NORTH);

	    setBorder (new EmptyBorder (5,5,5,5));

    }

    /**
     * Finds the position of the ID by value in lecturerIDs and returns the name at the same
     * position; because Integer compares by value, ID 0 gives the blank first entry.
     */
    private String getLecturerName (Integer lecturerID)
    {
        String lecturerName = null;

        int i = lecturerIDs.indexOf (lecturerID);

        lecturerName = lecturerNames.elementAt (i);

        return lecturerName;
    }

    /**
     * Returns the ID stored at the selected combo position; index 0 is the blank entry with ID 0.
     */
    private int getLecturerID ()
    {
        Integer lecturerID   = null;

        // The selected position, not the name, gives the ID, as two lecturers may share a name.
        int i = lecturer.getSelectedIndex ();
        // getSelectedIndex gives -1 when nothing is selected, so the vector is read only for a
        // real position.
        if (i >= 0)
            lecturerID = lecturerIDs.elementAt (i);
        return lecturerID;
    }

    /**
     * Reloads the lecturer combo and both vectors from tblLecturer sorted by name, after a blank
     * entry with ID 0 at index 0. The alphabetically first lecturer therefore sits at index 1.
     * Names are trimmed before use. An SQLException is rewrapped with its SQL state and error
     * code, and rows added before the failure remain in the lists.
     */
    private void getLecturers () throws Exception
    {
        // All three are emptied first so that a second init does not append duplicates and shift
        // the positions.
        lecturer.removeAllItems ();

        lecturerIDs.removeAllElements ();
        lecturerNames.removeAllElements ();

        lecturer.addItem ("");
        lecturerIDs.addElement (new Integer (0));
        lecturerNames.addElement ("");
        String  query = " select ID," +
                        "\t Name " +
                        "from\t tblLecturer " +
                        "order by Name";

        try
        {
            ResultSet resultSet     = Params.db_statement.executeQuery (query);

            while (resultSet.next ())
            {
                int    lecturerID   = resultSet.getInt (1);
                String lecturerName = resultSet.getString (2);

                if (lecturerName != null) lecturerName = lecturerName.trim ();
                lecturer.addItem (lecturerName);
                lecturerIDs.addElement (new Integer (lecturerID));
                lecturerNames.addElement (lecturerName);
            }
            resultSet.close ();
        }
        catch (SQLException ex)
        {
            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Same lookup as getLecturerName, over the administrator vectors.
     */
    private String getAdministratorName (Integer administratorID)
    {

        String administratorName = null;
        int i = administratorIDs.indexOf (administratorID);

        administratorName = administratorNames.elementAt (i);

        return administratorName;
    }

    /**
     * Same as getLecturerID, for the administrator combo.
     */
    private int getAdministratorID ()
    {
        Integer administratorID   = null;

        int i = administrator.getSelectedIndex ();
        if (i >= 0)
            administratorID = administratorIDs.elementAt (i);
        return administratorID;
    }

    /**
     * Same load as getLecturers, reading tblAdministrator instead.
     */
    private void getAdministrators () throws Exception
    {

        administrator.removeAllItems ();

        administratorIDs.removeAllElements ();
        administratorNames.removeAllElements ();

        administrator.addItem ("");
        administratorIDs.addElement (new Integer (0));
        administratorNames.addElement ("");
        String query = " select ID,"  +
                       "\t Name " +
                       "from\t tblAdministrator " +
                       "order by Name";

        try
        {
            ResultSet resultSet        = Params.db_statement.executeQuery (query);

            while (resultSet.next ())
            {
                int  administratorID   = resultSet.getInt    (1);
                String administratorName = resultSet.getString (2);

                if (administratorName != null) administratorName = administratorName.trim ();
                administrator.addItem (administratorName);
                administratorIDs.addElement (new Integer (administratorID));
                administratorNames.addElement (administratorName);
            }
            resultSet.close ();
        }
        catch (SQLException ex)
        {
            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }


    /**
     * Loads both drop-downs and resets the form; a load failure is shown in a message box rather
     * than thrown.
     */
    public void init ()
    {
        // The administrators are loaded even when the lecturers fail, so clear() finds the blank
        // entry in both combos.
        try
        {
            try
            {
                getLecturers ();
            }
            finally
            {
                // If this also throws, its exception replaces the lecturer one, so only the
                // administrator error is shown.
                getAdministrators ();
            }
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog (parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Runs whether or not loading failed.
        clear ();
        code.requestFocus ();
    }

    /**
     * Index 0 is the blank entry, so both drop-downs go back to no filter.
     */
    public void clear ()
    {
        code.setText ("");
        name.setText ("");
        lecturer.setSelectedIndex (0);
        administrator.setSelectedIndex (0);
        taughtWith.setText ("");
        code.requestFocus ();
    }

    /**
     * Registers the listener on each input field rather than on the panel, since key events are
     * delivered to the focused field and not to its container.
     */
    @Override
    public void addKeyListener (KeyListener l)
    {
        code.addKeyListener (l);
        name.addKeyListener (l);
        lecturer.addKeyListener (l);
        administrator.addKeyListener (l);
        taughtWith.addKeyListener (l);
    }

    @Override
    public void requestFocus ()
    {
        code.requestFocus ();
    }

    /**
     * Adds a condition for every filled field, in the order code, name, lecturer, administrator,
     * taught with. The first condition starts with where and each later one with and. Text fields
     * match anywhere in the column via like '%...%' around the StringManager.SQLStringFormat
     * result. For example, lecturer ID 7 and administrator ID 3 alone give ' where
     * tblModule.LecturerID = 7 and tblModule.AdministratorID = 3'.
     */
    public String getWhereClause () throws Exception
    {
        String whereClause = null;

        // Only the empty string counts as blank, so text made of spaces still adds a condition.
        if (!code.getText ().equals (""))
        {
            if (whereClause == null)
                whereClause = " where tblModule.Code like '%" + StringManager.SQLStringFormat (code.getText ()) + "%'";
            else
                whereClause = whereClause + " and tblModule.Code like '%" + StringManager.SQLStringFormat (code.getText ()) + "%'";
        }

        if (!name.getText ().equals (""))
        {
            if (whereClause == null)
                whereClause = " where tblModule.Name like '%" + StringManager.SQLStringFormat (name.getText ()) + "%'";
            else
                whereClause = whereClause + " and tblModule.Name like '%" + StringManager.SQLStringFormat (name.getText ()) + "%'";
        }

        // Index 0 is the blank entry and adds no condition.
        if (lecturer.getSelectedIndex () > 0)
        {
            if (whereClause == null)
                whereClause = " where tblModule.LecturerID = " + getLecturerID ();
            else
                whereClause = whereClause + " and tblModule.LecturerID = " + getLecturerID ();
        }

        if (administrator.getSelectedIndex () > 0)
        {
            if (whereClause == null)
                whereClause = " where tblModule.AdministratorID = "  + getAdministratorID ();
            else
                whereClause = whereClause + " and tblModule.AdministratorID = "  + getAdministratorID ();
        }

        if (!taughtWith.getText ().equals (""))
        {
            if (whereClause == null)
                whereClause = " where tblModule.TaughtWith like '%" + StringManager.SQLStringFormat (taughtWith.getText()) + "%'";
            else
                whereClause = whereClause + " and tblModule.TaughtWith like '%" + StringManager.SQLStringFormat (taughtWith.getText()) + "%'";
        }
        // Null, not an empty string, means no field was filled, so a caller appending the result
        // has to handle null.
        return whereClause;
    }
}
