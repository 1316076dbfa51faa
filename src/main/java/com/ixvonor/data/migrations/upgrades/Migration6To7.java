package com.ixvonor.data.migrations.upgrades;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixvonor.data.DaoMaster;
import com.ixvonor.data.migrations.Migration;
import com.ixvonor.data.migrations.MigrationImpl;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Target database version {@link Migration6To7#getTargetVersion()}, Migrated to database version {@link Migration6To7#getMigratedVersion()}.<br><br>
 * Creates the tables that are not yet present.
 */

public final class Migration6To7 extends MigrationImpl
{

	@Override
	public int applyMigration(@NonNull SQLiteDatabase db, int currentVersion)
	{

		// Below version 6 the earlier steps run first: from version 4 that is Migration4To5, then
		// Migration5To6. This step reports 7 whatever they return.
		super.prepareMigration(db, currentVersion);

		// Log migration activity...
		Log.d("TXD/API", "Updating database schema version to " + getMigratedVersion() + "...");

		// Create any tables not yet present...
		DaoMaster.createAllTables(new StandardDatabase(db), true);

		// Return completed schema version...
		return getMigratedVersion();

	}

	@Override
	public Migration getPreviousMigration()
	{

		// Must be the step ending at version 6, or older databases skip it.
		return new Migration5To6();

	}

	@Override
	public int getMigratedVersion()
	{

		return 7;

	}

	@Override
	public int getTargetVersion()
	{

		return 6;

	}

}
