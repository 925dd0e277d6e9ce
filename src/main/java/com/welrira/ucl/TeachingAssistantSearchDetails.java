/*
 * Shows a find window holding a TeachingAssistantSearch panel with Ok, Cancel and Clear buttons.
 * Pressing Enter in the name field or clicking Ok reads the panel's where fragment and passes it
 * to the parent's public teachingAssistantSearch(String) through reflection, then disposes the
 * window. Cancel only disposes the window, and Clear empties the field. The window is built once
 * in the constructor, so show can be called again and the last search text stays unless cleared.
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

public class TeachingAssistantSearchDetails {
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton ("Ok");
	private JButton cancel = new JButton ("Cancel");
	private JButton clear = new JButton ("Clear");
	private TeachingAssistantSearch teachingAssistantSearchDetails;
	
	public TeachingAssistantSearchDetails (Object parent) {
		this.parent = parent;
		// The panel and its Enter handler must exist before createDialog, which adds the panel to
		// the window's content pane.
		teachingAssistantSearchDetails = new TeachingAssistantSearch (this, dialog);
		teachingAssistantSearchDetails.addKeyListener(new KeyAdapter() {
			public void keyTyped (KeyEvent ke){
					// A typed Enter arrives as the character '\n'; consuming it stops the field
					// from also handling the key.
					if (ke.getKeyChar() == '\n') {
						ke.consume();
						okayAction();
					}
			}
		});
		init();
		createDialog();
		// Clears again after the window is built so the field starts empty and holds focus.
		teachingAssistantSearchDetails.clear();
	}
	
	/**
	 * Only makes the existing window visible; no state is reset here.
	 */
	public void show () {
		dialog.setVisible (true);
	}
	
	private void createDialog() {
		dialog = new JFrame ("Find Teaching Assistant(s)");
		// No default close operation is set, so the title bar's close button uses JFrame's default
		// and hides the window rather than disposing it.
		dialog.setIconImage (Images.iconImage);

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				teachingAssistantSearchDetails.requestFocus();
			}
			
			public void windowClosing(WindowEvent e) {
			}
			
			public void windowClosed(WindowEvent e) {
			}
		});
		
		okay.setMnemonic ('O');
		okay.setPreferredSize (new Dimension (80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae){
				okayAction();
			}
		});
		
		cancel.setMnemonic ('C');
		cancel.setPreferredSize (new Dimension (80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae){
				dialog.dispose();
			}
		});
		
		clear.setMnemonic ('L');
		clear.setPreferredSize (new Dimension (80, 25));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae){
				teachingAssistantSearchDetails.clear();
			}
		});
		
		JPanel okayPanel = new JPanel();
		okayPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
		okayPanel.add (okay);
		
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
		cancelPanel.add (cancel);
		
		JPanel clearPanel = new JPanel();
		clearPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
		clearPanel.add (clear);
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add (okayPanel);
		buttonBox.add (Box.createVerticalStrut (2));
		buttonBox.add (cancelPanel);
		buttonBox.add (Box.createVerticalStrut (5));
		buttonBox.add (clearPanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout (new BorderLayout());
		buttonPanel.add (buttonBox, BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout (new BorderLayout (5,5));
		controlPanel.add (buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder (new EmptyBorder (5,5,5,5));
		
		dialog.getContentPane().add (teachingAssistantSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add (controlPanel, BorderLayout.EAST);
		dialog.pack();
		
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		
		point.translate (translateX, translateY);
		dialog.setLocation (point);		
	}
	
	private void init() {
		teachingAssistantSearchDetails.init();
	}

	/**
	 * Disposes the window only after the parent accepts the search. An error from building the
	 * clause or from the parent is shown, and the window stays open.
	 */
	private void okayAction() {
		try {
			teachingAssistantSearch();
			dialog.dispose();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog (dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void teachingAssistantSearch() throws Exception {
		try {
			Class [] parameterTypes = {String.class};
			// The where clause is null when the name field is empty, so in that case the parent
			// receives null.
			Object [] arguments = {teachingAssistantSearchDetails.getWhereClause()};
			Method teachingAssistantSearchMethod = parent.getClass().getMethod ("teachingAssistantSearch", parameterTypes);
			teachingAssistantSearchMethod.invoke (parent, arguments);
		}
		catch (NoSuchMethodException e) {
			throw new Exception ("No teachingAssistantSearch method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception ("The teachingAssistantSearch method could not be accessed");
		}
		catch (InvocationTargetException e) {
			// Unwraps an exception thrown inside the parent's method so the error box shows that
			// exception's own message.
			throw (Exception)e.getCause();
		}
	}
	
}
