package com.ixvonor.data.migrations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Base of the schema steps: a step first has the steps before it applied, so an upgrade from any
 * older version walks every step in order.
 */
public abstract class MigrationImpl implements Migration
{

	/**
	 * Applies the previous step (which does the same for the steps before it) when the database is
	 * older than this step's target version.
	 *
	 * @return the schema version the database is at afterwards
	 */
	protected int prepareMigration(@NonNull SQLiteDatabase db, int currentVersion)
	{

		final Migration previous = getPreviousMigration();
		// At or above this step's target version nothing earlier runs and currentVersion comes
		// back unchanged. A null previous step ends the chain here.
		if (currentVersion < getTargetVersion() && previous != null)
		{
			return previous.applyMigration(db, currentVersion);
		}
		return currentVersion;

	}

	/**
	 * @return whether the table has the column
	 * @throws IOException when the table cannot be read
	 */
	protected boolean isExistingColumn(@NonNull SQLiteDatabase db, String table, String column) throws IOException
	{

		// Limit "0" fetches no rows, but the cursor still carries the table's column names, so
		// only the schema is read.
		try (Cursor cursor = db.query(table, null, null, null, null, null, null, "0"))
		{
			return cursor.getColumnIndex(column) != -1;
		}
		catch (SQLiteException e)
		{
			throw new IOException("Cannot read table " + table, e);
		}

	}

}
