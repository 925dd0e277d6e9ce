package com.welrira.ucl;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class updates the database to a new version.
 */
public class DatabaseVersion {

	/**
	 * The field is static, so the value read by the last checkVersion is shared. It stays 0 when
	 * no row with ID 1 exists.
	 */
	private static int databaseVersion = 0;

	/*--------------------------------------------------------------------------------*/
	/**
		* Check current version of database.
		*/
	public static void checkVersion() throws Exception {
		String query = " select Version from\t tblDatabaseVersion where\t ID = 1";

		/* Read current version */
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				databaseVersion = resultSet.getInt(1);
			}
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}

		/* Apply updates */
		if (databaseVersion < 1) {
			// The target version is 1. From version 0 this applies update 1 only, and versions of
			// 1 or more skip the loop. Raising the target means changing both the condition and
			// the loop bound.
			for (int version = databaseVersion + 1; version <= 1; version++) {
				try {
					applyDatabaseUpdate(version);
				}
				catch (Exception ex) {
					// A failing step stops the loop, so later versions never run.
					throw ex;
				}
			}
		}
	}

	/*--------------------------------------------------------------------------------*/
	/**
		* Apply a database update
		*/
	private static void applyDatabaseUpdate(int version) throws Exception {
		String update = "";

		System.out.println("Apply database changes for database version:" + version);

		/* Update the version setting */
		update = " update tblDatabaseVersion set " + "   Version = " + version + " where " + " ID = 1";

		/* Commit changes to database */
		try {
			// JDBC commit throws when the connection is in auto-commit mode, which sends this into
			// the rollback path, so Params.db needs auto-commit off.
			Params.db_statement.executeUpdate(update);
			Params.db.commit();
		}
		catch (SQLException ex) {
			/* Roll-back and throw exception */
			try {
				// A failed rollback is ignored so that the caller receives the original error.
				Params.db.rollback();
			}
			catch (SQLException re) {
				/* don't report error, just pass the original back to the caller */
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}
	}
}
