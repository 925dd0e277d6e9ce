// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A template is a text file of lines "title=..." and "table=..."; other lines are ignored.
 */
public class ReportClientDocument {
	private String title = "";
	private final DatabaseController databaseController = new DatabaseController();
	private final DataDefController dataDefController = new DataDefController();
	private final SubreportController subreportController = new SubreportController();
	private final PrintOutputController printOutputController = new PrintOutputController(this);

	public void open(String path, int options) throws ReportSDKException {
		try {
			for (String line : Files.readAllLines(Paths.get(path))) {
				if (line.startsWith("title=")) {
					title = line.substring(6).trim();
				}
				if (line.startsWith("table=")) {
					databaseController.getDatabase().getTables().add(new ITable(line.substring(6).trim()));
				}
			}
		}
		catch (IOException ex) {
			throw new ReportSDKException("Cannot open report " + path + ": " + ex.getMessage());
		}
	}

	/** Drops the tables and parameter values the document kept. */
	public void close() {
		databaseController.getDatabase().getTables().clear();
		dataDefController.getParameterFieldController().clear();
	}

	public DatabaseController getDatabaseController() {
		return databaseController;
	}

	public DataDefController getDataDefController() {
		return dataDefController;
	}

	public SubreportController getSubreportController() {
		return subreportController;
	}

	public PrintOutputController getPrintOutputController() {
		return printOutputController;
	}

	/** The report as plain text: title, tables with their connections, parameter values. */
	public String getReportText() {
		StringBuilder text = new StringBuilder(title + "\n\nTables\n");
		for (ITable table : databaseController.getDatabase().getTables()) {
			text.append("  " + table + "\n");
		}
		text.append("\nParameters\n" + dataDefController.getParameterFieldController());
		return text.toString();
	}
}
