package com.welrira.ucl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Dialog to show a page of the help directory; with no page it shows the help topics.
 */
public class Help implements HyperlinkListener {

    private Window parent;
    private EscapeDialog dialog;
    private JEditorPane helpEditor = new JEditorPane();

    /**
     * The dialog is non-modal, so the constructor returns while the help stays open.
     */
    public Help(JFrame frame, String helpURL) {
        parent = frame;
        dialog = new EscapeDialog(frame, "UCL - Help", false);
        createDialog(helpURL);
    }

    public Help(EscapeDialog parent, String helpURL) {
        this.parent = parent;
        dialog = new EscapeDialog(parent, "UCL - Help", false);
        createDialog(helpURL);
    }

    private void createDialog(String helpURL) {
        helpEditor.addHyperlinkListener(this);
        helpEditor.setEditable(false);
        helpEditor.setContentType("text/html");
        helpEditor.setBackground(Color.lightGray);

        setHelpURL(helpURL);

        JScrollPane helpPane = new JScrollPane(helpEditor);
        helpPane.setBackground(Color.lightGray);
        helpPane.setPreferredSize(new Dimension(750, 400));

        dialog.getContentPane().add(helpPane, BorderLayout.CENTER);
        dialog.pack();

        // Centres the dialog on the parent, as VersionHistory does.
        Point point = parent.getLocation();
        point.translate((parent.getWidth() / 2) - (dialog.getWidth() / 2), (parent.getHeight() / 2) - (dialog.getHeight() / 2));
        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    /**
     * Shows the named page of the help directory; null shows the help topics, one link for each
     * menu item that Navigation recorded a help page for.
     */
    public void setHelpURL(String helpURL) {
        if (helpURL == null) {
            StringBuffer contents = new StringBuffer("<html><body><h2>UCL Help Topics</h2><ul>");
            for (MenuItemHelpTopic menuItemHelpTopic : Params.navigation.menuItemHelpTopics) {
                contents.append("<li><a href=\"file:" + Params.helpDirectory + "/" + menuItemHelpTopic.getHelpURL() + "\">"
                        + menuItemHelpTopic.getMenuItemPath().replace("|", " &gt; ") + "</a></li>");
            }
            // A new document drops the base and page of a page shown before.
            helpEditor.setDocument(helpEditor.getEditorKit().createDefaultDocument());
            helpEditor.setText(contents.append("</ul></body></html>").toString());
            helpEditor.setCaretPosition(0);
            return;
        }
        try {
            helpEditor.setPage("file:" + Params.helpDirectory + "/" + helpURL);
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Only ACTIVATED (clicked) links navigate; a failed load leaves the current page shown.
     */
    public void hyperlinkUpdate(HyperlinkEvent le) {
        if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                helpEditor.setPage(le.getURL());
            }
            catch (IOException e) {
                JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
