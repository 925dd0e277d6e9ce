/*
 * Shows a Module editing panel in a window with Ok and Cancel buttons, used either to add a new
 * module or to view and edit an existing one. Results go back to the object that created it. add()
 * and find() set the mode and IDs, build the window on first use and show it. Ok, Cancel and
 * closing the window each end in okayAction or a plain dispose, and the user is asked whether to
 * save when the panel reports changes. save() commits or rolls back on Params.db, then moduleSaved
 * or moduleAdded calls the parent's method of the same name by reflection; record navigation is
 * forwarded to the parent the same way.
 */
package com.welrira.ucl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ModuleDetails
{
    /**
     * The mode decides which parent callback follows a save: ADD reports through moduleAdded, VIEW
     * through moduleSaved.
     */
    private static final byte mode_ADD  = 0;
    private static final byte mode_VIEW = 1;

    /**
     * Receives every reflective callback, so its runtime class needs public moduleSaved,
     * moduleAdded, previousRecord and nextRecord methods with exactly the boxed parameter types
     * used below, or the call ends in an exception.
     */
    private Object parent;

    /**
     * Built once by createDialog and reused; dispose closes it, and the next add or find shows it
     * again with the same panel.
     */
    private JFrame dialog;

    private JButton okay     = new JButton ("Ok");
    private JButton cancel   = new JButton ("Cancel");
    private Module moduleDetails;

    /**
     * Zero until a module is found or saved; save() overwrites it with the value returned by the
     * panel's save, so after an add it holds what the panel reported for the new module.
     */
    private long moduleID        = 0;
    /**
     * Position of the module in the parent's list, sent back to the parent with saves and
     * navigation; add() resets it to zero and actionSave takes it from the parent's moduleAdded
     * reply.
     */
    private int  rowID           = 0;
    private byte mode;
    /**
     * While true, closing the window checks for unsaved changes; each path that disposes without
     * saving clears it first, so the windowClosed handler that follows does not prompt a second
     * time.
     */
    private boolean checkModified = true;

    public ModuleDetails (Object parent)
    {
        this.parent = parent;
    }

    /**
     * Prepares the window for a new module by resetting IDs and mode, then clearing the panel and
     * putting it in add state. The window must exist first, because createDialog is what creates
     * the panel.
     */
    public void add ()
    {
        rowID         = 0;
        moduleID      = 0;
        mode          = mode_ADD;
        checkModified = true;

        if (dialog == null)
        {
            createDialog ();
        }
        // The panel is reused between calls, so it is cleared on every add before being switched
        // to add state.
        moduleDetails.clear ();
        moduleDetails.add ();
        dialog.setVisible (true);
    }


    /**
     * Shows an existing module. The ID and both navigation flags go to the panel's find, and rowID
     * is kept for the parent's save and navigation callbacks. An exception from the panel's find
     * propagates before the window is shown.
     */
    public void find (int rowID, long moduleID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        this.rowID   = rowID;
        this.moduleID= moduleID;
        mode         = mode_VIEW;
        checkModified = true;

        if (dialog == null)
        {
            createDialog ();
        }

        moduleDetails.find (this.moduleID, enablePrevious, enableNext);
        dialog.setVisible (true);
    }


    /**
     * Builds the window once: the Module panel in the centre, an Ok/Cancel column on the east,
     * close handlers that ask about unsaved changes, and a position centred over Params.frame.
     */
    private void createDialog ()
    {
        dialog = new JFrame ("Module Details");
        dialog.setIconImage (Images.iconImage);
        // Closing is handled only by the window listener, so the window stays open while the user
        // answers the save prompt or after a failed save.
        dialog.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);

        moduleDetails = new Module (this, dialog, true);

        // init() delegates to the panel, so it must come after the panel is created.
        init ();

        dialog.addWindowListener (new WindowAdapter()
                {
                    public void windowOpened (WindowEvent e)
                    {
                        moduleDetails.requestFocus ();
                    }

                    public void windowClosing (WindowEvent e)
                    {
                        // Closing with unsaved changes offers to save; Yes goes through
                        // okayAction, which disposes only when saving succeeds, so a failed save
                        // leaves the window open with the error shown.
                        if (checkModified == true)
                        {
                            if (modified())
                            {
                                int option = JOptionPane.showConfirmDialog (dialog,
                                                                            "Do you want to save the changes made",
                                                                            "Save Changes", JOptionPane.YES_NO_OPTION,
                                                                            JOptionPane.QUESTION_MESSAGE);
                                if (option == JOptionPane.YES_OPTION)
                                {
                                    okayAction();
                                }
                                else
                                {
                                    checkModified = false;
                                    dialog.dispose ();
                                }
                            }
                            else
                            {
                                checkModified = false;
                                dialog.dispose ();
                            }
                        }
                    }


                    // Runs after dispose. On the paths that cleared checkModified before
                    // disposing, this does nothing.
                    public void windowClosed (WindowEvent e)
                    {
                        if (checkModified == true)
                        {
                            if (modified())
                            {
                                int option = JOptionPane.showConfirmDialog (dialog,
                                                                            "Do you want to save the changes made",
                                                                            "Save Changes", JOptionPane.YES_NO_OPTION,
                                                                            JOptionPane.QUESTION_MESSAGE);
                                if (option == JOptionPane.YES_OPTION)
                                {
                                    okayAction();
                                }
                                else
                                {
                                    checkModified = false;
                                    dialog.dispose ();
                                }
                            }
                            else
                            {
                                checkModified = false;
                                dialog.dispose ();
                            }
                        }
                    }
                });

        okay.setMnemonic ('O');
        okay.setPreferredSize (new Dimension (80, 25));

        okay.addActionListener (new ActionListener()
                {
                    public void actionPerformed (ActionEvent ae)
                    {
                        okayAction ();
                    }
                });

        cancel.setMnemonic ('C');
        cancel.setPreferredSize (new Dimension (80, 25));
        cancel.addActionListener (new ActionListener()
                {

                    public void actionPerformed (ActionEvent ae)
                    {
                        // Cancel with no changes just closes; with changes the user may still
                        // choose to save, and then Cancel acts like Ok.
                        if (modified())
                        {
                            int option = JOptionPane.showConfirmDialog (dialog,
                                                                        "Do you want to save the changes made",
                                                                        "Save Changes", JOptionPane.YES_NO_OPTION,
                                                                        JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION)
                            {
                                okayAction();
                            }
                            else
                            {
                                checkModified = false;
                                dialog.dispose ();
                            }
                        }
                        else
                        {
                            checkModified = false;
                            dialog.dispose ();
                        }
                    }
                });

        JPanel okayPanel = new JPanel ();
        okayPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
        okayPanel.add (okay);

        JPanel cancelPanel = new JPanel ();
        cancelPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
        cancelPanel.add (cancel);

        Box buttonBox = Box.createVerticalBox ();
        buttonBox.add (okayPanel);
        buttonBox.add (Box.createVerticalStrut (2));
        buttonBox.add (cancelPanel);

        // Placing the button column at NORTH of two BorderLayouts keeps it at its preferred height
        // at the top of the east side instead of stretching down the window.
        JPanel buttonPanel = new JPanel ();
        buttonPanel.setLayout (new BorderLayout ());
        buttonPanel.add (buttonBox, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel ();
        controlPanel.setLayout (new BorderLayout (5, 5));
        controlPanel.add (buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder (new EmptyBorder (5, 5, 5, 5));

        dialog.getContentPane ().add (moduleDetails, BorderLayout.CENTER);
        dialog.getContentPane ().add (controlPanel, BorderLayout.EAST);
        dialog.pack ();
        
        Point point        = Params.frame.getLocation ();
        int   frameHeight  = Params.frame.getHeight ();
        int   frameWidth   = Params.frame.getWidth ();
        int   dialogHeight = dialog.getHeight ();
        int   dialogWidth  = dialog.getWidth ();
        // The offset is half the size difference between main frame and window, added to the
        // frame's corner. For example, an 800x600 frame at (100,50) and a 400x300 window give
        // (100+200, 50+150) = (300,200). A window larger than the frame gets a negative offset.
        int   translateX   = (frameWidth / 2) - (dialogWidth / 2);
        int   translateY   = (frameHeight / 2) - (dialogHeight / 2);

        point.translate (translateX, translateY);
        dialog.setLocation (point);
    }


    private void init ()
    {
        moduleDetails.init ();
    }

    private boolean modified ()
    {
        boolean modifiedFlag = false;

        if (moduleDetails.modified ())
        {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }


    /**
     * Saves, reports to the parent according to mode, and closes. Any failure, whether from the
     * database or the parent's callback, is shown in an error box and the window stays open. A
     * callback failure happens after save() has already committed.
     */
    private void okayAction ()
    {
        try
        {
            save ();
            if (mode == mode_VIEW)
                moduleSaved ();
            if (mode == mode_ADD)
                moduleAdded ();
            dialog.dispose ();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog (dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves without closing and throws failures to the caller instead of showing them. After the
     * first save in add mode it switches to view mode with the row ID the parent returned, so a
     * later save goes through moduleSaved rather than adding the module again.
     */
    public void actionSave () throws Exception
    {
        try
        {
            save ();
            if (mode == mode_VIEW)
                moduleSaved ();
            if (mode == mode_ADD)
            {
                rowID = moduleAdded ();
                mode  = mode_VIEW;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Stores the panel's data and commits on Params.db; any exception triggers a rollback. A
     * failing rollback is ignored so that the original error is the one reported.
     */
    private void save () throws Exception
    {
        try
        {
            // moduleID takes the panel's return value here, and the parent callbacks that follow
            // receive it.
            moduleID = moduleDetails.save ();
            Params.db.commit ();
        }
        catch (SQLException ex)
        {
            try
            {
                Params.db.rollback ();
            }
            catch (SQLException re)
            {

            }
            // SQL errors are rewrapped with the SQL state in brackets and the vendor error code
            // appended to the message.
            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try
            {
                Params.db.rollback ();
            }
            catch (SQLException re)
            {

            }
            throw ex;
        }

    }

    /**
     * Reads code, name, lecturer and administrator from the panel and passes them, with rowID and
     * moduleID, to the parent's public moduleSaved(Integer, Long, String, String, String, String).
     * getMethod matches these boxed types exactly, so a parent method declared with int or long is
     * not found.
     */
    public void moduleSaved () throws Exception
    {
        String moduleCode            = moduleDetails.getCode ();
        String moduleName            = moduleDetails.getName ();
        String lecturer              = moduleDetails.getLecturer ();
        String administrator         = moduleDetails.getAdministrator ();

        try
        {
            Class[]  parameterTypes = {Integer.class, Long.class, String.class,
                                       String.class, String.class, String.class
                                      };
            Object[] arguments      = {new Integer (rowID), new Long (moduleID),
                                       moduleCode, moduleName, lecturer, administrator
                                      };

            Method moduleSavedMethod = parent.getClass ().getMethod ("moduleSaved",
                                       parameterTypes);
            moduleSavedMethod.invoke (parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception ("No moduleSaved method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception ("The moduleSaved method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the exception thrown inside the parent's method so the caller sees it
            // directly rather than the reflection wrapper.
            throw (Exception)e.getCause ();
        }
    }

    /**
     * Like moduleSaved but without a row ID: calls the parent's moduleAdded(Long, String, String,
     * String, String) and returns the Integer it gives back as the new row ID.
     */
    public int moduleAdded () throws Exception
    {
        String moduleCode            = moduleDetails.getCode ();
        String moduleName            = moduleDetails.getName ();
        String lecturer              = moduleDetails.getLecturer ();
        String administrator         = moduleDetails.getAdministrator ();

        try
        {
            Class[]  parameterTypes = {Long.class, String.class,
                                       String.class, String.class, String.class
                                      };

            Object[] arguments      = {new Long (moduleID), moduleCode,
                                       moduleName, lecturer, administrator
                                      };

            Method moduleAddedMethod = parent.getClass ().getMethod ("moduleAdded",
                                       parameterTypes);
            Integer rowId            = (Integer)moduleAddedMethod.invoke (parent, arguments);
            return  rowId.intValue ();
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception ("No moduleAdded method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception ("The moduleAdded method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause ();
        }
    }


    /**
     * Calls the parent's public no-argument dialogClosed. Null type and argument arrays stand for
     * an empty parameter list, and reflective failures are only printed.
     */
    private void dialogClosed ()
    {
        try
        {
            Class[]  parameterTypes  = null;
            Object[] arguments       = null;
            Method   dialogClosedMethod = parent.getClass ().getMethod ("dialogClosed", parameterTypes);

            dialogClosedMethod.invoke (parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Asks the parent to move to the record before rowID and passes this object along. A missing
     * or inaccessible parent method is rethrown as it is, unlike the save callbacks, which rewrap
     * it with a message.
     */
    public void previousRecord () throws Exception
    {
        try
        {
            Class[]  parameterTypes = {ModuleDetails.class, Integer.class};
            Object[] arguments      = {this, new Integer (rowID)};
            Method   previousRecordMethod = parent.getClass ().getMethod ("previousRecord", parameterTypes);
            previousRecordMethod.invoke (parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause ();
        }
    }

    /**
     * Counterpart of previousRecord for the following record, with the same ModuleDetails and
     * Integer parameter types.
     */
    public void nextRecord () throws Exception
    {
        try
        {
            Class[]  parameterTypes  = {ModuleDetails.class, Integer.class};
            Object[] arguments       = {this, new Integer (rowID)};
            Method   nextRecordMethod = parent.getClass ().getMethod ("nextRecord", parameterTypes);
            nextRecordMethod.invoke (parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause ();
        }
    }


}
