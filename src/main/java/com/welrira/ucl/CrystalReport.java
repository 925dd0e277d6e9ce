/*
 * Opens Crystal Reports template files from the configured report directory, repoints every table
 * in the report and its subreports at the application's own database, and then previews, prints or
 * exports the result. Each public run method checks that its .rpt file exists and calls
 * initReport, which calls switchTables for the main report and for each subreport. The run method
 * then sets that report's named parameters, unless the mode is INIT, and passes the open document
 * to runReport. runReport closes the document in every mode except PREVIEW_REPORT, where it is
 * handed to the viewer frame instead.
 */
package com.welrira.ucl;

import com.crystaldecisions.reports.common.engine.ConfigurationManager;
import com.crystaldecisions.reports.common.engine.Engine;
import com.crystaldecisions.reports.sdk.DatabaseController;
import com.crystaldecisions.reports.sdk.ISubreportClientDocument;
import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.reports.sdk.PrintOutputController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind;
import com.crystaldecisions.sdk.occa.report.data.IConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.print.PrintService;

/**
 * This class implements a reporting facility.
 */
public class CrystalReport {
	
	/* Report actions */
	public static final int INIT = 0;
	/**
	 * Mode values passed to the public run methods; runReport matches them against the mode with
	 * ==, so a value outside 0 to 4 runs no branch and leaves the document open.
	 */
	public static final int PREVIEW_REPORT = 1;
	public static final int PRINT_REPORT = 2;
	public static final int EXPORT_REPORT_TO_WORD = 3;
	public static final int EXPORT_REPORT_TO_PDF = 4;

	/* Database parameters. */
	private String server = Params.db_server;
	/**
	 * Connection settings are copied from Params when the object is constructed, so later changes
	 * to Params do not reach an existing instance; the database type itself, Params.database, is
	 * read live on every switchTables call.
	 */
	private String port = Params.db_port;
	private String dbName = Params.db_name;
	private String userName = Params.db_username;
	private String password = Params.db_password;

	private int reportTopMargin = 1;

	/*--------------------------------------------------------------------------------*/
	public CrystalReport() throws Exception {
	}

	/*--------------------------------------------------------------------------------*/
	/* This function switches the tables from the template to the current database */
	private void switchTables(DatabaseController databaseController)
			throws ReportSDKException {
		
		/* parameters */
		String TABLE_NAME_QUALIFIER = "";
		
		// Local copies of the instance fields keep the connection-string building below short;
		// DATABASE_DLL is the same for every database type.
		String DBUSERNAME = userName;
		String DBPASSWORD = password;
		String SERVERNAME = server;
		String PORTNO = port;
		String DATABASE_NAME = dbName;
		String DATABASE_DLL = "crdb_jdbc.dll";
		// Both strings stay empty if Params.database matches none of the five names below, and
		// those empty values are still written into every table.
		String CONNECTION_STRING = "";
		String URI = "";
		 
		// Params.database is compared case-insensitively, and only the first matching branch of
		// the chain builds URI and CONNECTION_STRING.
		if (Params.database.equalsIgnoreCase("DERBY")) {
			// The Derby URI keeps the literal {database} placeholder, while the connection URL has
			// the database name substituted; no server, port or credentials are used for the
			// embedded driver.
			URI = "!org.apache.derby.jdbc.EmbeddedDriver!jdbc:derby:{database}!";
			CONNECTION_STRING = "Use JDBC=b(true);" +
					"Connection URL=s(jdbc:derby:"+DATABASE_NAME+");" +
					"Database Class Name=s(org.apache.derby.jdbc.EmbeddedDriver);" +
					"Database=s("+DATABASE_NAME+");" +
					"JDBC Connection String=s("+URI+")";
		}
		
		else
    	if (Params.database.equalsIgnoreCase("SQLSERVER")) {
	        // SQL Server puts the server name directly into the URI but leaves the {database},
	        // {userid} and {password} placeholders unfilled.
	        URI = "!com.microsoft.sqlserver.jdbc.SQLServerDriver!jdbc:sqlserver://" + SERVERNAME + ";DatabaseName={database};user={userid};password={password}!";
	        CONNECTION_STRING =	"Use JDBC=b(true);" +
	        		"Connection URL=s(jdbc:sqlserver://" + SERVERNAME + ");"+
	        		"Database Class Name=s(com.microsoft.sqlserver.jdbc.SQLServerDriver);" +
	        		"Server=s("+SERVERNAME+");"+
	        		"User ID=s("+DBUSERNAME+");"+
	        		"Password=;"+
	        		"Database=s("+DATABASE_NAME+");"+
	        		"Trusted_Connection=b(false);"+
	        		"JDBC Connection String=s(" + URI + ")";
    	}
    	
    	else
    	if (Params.database.equalsIgnoreCase("MSACCESS")) {
	        // For Access, the database name is placed after DBQ= in the ODBC connection URL, and
	        // no server or port is used.
	        URI = "!sun.jdbc.odbc.JdbcOdbcDriver!jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ={database};user={userid};password={password}!";
	        CONNECTION_STRING =	"Use JDBC=b(true);" +
	        		"Connection URL=s(jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="+DATABASE_NAME+");"+
	        		"Database Class Name=s(sun.jdbc.odbc.JdbcOdbcDriver);" +
	        		"User ID=s("+DBUSERNAME+");"+
	        		"Password=;"+
	        		"Database=s("+DATABASE_NAME+");"+
	        		"JDBC Connection String=s(" + URI + ")";
    	}
    	
		else
    	if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
	        URI = "!org.postgresql.Driver!jdbc:postgresql://" + SERVERNAME + ":" + PORTNO + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
	        CONNECTION_STRING =	"Use JDBC=b(true);" +
	        		"Connection URL=s(jdbc:postgresql://" + SERVERNAME + ":"+PORTNO+"/"+DATABASE_NAME+");"+
	        		"Database Class Name=s(org.postgresql.Driver);" +
	        		"Server=s("+SERVERNAME+");"+
	        		"User ID=s("+DBUSERNAME+");"+
	        		"Password=;"+
	        		"Database=s("+DATABASE_NAME+");"+
	        		"JDBC Connection String=s(" + URI + ")";
    	}
       	
