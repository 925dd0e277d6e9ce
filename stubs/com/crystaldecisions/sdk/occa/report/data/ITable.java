// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.sdk.occa.report.data;

public class ITable {
	private String name;
	private String alias;
	private String qualifiedName;
	private IConnectionInfo connectionInfo = new IConnectionInfo();

	public ITable(String name) {
		this.name = name;
		alias = name;
		qualifiedName = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public IConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(IConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public String toString() {
		return qualifiedName + " (" + alias + "): " + connectionInfo;
	}
}
