// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.sdk;

public class DataDefController {
	private final ParameterFieldController parameterFieldController = new ParameterFieldController();

	public ParameterFieldController getParameterFieldController() {
		return parameterFieldController;
	}
}
