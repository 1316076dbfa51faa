package com.ixvonor.data.migrations.upgrades;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixvonor.data.DaoMaster;
import com.ixvonor.data.RewardItemDao;
import com.ixvonor.data.migrations.Migration;
import com.ixvonor.data.migrations.MigrationImpl;

import java.io.IOException;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Target database version {@link Migration22To23#getTargetVersion()}, Migrated to database version {@link Migration22To23#getMigratedVersion()}.<br><br>
 * Adds the reward description and availability date columns to the {@link com.ixvonor.data.RewardItem} table.
 */

public final class Migration22To23 extends MigrationImpl
{

	@Override
	public int applyMigration(@NonNull SQLiteDatabase db, int currentVersion) throws IllegalStateException
	{

		// Runs the shared preparation before any schema change; the override does not repeat what
		// the base class does there.
		super.prepareMigration(db, currentVersion);

		// Log migration activity...
		Log.d("TXD/API", "Updating database schema version to " + currentVersion + "...");

		// Create any tables not yet present...
		DaoMaster.createAllTables(new StandardDatabase(db), true);

		// Each column is added only when it is absent, so running this step again on a database
		// that already has the column does not fail on a duplicate column.
		try
		{

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.RewardDescription.columnName))
			{
				// The column name comes from the DAO properties, so the column always matches the
				// name the DAO reads and writes.
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.RewardDescription.columnName + "  TEXT");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.AvailableToDate.columnName))
			{
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.AvailableToDate.columnName + "  TEXT");
			}

		}
		catch (IOException e)
		{

			e.printStackTrace();
			// Any IO failure stops the upgrade here, so the version is never reported as 23 after
			// a partial change.
			throw new IllegalStateException("Failed database migration! (" + Integer.toString(getTargetVersion()) + "->" + Integer.toString(getMigratedVersion()) + ")");

		}

		// Return completed schema version...
		return getMigratedVersion();

	}

	@Override
	public Migration getPreviousMigration()
	{

		return new Migration21To22();

	}

	@Override
	public int getMigratedVersion()
	{

		return 23;

	}

	@Override
	public int getTargetVersion()
	{

		return 22;

	}

}
