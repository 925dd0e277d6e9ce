// Plain stand-in for the Crystal Reports engine (com.crystaldecisions), a renderer that no registry
// serves: it reads a text template, keeps what the program hands it and renders that as plain text.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

/** Keeps the connection values; the stand-in connects to no database. */
public class IConnectionInfo {
	private PropertyBag attributes = new PropertyBag();
	private String userName = "";
	private String password = "";
	private ConnectionInfoKind kind;

	public void setAttributes(PropertyBag attributes) {
		this.attributes = attributes;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setKind(ConnectionInfoKind kind) {
		this.kind = kind;
	}

	/** The password is kept but not shown. */
	public String toString() {
		return kind + " connection to " + attributes.get("Database Name") + " on " + attributes.get("Server Name") + ", user \"" + userName + "\"";
	}
}
