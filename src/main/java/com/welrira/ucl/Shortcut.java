/*
 * Creates Windows shortcut files through JShellLink, for launching the application jar or the
 * scripts that start and stop the database server. Each public method fills the shared static
 * fields (location code, working directory, icon, target and arguments), then calls getPath to
 * resolve the destination folder, then createWindowsShortcut to write the link. The methods pass
 * data only through these static fields, so each entry point sets them all before the two helpers
 * read them. On a non-Windows system getPath never sets path, so every entry point returns without
 * creating anything.
 */
package com.welrira.ucl;

import java.io.File;

import net.jimmc.jshortcut.JShellLink;

/**
 * Create an operating system shortcut 
 */
class Shortcut {

	/**
	 * Location codes passed to the entry points and mapped to a folder in getPath; a value outside
	 * 0–4 leaves path as it was.
	 */
	public static final byte LOCATION_WORKING_DIR = 0;
	public static final byte LOCATION_DESKTOP = 1;
	public static final byte LOCATION_STARTMENU = 2;
	public static final byte LOCATION_STARTMENU_PROGRAMS = 3;
	public static final byte LOCATION_STARTMENU_GROUP = 4;

	private static byte shortcutLocation;

	private static String target = null;
	private static String path = null;
	private static String desc = null;
	private static String args = null;
	private static String cwd = null;
	private static String iconfile = null;
	private static int iconnr = 0;
	private static String osName = null;
	private static String osUserName = null;

	/** 
	 * Create a shortcut in the specified location
	 *
	 * @param location shortcut location
	 */
	public static void createShortcut(byte location) throws Exception {

		shortcutLocation = location;

		// Get operating system name and current directory
		osName = System.getProperty("os.name");
		osUserName = System.getProperty("user.name");
		cwd = System.getProperty("user.dir");

		iconfile = cwd + "\\" + Params.iconFile ;
		target = cwd+"\\jre\\bin\\javaw.exe";
		// The jar is started with a /log= option naming the log file for runs started from the
		// shortcut.
		args = "-jar "+Params.jarFile + " /log="+Params.applicationShortcutLog;

		getPath();
		// No folder was resolved, so nothing is written and no error is raised.
		if (path == null) return;

		if (osName.startsWith("Windows")) {
			try {
				createWindowsShortcut("UCL");
			} catch (Exception ex) {
				throw(ex);
			}
		}
	}

	/** 
	 * Create a shortcut to start the DERBY server
	 *
	 * @param location shortcut location
	 */
	public static void createStartDerbyServerShortcut(byte location) throws Exception {

		shortcutLocation = location;

		// Get operating system name and current directory
		osName = System.getProperty("os.name");
		osUserName = System.getProperty("user.name");
		cwd = System.getProperty("user.dir");

		iconfile = cwd + "\\" + Params.iconFile ;
		target = cwd+"\\startNetworkServer.bat";
		// The batch script receives the database server and port as two space-separated arguments.
		args = Params.db_server + " " + Params.db_port;

		getPath();
		if (path == null) return;

		if (osName.startsWith("Windows")) {
			try {
				createWindowsShortcut("Start database server");
			} catch (Exception ex) {
				throw(ex);
			}
		}
	}

	/** 
	 * Create a shortcut to stop the DERBY server
	 *
	 * @param location shortcut location
	 */
	public static void createStopDerbyServerShortcut(byte location) throws Exception {

		shortcutLocation = location;

		// Get operating system name and current directory
		osName = System.getProperty("os.name");
		osUserName = System.getProperty("user.name");
		cwd = System.getProperty("user.dir");

		iconfile = cwd + "\\" + Params.iconFile ;
		target = cwd+"\\stopNetworkServer.bat";
		args = Params.db_server + " " + Params.db_port;

		getPath();
		if (path == null) return;

		if (osName.startsWith("Windows")) {
			try {
				createWindowsShortcut("Stop database server");
			} catch (Exception ex) {
				throw(ex);
			}
		}
	}
	/**
	 * Get Path
	 */
	private static void getPath() {

		// Sets the static path only on Windows, choosing the folder from shortcutLocation through
		// JShellLink's named special directories.
		if (osName.startsWith("Windows")) {

			/**
			 * Set target directory
			 */
			if (shortcutLocation == LOCATION_WORKING_DIR) {
				path = cwd;
			} else if (shortcutLocation == LOCATION_DESKTOP) {
				path = JShellLink.getDirectory("common_desktopdirectory");
			} else if (shortcutLocation == LOCATION_STARTMENU) {
				// The parent of the common Programs folder is the Start Menu folder itself.
				path = new File(JShellLink.getDirectory("common_programs")).getParent();
			} else if (shortcutLocation == LOCATION_STARTMENU_PROGRAMS) {
				path = JShellLink.getDirectory("common_programs");
			} else if (shortcutLocation == LOCATION_STARTMENU_GROUP) {
				// Puts the link in a UCL subfolder of the common Programs folder; the trailing
				// backslash ends the folder path.
				path = JShellLink.getDirectory("common_programs")+"\\"+"UCL"+"\\";
			}
		}
	}
	/**
	 * Create Windows shortcut
	 */
	private static void createWindowsShortcut(String name) throws Exception {

			// The name becomes the link's file name inside path; on failure the folder is printed
			// to standard output and only the original message is kept in the new exception.
			try {
				JShellLink link = new JShellLink();
				link.setFolder(path);
				link.setName(name);
				link.setPath(target);
				link.setArguments(args);
				link.setWorkingDirectory(cwd);
				link.setIconLocation(iconfile);
				link.save();
			} catch (Exception ex) {
				System.out.println("Path:"+path);
				throw new Exception("Failed to create shortcut:" + ex.getMessage());
			}
	}
}