		else
		if (Params.database.equalsIgnoreCase("MYSQL")) {
	        URI = "!com.mysql.jdbc.Driver!jdbc:mysql://" + SERVERNAME + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
	        CONNECTION_STRING =	"Use JDBC=b(true);" +
	        		"Connection URL=s(jdbc:mysql://" + SERVERNAME + "/"+DATABASE_NAME+");"+
	        		"Database Class Name=s(com.mysql.jdbc.Driver);" +
	        		"Server=s("+SERVERNAME+");"+
	        		"User ID=s("+DBUSERNAME+");"+
	        		"Password=;"+
	        		"Database=s("+DATABASE_NAME+");"+
	        		"JDBC Connection String=s(" + URI + ")";
    	}
   	
		// Each table in this controller's database is renamed for the target database and given a
		// new connection, one table at a time.
		Tables tables = databaseController.getDatabase().getTables();
		for (int i = 0; i < tables.size(); i++) {
			ITable table = tables.getTable(i);
			/* Table name case depends on the database */
			if (Params.database.equalsIgnoreCase("DERBY")) {
				// Derby gets upper-case names and aliases, so a template table "Modules" becomes
				// "MODULES".
				table.setName(table.getName().toUpperCase());
				table.setAlias(table.getAlias().toUpperCase());
			}
			else
			if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
				// PostgreSQL gets lower-case names and aliases, so "Modules" becomes "modules".
				table.setName(table.getName().toLowerCase());
				table.setAlias(table.getAlias().toLowerCase());
			}
			else {
				// All other databases keep the names and aliases from the template unchanged.
				table.setName(table.getName());
				table.setAlias(table.getAlias());
			}
			// The qualifier is the empty string, so the qualified name is exactly the
			// case-adjusted table name, for example "MODULES" under Derby.
			table.setQualifiedName(TABLE_NAME_QUALIFIER + table.getName());

