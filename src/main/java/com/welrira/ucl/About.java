/*
 * Builds and shows the modal About dialog over the main window. The dialog shows the licensed
 * title from Params and the version constant. One button opens VersionHistory on the history page
 * of the help directory, and an Ok button disposes the dialog. All the building happens in
 * createDialog, called from the constructor, and making the dialog visible is its last step.
 */
package com.welrira.ucl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Dialog to show the program's name and version, with its version history.
 */
public class About {

    private static final String version = "1.0";
    /**
     * This static field is built once, when the class loads, from the help directory in Params at
     * that time; a later change of the directory is not seen here.
     */
    private static String versionHistoryURL = "file:" + Params.helpDirectory + "/" + "VersionHistory.html";
    private JFrame parent;
    private EscapeDialog dialog;
    private JButton okay = new JButton("Ok");
    private JButton versionHistory = new JButton("Version history");

    /**
     * The dialog is modal, so this constructor returns once the dialog is closed.
     */
    public About(JFrame parent) {
        this.parent = parent;
        createDialog();
    }

    private void createDialog() {
        // The final argument makes the dialog modal, so setVisible at the end blocks until the
        // dialog closes.
        dialog = new EscapeDialog(parent, "About UCL", true);

        JLabel titleLabel = new JLabel(Params.licensedApplicationTitle, JLabel.CENTER);
        titleLabel.setForeground(Params.titleColour);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18f));
        JLabel versionLabel = new JLabel("Version " + version, JLabel.CENTER);
        versionLabel.setForeground(Params.labelColour);

        JPanel labelPanel = new JPanel(new GridLayout(2, 1, 0, 10));
        labelPanel.setBorder(new EmptyBorder(20, 30, 10, 30));
        labelPanel.add(titleLabel);
        labelPanel.add(versionLabel);

        versionHistory.setMnemonic('V');
        versionHistory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The About dialog is passed as the parent, so the history opens over it rather
                // than over the main window.
                new VersionHistory(dialog, versionHistoryURL);
            }
        });

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPanel.add(versionHistory);
        buttonPanel.add(okay);

        dialog.getContentPane().add(labelPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // With Ok as the default button, pressing Enter closes the dialog.
        dialog.getRootPane().setDefaultButton(okay);
        // The dialog is packed before centring, because the offsets below need its final size.
        dialog.pack();

        // Centres the dialog on the main window, as VersionHistory does.
        Point point = parent.getLocation();
        // For example, a parent at (100,100) sized 800x600 and a dialog of 300x200 give
        // (100+400-150, 100+300-100) = (350,300).
        point.translate((parent.getWidth() / 2) - (dialog.getWidth() / 2), (parent.getHeight() / 2) - (dialog.getHeight() / 2));
        dialog.setLocation(point);
        dialog.setVisible(true);
    }
}
