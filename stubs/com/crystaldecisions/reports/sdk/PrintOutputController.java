// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PrintOutputController {
	private final ReportClientDocument document;

	PrintOutputController(ReportClientDocument document) {
		this.document = document;
	}

	public void printReport(PrintReportOptions options) throws ReportSDKException {
		throw new ReportSDKException("The report engine stand-in cannot print to " + options.getPrinterName());
	}

	/** Every format gets the report's plain text. */
	public InputStream export(ReportExportFormat format) {
		return new ByteArrayInputStream(document.getReportText().getBytes(StandardCharsets.UTF_8));
	}
}