			IConnectionInfo connectionInfo = table.getConnectionInfo();
			// A new property bag is built for each table and passed to setAttributes, carrying the
			// JDBC settings chosen above.
			PropertyBag propertyBag = new PropertyBag();
			propertyBag.put("Trusted_Connection", "false");
			propertyBag.put("Server Name", SERVERNAME);
			propertyBag.put("Connection String", CONNECTION_STRING);
			propertyBag.put("Database Name", DATABASE_NAME);			
			propertyBag.put("Server Type", "JDBC (JNDI)");
			propertyBag.put("URI", URI);
			propertyBag.put("Use JDBC", "true");
			propertyBag.put("Database DLL", DATABASE_DLL);
			connectionInfo.setAttributes(propertyBag);
			// Credentials are set on the connection info separately from the attribute bag, which
			// holds only the user name inside CONNECTION_STRING.
			connectionInfo.setUserName(DBUSERNAME);
			connectionInfo.setPassword(DBPASSWORD);
			connectionInfo.setKind(ConnectionInfoKind.SQL);
			table.setConnectionInfo(connectionInfo);
			// The table, now renamed and carrying the new connection, is committed back to the
			// document through the controller.
			databaseController.setTableLocation(table, tables.getTable(i));
		}
	}

	/*--------------------------------------------------------------------------------*/
	/* This function initializes a report for printing or previewing */
	private ReportClientDocument initReport(File reportFile) throws Exception {
		/* Set a specific Crystal registration key */
		ConfigurationManager conf = Engine.getDefault().getConfigurationManager();
		// The key code is set on the shared default engine configuration before this method opens
		// any document.
		conf.setProperty("keycode","YOUR-CRYSTAL-KEYCODE");
		
		/* Open the report */
		ReportClientDocument reportClientDoc = new ReportClientDocument();
		reportClientDoc.open(reportFile.getPath(),0);

		/* Switch tables */
		switchTables(reportClientDoc.getDatabaseController());

		/* Switch tables for all subreports */
		IStrings subReportNames = reportClientDoc.getSubreportController().getSubreportNames();
		// Each subreport has its own database controller, so its tables must be switched
		// separately, or it would keep the template's connection.
		for (int i = 0; i < subReportNames.size(); i++) {
			ISubreportClientDocument subReportClientDoc = reportClientDoc.getSubreportController().getSubreport(
							subReportNames.getString(i));
			switchTables(subReportClientDoc.getDatabaseController());
		}

		// The document is returned still open; closing it is left to runReport.
		return reportClientDoc;
	}
	
	/*--------------------------------------------------------------------------------*/
	/* This runs the report depending on mode */
	private void runReport(ReportClientDocument reportClientDoc, int mode, String exportFilename) throws Exception {

		/* Close database */
		if (mode == INIT) {
			// In INIT mode the report is only opened and switched by initReport and then closed
			// here; no output is produced.
			reportClientDoc.close();
			reportClientDoc = null;
		}

		/* Display in report viewer */
		if (mode == PREVIEW_REPORT) {
			// The preview frame receives the open document, and runReport does not close it in
			// this mode.
			new ReportViewerFrame(reportClientDoc);
		}

		/* Print direct */
		if (mode == PRINT_REPORT) {
			/* Set print parameters */
			PrintOutputController pr = reportClientDoc.getPrintOutputController();
			// Only the printer name is set on the print options.
			PrintReportOptions op = new PrintReportOptions();

			/* Print to default printer */
			PrinterJob pj = PrinterJob.getPrinterJob();
			// PrinterJob.getPrintService returns null when no printer is available.
			PrintService service = pj.getPrintService();
			// The document is closed before each exception thrown on this path, so a failed print
			// does not leave it open.
			if (service == null) {
				reportClientDoc.close();
				throw new Exception("No default printer installed");
			}

			// Printing goes to the default print service, identified by its name.
			op.setPrinterName(service.getName());

			/* Print the report */
			try {
				pr.printReport(op);
			} catch (Exception ex) {
				reportClientDoc.close();
				throw ex;
			}
			pr = null;
			pj = null;

			/* Close database */
			reportClientDoc.close();
			reportClientDoc = null;
		}

		/* Export to Word */
		if (mode == EXPORT_REPORT_TO_WORD) {
			// The export is read into memory, the document is closed, and the bytes are then
			// written to exportFilename.
			ByteArrayInputStream byteArrayInputStream;

			/* Export the report to Word format */
			byteArrayInputStream = (ByteArrayInputStream) reportClientDoc.getPrintOutputController().export(
					ReportExportFormat.MSWord);

			/* Close database */
			reportClientDoc.close();

			// The export is cast to ByteArrayInputStream, so its bytes are already held in memory;
			// available() gives the full remaining length, and the array is sized to hold all of
			// it.
			byte[] byteArray = new byte[byteArrayInputStream.available()];

			File exportFile = new File(exportFilename);
			// FileOutputStream creates exportFilename, or truncates it if it already exists.
			FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());

			// A single read copies the whole export, because a ByteArrayInputStream returns every
			// available byte at once; x is the count actually read.
			int x = byteArrayInputStream.read(byteArray, 0, byteArrayInputStream.available());
			byteArrayOutputStream.write(byteArray, 0, x);

			try {
				// If writing the file fails, the file stream is closed and the IOException is
				// passed on to the caller.
				byteArrayOutputStream.writeTo(fileOutputStream);
			} catch (IOException ex) {
				fileOutputStream.close();
				throw ex;
			}
			byteArrayInputStream.close();
			byteArrayOutputStream.close();
			fileOutputStream.close();

			byteArrayInputStream = null;
			byteArrayOutputStream = null;
			fileOutputStream = null;
			reportClientDoc = null;
		}

		/* Export to PDF */
		if (mode == EXPORT_REPORT_TO_PDF) {
			// Same steps as the Word export above, differing only in the PDF export format.
			ByteArrayInputStream byteArrayInputStream;

			/* Export the report to PDF format */
			byteArrayInputStream = (ByteArrayInputStream) reportClientDoc.getPrintOutputController().export(
					ReportExportFormat.PDF);

			/* Close database */
			reportClientDoc.close();

			/* Copy the exported data to the export file */
			byte[] byteArray = new byte[byteArrayInputStream.available()];
			File exportFile = new File(exportFilename);
			FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());

			int x = byteArrayInputStream.read(byteArray, 0, byteArrayInputStream.available());
			byteArrayOutputStream.write(byteArray, 0, x);

			try {
				byteArrayOutputStream.writeTo(fileOutputStream);
			} catch (IOException ex) {
				fileOutputStream.close();
				throw ex;
			}
			byteArrayInputStream.close();
			byteArrayOutputStream.close();
			fileOutputStream.close();

			byteArrayInputStream = null;
			byteArrayOutputStream = null;
			fileOutputStream = null;
			reportClientDoc = null;
		}
	}

	/*--------------------------------------------------------------------------------*/
	public void runInitReport(int mode, String exportFilename) throws Exception {
		/* Get the report */
		String reportName = "Init.rpt";
		// Report templates are resolved by fixed file name inside Params.reportDirectory.
		File reportFile = new File(Params.reportDirectory, reportName);
		// A missing template stops the method with its full path before initReport opens anything.
		if (!reportFile.exists()) {
			throw new Exception("Cannot find report file: " + reportFile.getPath());
		}

		/* Initialize the report */
		ReportClientDocument reportClientDoc = initReport(reportFile);

		/* Run the report */
		runReport(reportClientDoc, mode, exportFilename);

		reportFile = null;
	}

	/*--------------------------------------------------------------------------------*/
	public void runModulesReport(int academicYearID, String academicYear, int mode, String exportFilename) throws Exception {
		/* Get the report */
		String reportName = "Modules.rpt";
		File reportFile = new File(Params.reportDirectory, reportName);
		if (!reportFile.exists()) {
			throw new Exception("Cannot find report file: " + reportFile.getPath());
		}

		/* Initialize the report */
		ReportClientDocument reportClientDoc = initReport(reportFile);

		/* Set parameters in the report */
		if (mode != INIT) {
			ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

			// The empty report name in setCurrentValue addresses the main report; parameter names
			// must match the fields defined in Modules.rpt.
			paramFieldController.setCurrentValue("", "AcademicYearID", new Integer(academicYearID));
			paramFieldController.setCurrentValue("", "AcademicYear", academicYear);
		}

		/* Run the report */
		runReport(reportClientDoc, mode, exportFilename);

		reportFile = null;
	}

	/*--------------------------------------------------------------------------------*/
	public void runLecturersReport(int mode, String exportFilename) throws Exception {
		/* Get the report */
		String reportName = "Lecturers.rpt";
		File reportFile = new File(Params.reportDirectory, reportName);
		if (!reportFile.exists()) {
			throw new Exception("Cannot find report file: " + reportFile.getPath());
		}

		/* Initialize the report */
		ReportClientDocument reportClientDoc = initReport(reportFile);

		/* This report takes no parameters */
		if (mode != INIT) {
			// Only the parameter controller is fetched here; no values are set on it.
			reportClientDoc.getDataDefController().getParameterFieldController();
		}

		/* Run the report */
		runReport(reportClientDoc, mode, exportFilename);

		reportFile = null;
	}
	
	/*--------------------------------------------------------------------------------*/
	public void runActivitiesReport(int academicYearID, String academicYear, int teachingAssistantID, int mode, String exportFilename) throws Exception {
		/* Get the report */
		String reportName = "Activities.rpt";
		File reportFile = new File(Params.reportDirectory, reportName);
		if (!reportFile.exists()) {
			throw new Exception("Cannot find report file: " + reportFile.getPath());
		}

		/* Initialize the report */
		ReportClientDocument reportClientDoc = initReport(reportFile);

		/* Set parameters in the report */
		if (mode != INIT) {
			ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

			// Activities.rpt takes the academic year and a teaching assistant ID as parameters.
			paramFieldController.setCurrentValue("", "AcademicYearID", new Integer(academicYearID));
			paramFieldController.setCurrentValue("", "AcademicYear", academicYear);
			paramFieldController.setCurrentValue("", "TeachingAssistantID", new Integer(teachingAssistantID));
		}

		/* Run the report */
		runReport(reportClientDoc, mode, exportFilename);

		reportFile = null;
	}
	
	/*--------------------------------------------------------------------------------*/
	public void runTeachingAssistantPayReport(int academicYearID, Date fromDate, Date toDate, String academicYear, int teachingAssistantID, int mode, String exportFilename) throws Exception {
		/* Get the report */
		String reportName = "TeachingAssistantPay.rpt";
		File reportFile = new File(Params.reportDirectory, reportName);
		if (!reportFile.exists()) {
			throw new Exception("Cannot find report file: " + reportFile.getPath());
		}

		/* Initialize the report */
		ReportClientDocument reportClientDoc = initReport(reportFile);

		/* Set parameters in the report */
		if (mode != INIT) {
			ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

			paramFieldController.setCurrentValue("", "AcademicYearID", new Integer(academicYearID));
			// FromDate and ToDate are passed as java.util.Date values.
			paramFieldController.setCurrentValue("", "FromDate", fromDate);
			paramFieldController.setCurrentValue("", "ToDate", toDate);
			paramFieldController.setCurrentValue("", "AcademicYear", academicYear);
			paramFieldController.setCurrentValue("", "TeachingAssistantID", new Integer(teachingAssistantID));
		}

		/* Run the report */
		runReport(reportClientDoc, mode, exportFilename);

		reportFile = null;
	}

	/*--------------------------------------------------------------------------------*/
	public void runActivityPayReport(int academicYearID, Date fromDate, Date toDate, String academicYear, int activityID, int mode, String exportFilename) throws Exception {
		/* Get the report */
		String reportName = "ActivityPay.rpt";
		File reportFile = new File(Params.reportDirectory, reportName);
		if (!reportFile.exists()) {
			throw new Exception("Cannot find report file: " + reportFile.getPath());
		}

		/* Initialize the report */
		ReportClientDocument reportClientDoc = initReport(reportFile);

		/* Set parameters in the report */
		if (mode != INIT) {
			ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

			paramFieldController.setCurrentValue("", "AcademicYearID", new Integer(academicYearID));
			paramFieldController.setCurrentValue("", "FromDate", fromDate);
			paramFieldController.setCurrentValue("", "ToDate", toDate);
			paramFieldController.setCurrentValue("", "AcademicYear", academicYear);
			// ActivityPay.rpt takes the same parameters as TeachingAssistantPay.rpt, except that
			// ActivityID replaces TeachingAssistantID.
			paramFieldController.setCurrentValue("", "ActivityID", new Integer(activityID));
		}

		/* Run the report */
		runReport(reportClientDoc, mode, exportFilename);

		reportFile = null;
	}

}
