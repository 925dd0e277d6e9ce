// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

/** Templates hold no subreports. */
public class SubreportController {

	public IStrings getSubreportNames() {
		return new IStrings();
	}

	public ISubreportClientDocument getSubreport(String name) throws ReportSDKException {
		throw new ReportSDKException("No subreport " + name);
	}
}
