package com.ixvonor.data.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

/**
 * One step of the database schema, from {@link #getTargetVersion()} to
 * {@link #getMigratedVersion()}.
 */
public interface Migration
{

	/**
	 * Brings a database at currentVersion (or older) up to {@link #getMigratedVersion()}.
	 *
	 * @return the schema version the database is at afterwards
	 */
	int applyMigration(@NonNull SQLiteDatabase db, int currentVersion);

	/** The step before this one, or null for the first step. */
	Migration getPreviousMigration();

	/**
	 * The version applyMigration brings the database up to.
	 */
	int getMigratedVersion();

	/**
	 * The version this step starts from, as the interface comment describes.
	 */
	int getTargetVersion();

}
