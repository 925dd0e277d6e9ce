// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.common.engine;

import java.util.Properties;

/** Keeps the properties it is given; it checks no key. */
public class ConfigurationManager {
	private final Properties properties = new Properties();

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}
}
