// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.reports.common.engine;

public class Engine {
	private static final Engine defaultEngine = new Engine();
	private final ConfigurationManager configurationManager = new ConfigurationManager();

	public static Engine getDefault() {
		return defaultEngine;
	}

	public ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}
}
