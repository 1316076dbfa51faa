/*
 * Upgrades the database from schema version 23 to 24 by adding nine columns to the REWARD_ITEM
 * table. applyMigration first runs the shared preparation, then creates any missing tables, then
 * adds each column only when isExistingColumn reports it absent, so a repeated run skips columns
 * already present. getPreviousMigration links this step back to Migration22To23.
 */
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
 * Target database version {@link Migration23To24#getTargetVersion()}, Migrated to database version {@link Migration23To24#getMigratedVersion()}.<br><br>
 * Adds the quantity, balance, cost and type related columns to the {@link com.ixvonor.data.RewardItem} table.
 */

public final class Migration23To24 extends MigrationImpl
{

	@Override
	public int applyMigration(@NonNull SQLiteDatabase db, int currentVersion) throws IllegalStateException
	{

		// The base preparation runs before any schema change, so whatever it sets up from db and
		// currentVersion is in place first.
		super.prepareMigration(db, currentVersion);

		// Log migration activity...
		Log.d("TXD/API", "Updating database schema version to " + currentVersion + "...");

		// Create any tables not yet present...
		DaoMaster.createAllTables(new StandardDatabase(db), true);

		// Each column check can throw IOException; the first failure stops the remaining additions
		// and becomes an IllegalStateException.
		try
		{

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.Quantity.columnName))
			{
				// The new column has no default, so rows already in REWARD_ITEM read NULL here
				// until written again.
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.Quantity.columnName + "  INTEGER");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.Balance.columnName))
			{
				// SQLite gives a declared type containing "DOUB" real affinity, so values are
				// stored as floating point.
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.Balance.columnName + "  DOUBLE");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.RewardId.columnName))
			{
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.RewardId.columnName + "  TEXT");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.DisplayReward.columnName))
			{
				// SQLite has no boolean storage class; this declaration gets numeric affinity, so
				// values are kept as integers.
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.DisplayReward.columnName + "  BOOLEAN");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.Cost.columnName))
			{
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.Cost.columnName + "  DOUBLE");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.TransactionId.columnName))
			{
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.TransactionId.columnName + "  TEXT");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.CostType.columnName))
			{
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.CostType.columnName + "  TEXT");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.Type.columnName))
			{
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.Type.columnName + "  TEXT");
			}

			// REWARD_ITEM
			if (!isExistingColumn(db, "REWARD_ITEM", RewardItemDao.Properties.IsUnlimited.columnName))
			{
				db.execSQL("ALTER TABLE REWARD_ITEM ADD " + RewardItemDao.Properties.IsUnlimited.columnName + "  BOOLEAN");
			}

		}
		catch (IOException e)
		{

			e.printStackTrace();
			// The message reads "Failed database migration! (23->24)", from getTargetVersion and
			// getMigratedVersion.
			throw new IllegalStateException("Failed database migration! (" + Integer.toString(getTargetVersion()) + "->" + Integer.toString(getMigratedVersion()) + ")");

		}

		// Return completed schema version...
		return getMigratedVersion();

	}

	@Override
	public Migration getPreviousMigration()
	{

		// Returning the 22-to-23 step lets a caller walk the chain backwards from this upgrade.
		return new Migration22To23();

	}

	@Override
	public int getMigratedVersion()
	{

		return 24;

	}

	@Override
	public int getTargetVersion()
	{

		return 23;

	}

}
