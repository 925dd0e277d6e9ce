/*
 * Shows a separate window holding a ModuleSearch panel beside a column of Ok, Cancel and Clear
 * buttons, and hands the panel's where clause to the object passed in as parent. The constructor
 * builds the panel, runs its init, lays out the window and clears the panel; show then makes the
 * window visible. Ok, or Enter typed in the panel, calls moduleSearch, which looks up a public
 * moduleSearch(String) method on the parent by reflection and invokes it. The window is disposed
 * only when that call returns normally.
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

public class ModuleSearchDetails {

    /**
     * Receives the search callback; any object whose class has a public moduleSearch(String)
     * method, declared or inherited, can be used, since the lookup is done by reflection at call
     * time.
     */
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");
    private ModuleSearch moduleSearchDetails;

    public ModuleSearchDetails(Object parent) {
        this.parent = parent;
        moduleSearchDetails = new ModuleSearch(this, dialog);
        // Enter typed inside the panel acts like the Ok button, and the event is consumed so the
        // panel does not also handle it. KeyEvent.VK_ENTER is 10, the same code as the '\n'
        // character that keyTyped delivers.
        moduleSearchDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    ke.consume();
                    okayAction();
                }
            }
        });
        // The panel must exist before createDialog, which adds it to the window and points the
        // buttons and focus at it; clear runs last, once the layout is built.
        init();
        createDialog();
        moduleSearchDetails.clear();
    }

    public void show() {
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Find Module(s)");
        dialog.setIconImage(Images.iconImage);

        // Focus goes to the search panel when the window first opens, so typing and Enter reach
        // its key listener straight away.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                moduleSearchDetails.requestFocus();
            }

            public void windowClosing(WindowEvent e) {
            }

            public void windowClosed(WindowEvent e) {
            }

        });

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
                moduleSearchDetails.clear();
            }
        });

        // Each button is wrapped in its own centred FlowLayout panel with no gaps, so it keeps its
        // 80 by 25 preferred size inside the vertical box; the struts leave 2 pixels under Ok and
        // 5 under Cancel.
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
        // Placing the box at NORTH here, and this panel at NORTH again below, keeps the buttons at
        // the top of the east column however tall the search panel makes the window.
        buttonPanel.add(buttonBox, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel();

        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(moduleSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centre the dialog over the main frame
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Example: an 800 by 600 frame at (100, 50) and a 400 by 300 window give offsets of 200
        // and 150, placing the window at (300, 200). The window size comes from pack, so this must
        // run after it.
        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;

        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private void init() {
        moduleSearchDetails.init();
    }

    private void okayAction() {
        try {
            // Any exception leaves the window open with its message shown, so the user can change
            // the criteria and try again.
            moduleSearch();
            dialog.dispose();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void moduleSearch() throws Exception {
        // getMethod matches exact parameter types, so the parent's method must take exactly one
        // String and be public.
        Class[] parameterTypes = new Class[1];
        Object[] arguments = new Object[1];

        try {
            parameterTypes[0] = String.class;
            arguments[0] = moduleSearchDetails.getWhereClause();

            // The parent is called back through reflection
            Method moduleSearchMethod = parent.getClass().getMethod("moduleSearch", parameterTypes);
            moduleSearchMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No moduleSearch method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The moduleSearch method could not be accessed");
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the parent's own method arrive wrapped; the cause is
            // unwrapped so its message, not the reflection wrapper's, reaches the error dialog in
            // okayAction.
            throw (Exception) e.getCause();
        }
    }
}
