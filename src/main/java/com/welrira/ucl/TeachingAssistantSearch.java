/*
 * Builds a search panel with one large name field and turns the field's text into a SQL where
 * fragment for teaching assistant names.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class TeachingAssistantSearch extends JPanel {
	/**
	 * Index 0 is the empty choice, so the YES and NO indexes 1 and 2 line up with this array.
	 */
	public static final String[] booleanValues = {"", "Yes", "No"};
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";
	/**
	 * The matchingValue constants are indexes into this array.
	 */
	public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;
	
	private Object parent;
	private JFrame parentFrame;
	private TextField name = new TextField (30);
	
	TeachingAssistantSearch (Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		setupPanel();
	}

	private void setupPanel() {		
		name.setFont(name.getFont().deriveFont (Font.PLAIN , 20.0f));
		name.setForeground (Params.titleColour);
		
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		row0Panel.add (new JLabel ("Name:"));
		row0Panel.setBorder (new EmptyBorder (0,5,0,5));
		
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0));
		row1Panel.add (name);
				
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add (row0Panel);
		titleBox1.add (Box.createVerticalStrut (2));
		titleBox1.add (row1Panel);
			
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		titlePanel.add (titleBox1);
		
		setLayout (new BorderLayout (0,10));
		add (titlePanel, BorderLayout.NORTH);
		setBorder (new EmptyBorder (5,5,5,5));
	}
	
	public void init() {
		clear();
		name.requestFocus();
	}
	
	public void clear() {
		name.setText ("");
		name.requestFocus();
	}
	
	/**
	 * Sends key listeners to the name field, where typing happens, so a handler the owner adds,
	 * such as one for Enter, sees the field's keys.
	 */
	public void addKeyListener (KeyListener l) {
		name.addKeyListener (l);
	}

	public void requestFocus() {
		name.requestFocus();
	}
	
	/**
	 * Returns null when the field is empty, meaning no filter. Otherwise the text, passed through
	 * StringManager.SQLStringFormat, is matched anywhere in the name. If the formatter leaves Ann
	 * unchanged, the result is " where tblTeachingAssistant.Name like '%Ann%'", with a leading
	 * space so it can be appended to a query.
	 */
	public String getWhereClause() throws Exception {
		String whereClause = null;
		
		if (!name.getText().equals ("")) {
			if (whereClause == null) {
				whereClause = " where tblTeachingAssistant.Name like '%" + StringManager.SQLStringFormat (name.getText()) + "%'";
			}
			else {
				whereClause += " and tblTeachingAssistant.Name like '%" + StringManager.SQLStringFormat (name.getText()) + "%'";
			}
		}
		
		return whereClause;
	}
		
}
