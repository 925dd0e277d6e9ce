// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.IDatabase;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;

public class DatabaseController {
	private final IDatabase database = new IDatabase();

	public IDatabase getDatabase() {
		return database;
	}

	/** Puts newTable in the place of oldTable. */
	public void setTableLocation(ITable oldTable, ITable newTable) {
		Tables tables = database.getTables();
		tables.set(tables.indexOf(oldTable), newTable);
	}
}
