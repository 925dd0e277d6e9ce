/*
 * Opens a frame that holds the WorkUndertakenSearch form with Ok, Cancel and Clear buttons, and
 * passes the form's where clause back to its owner. The owner can be any object: on Ok, or on
 * Enter in a form field, reflection finds a public method workUndertakenSearch(String) on the
 * owner's class and calls it with getWhereClause(). That clause is null when no criteria are
 * filled in. The constructor loads the form's lists and builds and positions the frame, but only
 * show() makes it visible. A successful search disposes the frame, and any failure leaves it open
 * with an error message.
 */
package com.welrira.ucl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This class provides a dialog to enter the details for searching for a teaching assistant's work.
 */
public class WorkUndertakenSearchDetails {

    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");
    private WorkUndertakenSearch workUndertakenSearchDetails;

    public WorkUndertakenSearchDetails(Object parent) {
        this.parent = parent;
        workUndertakenSearchDetails = new WorkUndertakenSearch(this, dialog);

        // The form's overridden addKeyListener attaches this to all four fields, so Enter typed in
        // any of them submits as Ok does. Consuming the key stops the field from also handling the
        // newline.
        workUndertakenSearchDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    ke.consume();
                    okayAction();
                }
            }
        });

        // init loads the module and activity lists from the database. Clear then runs last and
        // selects their blank first entries.
        init();
        createDialog();
        workUndertakenSearchDetails.clear();
    }

    public void show() {
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Find Work Undertaken");
        dialog.setIconImage(Images.iconImage);

        dialog.addWindowListener(new WindowAdapter() {
            // The form passes this on to the teaching assistant name field, so typing starts there
            // whenever the frame opens.
            public void windowOpened(WindowEvent e) {
                workUndertakenSearchDetails.requestFocus();
            }

            public void windowClosing(WindowEvent e) {
                // Disposed as Cancel does; show() shows it again when next wanted.
                dialog.dispose();
            }

            public void windowClosed(WindowEvent e) {
            }
        });

        // The mnemonics are Alt+O, Alt+C and Alt+L; Clear takes L because C is already Cancel's.
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });

        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));
        clear.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                workUndertakenSearchDetails.clear();
            }
        });

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);

        JPanel clearPanel = new JPanel();
        clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        clearPanel.add(clear);

        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(clearPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        // Placing the box at NORTH here and again in controlPanel keeps the buttons at the top at
        // their preferred size instead of stretching them to the form's height.
        buttonPanel.add(buttonBox, BorderLayout.NORTH);


        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);

        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // Add the search details
        dialog.getContentPane().add(workUndertakenSearchDetails, BorderLayout.CENTER);
        // Add the control panel
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        // The frame is centred on the application's main frame in Params.frame, not on the owner
        // object. A 1000x700 frame and a 600x300 dialog shift it by (200, 200).
        Point point = Params.frame.getLocation();

        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();

        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);

        point.translate(translateX, translateY);

        dialog.setLocation(point);

    }

    private void init() {
        workUndertakenSearchDetails.init();
    }

    private void okayAction() {

        // Dispose happens only after the search returns normally. On an exception the frame stays
        // open with its entries, so they can be corrected and Ok pressed again.
        try {
            workUndertakenSearch();
            dialog.dispose();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void workUndertakenSearch() throws Exception {
        try {
            Class[] parameterTypes = {String.class};
            // The clause is built before the reflective lookup, so an exception from
            // getWhereClause (for example, from parsing a date) reaches the caller unchanged.
            Object[] arguments = {workUndertakenSearchDetails.getWhereClause()};
            // getMethod finds only public methods, including inherited ones, whose single
            // parameter is exactly String.
            Method workUndertakenSearchMethod = parent.getClass().getMethod("workUndertakenSearch", parameterTypes);
            workUndertakenSearchMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw new Exception("No workUndertakenSearch method found");
        }
        catch (IllegalAccessException e) {
            throw new Exception("The workUndertakenSearch method could not be accessed");
        }
        catch (InvocationTargetException e) {
            // Unwrapping the cause lets the owner's own exception message reach the error box in
            // okayAction.
            throw (Exception) e.getCause();
        }

    }
}
