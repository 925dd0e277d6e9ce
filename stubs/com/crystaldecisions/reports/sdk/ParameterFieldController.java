// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the parameter values in the order they were set; dates are shown as yyyy-MM-dd. */
public class ParameterFieldController {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** value is an Integer, a String or a java.util.Date. */
	public void setCurrentValue(String reportName, String parameterName, Object value) {
		values.put(parameterName, value);
	}

	void clear() {
		values.clear();
	}

	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> value : values.entrySet()) {
			Object shown = value.getValue() instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value.getValue()) : value.getValue();
			text.append("  " + value.getKey() + " = " + shown + "\n");
		}
		return text.toString();
	}
}
