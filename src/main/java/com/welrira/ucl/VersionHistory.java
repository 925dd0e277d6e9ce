/*
 * Builds and at once shows a non-modal dialog, centred on its parent, that displays HTML pages in
 * a read-only editor pane. Two grouped radio buttons switch the pane between the page passed to
 * the constructor and a bug-list page in the help directory. The class is also the pane's
 * hyperlink listener, so links followed inside a page load into the same pane. Any IOException
 * from loading a page is shown in an error box over the dialog and is not thrown. The constructor
 * does all the work, and no further call is needed.
 */
package com.welrira.ucl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Dialog to show version history of UCL
 */
public class VersionHistory implements HyperlinkListener {

    private EscapeDialog parent;
    private String versionHistoryURL;
    /**
     * Being static, this is built once from Params.helpDirectory when the class is first
     * initialised, not each time a dialog is made.
     */
    private static String bugListURL = "file:" + Params.helpDirectory + "/" + "BugList.html";
    private EscapeDialog dialog;
    private ButtonGroup versionGroup = new ButtonGroup();
    private JRadioButton versionHistory = new JRadioButton("Version history", true);
    private JRadioButton bugList = new JRadioButton("Bug list", false);
    private JEditorPane versionEditor = new JEditorPane();

    VersionHistory(EscapeDialog parent, String versionHistoryURL) {
        this.parent = parent;
        this.versionHistoryURL = versionHistoryURL;
        createDialog();
    }

    private void createDialog() {
        // The false makes the dialog non-modal, so the constructor returns while the dialog stays
        // open.
        dialog = new EscapeDialog(parent, "UCL - Version History", false);

        versionHistory.setForeground(Params.labelColour);
        bugList.setForeground(Params.labelColour);

        // The group makes the two buttons mutually exclusive, so exactly one page source is
        // selected at a time.
        versionGroup.add(versionHistory);
        versionGroup.add(bugList);

        versionEditor.addHyperlinkListener(this);

        versionHistory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Clicking the button that is already selected keeps it selected and still fires,
                // so its page is reloaded.
                if (versionHistory.isSelected()) {
                    try {
                        versionEditor.setPage(versionHistoryURL);
                    }
                    catch (IOException e) {
                        JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        bugList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (bugList.isSelected()) {
                    try {
                        versionEditor.setPage(bugListURL);
                    }
                    catch (IOException e) {
                        JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }

                }
            }
        });

        // With editing off, the pane fires hyperlink events for clicked links, which
        // hyperlinkUpdate handles.
        versionEditor.setEditable(false);
        versionEditor.setContentType("text/html");
        versionEditor.setBackground(Color.lightGray);

        // The first page shown matches the version history button, which is created selected.
        try {
            versionEditor.setPage(versionHistoryURL);
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
        filterPanel.add(versionHistory);
        filterPanel.add(bugList);

        JScrollPane versionPane = new JScrollPane(versionEditor);
        versionPane.setBackground(Color.lightGray);

        // This preferred size is what pack() uses to size the dialog.
        versionPane.setPreferredSize(new Dimension(750, 400));

        dialog.getContentPane().add(filterPanel, BorderLayout.NORTH);
        dialog.getContentPane().add(versionPane, BorderLayout.CENTER);
        dialog.pack();

        Point point = parent.getLocation();

        int parentHeight = parent.getHeight();
        int parentWidth = parent.getWidth();

        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        // Example: a parent 800 wide and a dialog 750 wide give 400 - 375 = 25, so the dialog's
        // left edge sits 25 px right of the parent's; a dialog larger than its parent gives a
        // negative shift.
        int translateX = (parentWidth / 2) - (dialogWidth / 2);
        int translateY = (parentHeight / 2) - (dialogHeight / 2);

        point.translate(translateX, translateY);

        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    /**
     * Only ACTIVATED (a click) loads the link, and ENTERED and EXITED are ignored; the radio
     * buttons are not changed, so the selected one may no longer match the page shown.
     */
    public void hyperlinkUpdate(HyperlinkEvent le) {
        URL linkURL = le.getURL();
        if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                versionEditor.setPage(linkURL);
            }
            catch (IOException e) {
                JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
