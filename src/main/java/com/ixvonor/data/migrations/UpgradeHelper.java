/*
 * Opens the app's database through greenDAO, creating every table on a fresh install and handing
 * upgrades to a migration class chosen by schema version. onUpgrade picks one migration by the
 * target version alone and passes it the old version, while onCreate leaves table creation to
 * DaoMaster.
 */
package com.ixvonor.data.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvonor.data.DaoMaster;
import com.ixvonor.data.migrations.upgrades.Migration10To11;
import com.ixvonor.data.migrations.upgrades.Migration11To12;
import com.ixvonor.data.migrations.upgrades.Migration12To13;
import com.ixvonor.data.migrations.upgrades.Migration13To14;
import com.ixvonor.data.migrations.upgrades.Migration14To15;
import com.ixvonor.data.migrations.upgrades.Migration15To16;
import com.ixvonor.data.migrations.upgrades.Migration16To17;
import com.ixvonor.data.migrations.upgrades.Migration17To18;
import com.ixvonor.data.migrations.upgrades.Migration18To19;
import com.ixvonor.data.migrations.upgrades.Migration19To20;
import com.ixvonor.data.migrations.upgrades.Migration1To2;
import com.ixvonor.data.migrations.upgrades.Migration20To21;
import com.ixvonor.data.migrations.upgrades.Migration21To22;
import com.ixvonor.data.migrations.upgrades.Migration22To23;
import com.ixvonor.data.migrations.upgrades.Migration23To24;
import com.ixvonor.data.migrations.upgrades.Migration2To3;
import com.ixvonor.data.migrations.upgrades.Migration3To4;
import com.ixvonor.data.migrations.upgrades.Migration4To5;
import com.ixvonor.data.migrations.upgrades.Migration5To6;
import com.ixvonor.data.migrations.upgrades.Migration6To7;
import com.ixvonor.data.migrations.upgrades.Migration7To8;
import com.ixvonor.data.migrations.upgrades.Migration8To9;
import com.ixvonor.data.migrations.upgrades.Migration9To10;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class UpgradeHelper extends DatabaseOpenHelper {

    /**
     * name is the database file name and version the schema version the helper expects; a stored
     * version lower than this makes the framework call onUpgrade.
     */
    public UpgradeHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * This overrides the SQLiteDatabase form inherited from Android's SQLiteOpenHelper, so it
     * receives the raw Android database rather than greenDAO's Database wrapper that onCreate
     * gets.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the migration whose target equals newVersion runs, with oldVersion passed through
        // unchanged; for example, opening version 24 over a version 22 database calls
        // Migration23To24 with oldVersion 22. A newVersion outside 2 to 24 matches no case and
        // leaves the database as it is.
        switch (newVersion) {
            case 2:
                new Migration1To2().applyMigration(db, oldVersion);
                break;
            case 3:
                new Migration2To3().applyMigration(db, oldVersion);
                break;
            case 4:
                new Migration3To4().applyMigration(db, oldVersion);
                break;
            case 5:
                new Migration4To5().applyMigration(db, oldVersion);
                break;
            case 6:
                new Migration5To6().applyMigration(db, oldVersion);
                break;
            case 7:
                new Migration6To7().applyMigration(db, oldVersion);
                break;
            case 8:
                new Migration7To8().applyMigration(db, oldVersion);
                break;
            case 9:
                new Migration8To9().applyMigration(db, oldVersion);
                break;
            case 10:
                new Migration9To10().applyMigration(db, oldVersion);
                break;
            case 11:
                new Migration10To11().applyMigration(db, oldVersion);
                break;
            case 12:
                new Migration11To12().applyMigration(db, oldVersion);
                break;
            case 13:
                new Migration12To13().applyMigration(db, oldVersion);
                break;
            case 14:
                new Migration13To14().applyMigration(db, oldVersion);
                break;
            case 15:
                new Migration14To15().applyMigration(db, oldVersion);
                break;
            case 16:
                new Migration15To16().applyMigration(db, oldVersion);
                break;
            case 17:
                new Migration16To17().applyMigration(db, oldVersion);
                break;
            case 18:
                new Migration17To18().applyMigration(db, oldVersion);
                break;
            case 19:
                new Migration18To19().applyMigration(db, oldVersion);
                break;
            case 20:
                new Migration19To20().applyMigration(db, oldVersion);
                break;
            case 21:
                new Migration20To21().applyMigration(db, oldVersion);
                break;
            case 22:
                new Migration21To22().applyMigration(db, oldVersion);
                break;
            case 23:
                new Migration22To23().applyMigration(db, oldVersion);
                break;
            case 24:
                new Migration23To24().applyMigration(db, oldVersion);
                break;
        }
    }

    @Override
    public void onCreate(Database db) {
        Log.i("greenDAO", "Creating tables based on Dao Schema.");
        // Passing true makes each CREATE TABLE use IF NOT EXISTS, so tables that are already
        // present are left as they are.
        DaoMaster.createAllTables(db, true);
    }
}
