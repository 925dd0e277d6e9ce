/*
 * Shows one report document's text read-only in a monospaced, scrolling area centred on
 * Params.frame, and closes the document once the window is disposed.
 */
package com.welrira.ucl;

import com.crystaldecisions.reports.sdk.ReportClientDocument;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This window previews a report: it shows the document's text and closes the document when the
 * window is closed.
 */
public class ReportViewerFrame extends JFrame
{
    public ReportViewerFrame (final ReportClientDocument reportClientDoc)
    {
        super ("Report Preview");
        setIconImage (Images.iconImage);
        // DISPOSE_ON_CLOSE is what makes windowClosed fire below; with JFrame's default
        // HIDE_ON_CLOSE the window would only be hidden and the document would stay open.
        setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);

        JTextArea reportText = new JTextArea (reportClientDoc.getReportText ());
        reportText.setEditable (false);
        reportText.setFont (new Font ("Monospaced", Font.PLAIN, 12));
        getContentPane ().add (new JScrollPane (reportText));

        addWindowListener (new WindowAdapter()
                {
                    public void windowClosed (WindowEvent e)
                    {
                        reportClientDoc.close ();
                    }
                });

        setSize (700, 500);
        setLocationRelativeTo (Params.frame);
        setVisible (true);
    }
}
