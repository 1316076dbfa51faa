/*
 * Sets up a local SQLite schema of many entity tables and hands out sessions over it. The
 * constructor registers each DAO class, which fills the inherited config map that both newSession
 * methods pass into DaoSession. The open helpers tie the version stored in the database file to
 * SCHEMA_VERSION. A new file gets createAllTables, and the development helper answers any upgrade
 * by dropping every table and recreating it, losing all rows. Adding an entity means adding its
 * DAO to createAllTables, dropAllTables and the constructor. Otherwise it will lack a table,
 * survive a reset, or have no config in sessions.
 */
package com.ixvonor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Converts between {@link Database} and data access object (DAO) sessions. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link OpenHelper#onCreate(Database)} - WARNING: Drops all
     * table on Upgrade! Use only during development.
     *
     */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Opens with the default cursor factory; the file is named by name and versioned with
         * SCHEMA_VERSION through OpenHelper.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * Same as the constructor above, but lets the caller supply the cursor factory used for
         * queries on this database.
         */
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Runs when the file on disk holds a lower schema version than SCHEMA_VERSION, for example
         * 23 against 24. No migration is attempted, so every stored row is lost.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table an older schema never had does not stop the drop
            // partway through.
            dropAllTables(db, true);
            // Runs only after the drop, so onCreate, which passes false for ifNotExists, starts
            // from a database with none of these tables.
            onCreate(db);
        }
    }

    /**
     * Handed to the open helper, which compares it with the version stored in the file, and to
     * AbstractDaoMaster. Raising it sends existing installs through onUpgrade on their next open.
     */
    public static final int SCHEMA_VERSION = 24;

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     *
     * @return The {@link DaoSession} object to manage all DAOs
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Getting the writable database is what triggers onCreate or onUpgrade, so a dev session
        // on an older file wipes it before the session exists. Each call builds a fresh helper and
        // DaoMaster.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        // Uses the session identity scope; see newSession() below.
        return daoMaster.newSession();
    }

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Passes the same ifNotExists flag to each DAO's createTable. True lets this run on a
        // database that already holds some of the tables.
        FavouriteDao.createTable(db, ifNotExists);
        CountyDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        RearMenuItemDao.createTable(db, ifNotExists);
        OfferDao.createTable(db, ifNotExists);
        UpsellGroupDao.createTable(db, ifNotExists);
        ChoiceGroupDisplayRecordDao.createTable(db, ifNotExists);
        HomePageDao.createTable(db, ifNotExists);
        DaoFilterGroupDao.createTable(db, ifNotExists);
        BasketDao.createTable(db, ifNotExists);
        DaoVoucherDao.createTable(db, ifNotExists);
        SpecialPromotionDao.createTable(db, ifNotExists);
        DaoVaultedCardDao.createTable(db, ifNotExists);
        VenueDao.createTable(db, ifNotExists);
        MenuDisplayGroupItemDao.createTable(db, ifNotExists);
        ApiHistoryDao.createTable(db, ifNotExists);
        AztecSalesAreaDao.createTable(db, ifNotExists);
        BillBasketItemDao.createTable(db, ifNotExists);
        AztecChoiceDao.createTable(db, ifNotExists);
        DaoLapseDao.createTable(db, ifNotExists);
        DaoVenueMetadataDao.createTable(db, ifNotExists);
        ExternalLinkDao.createTable(db, ifNotExists);
        MenuDisplayGroupDao.createTable(db, ifNotExists);
        OpenAccountDao.createTable(db, ifNotExists);
        MenuDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        AztecProductDao.createTable(db, ifNotExists);
        PortionChoiceGroupDisplayDao.createTable(db, ifNotExists);
        DaoFilterSettingDao.createTable(db, ifNotExists);
        BasketItemDao.createTable(db, ifNotExists);
        JoinDisplayRecordToKeywordDao.createTable(db, ifNotExists);
        JoinKeywordToDisplayRecordDao.createTable(db, ifNotExists);
        JoinChoiceToChoiceGroupDisplayRecordDao.createTable(db, ifNotExists);
        JoinChoiceGroupToDisplayRecordDao.createTable(db, ifNotExists);
        JoinVenueServiceModeDao.createTable(db, ifNotExists);
        LoyaltyCardDao.createTable(db, ifNotExists);
        DisplayRecordDao.createTable(db, ifNotExists);
        JoinProductToDisplayRecordDao.createTable(db, ifNotExists);
        AztecPortionDao.createTable(db, ifNotExists);
        BillItemDao.createTable(db, ifNotExists);
        UpsellGroupItemDao.createTable(db, ifNotExists);
        ServiceModeDao.createTable(db, ifNotExists);
        AztecChoiceGroupDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        CurrencyDao.createTable(db, ifNotExists);
        CourseDao.createTable(db, ifNotExists);
        BannerDao.createTable(db, ifNotExists);
        AztecTableDao.createTable(db, ifNotExists);
        OpeningTimeDao.createTable(db, ifNotExists);
        DaoAppSettingDao.createTable(db, ifNotExists);
        VenueImageDao.createTable(db, ifNotExists);
        RearMenuDao.createTable(db, ifNotExists);
        PortionRatioDao.createTable(db, ifNotExists);
        RewardItemDao.createTable(db, ifNotExists);
        KeywordDao.createTable(db, ifNotExists);
        AztecDivisionDao.createTable(db, ifNotExists);
        DaoFilterGroupItemDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Walks the same DAOs as createAllTables, handing each the ifExists flag. DevOpenHelper
        // passes true so this can run against a database from any older schema.
        FavouriteDao.dropTable(db, ifExists);
        CountyDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        RearMenuItemDao.dropTable(db, ifExists);
        OfferDao.dropTable(db, ifExists);
        UpsellGroupDao.dropTable(db, ifExists);
        ChoiceGroupDisplayRecordDao.dropTable(db, ifExists);
        HomePageDao.dropTable(db, ifExists);
        DaoFilterGroupDao.dropTable(db, ifExists);
        BasketDao.dropTable(db, ifExists);
        DaoVoucherDao.dropTable(db, ifExists);
        SpecialPromotionDao.dropTable(db, ifExists);
        DaoVaultedCardDao.dropTable(db, ifExists);
        VenueDao.dropTable(db, ifExists);
        MenuDisplayGroupItemDao.dropTable(db, ifExists);
        ApiHistoryDao.dropTable(db, ifExists);
        AztecSalesAreaDao.dropTable(db, ifExists);
        BillBasketItemDao.dropTable(db, ifExists);
        AztecChoiceDao.dropTable(db, ifExists);
        DaoLapseDao.dropTable(db, ifExists);
        DaoVenueMetadataDao.dropTable(db, ifExists);
        ExternalLinkDao.dropTable(db, ifExists);
        MenuDisplayGroupDao.dropTable(db, ifExists);
        OpenAccountDao.dropTable(db, ifExists);
        MenuDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        AztecProductDao.dropTable(db, ifExists);
        PortionChoiceGroupDisplayDao.dropTable(db, ifExists);
        DaoFilterSettingDao.dropTable(db, ifExists);
        BasketItemDao.dropTable(db, ifExists);
        JoinDisplayRecordToKeywordDao.dropTable(db, ifExists);
        JoinKeywordToDisplayRecordDao.dropTable(db, ifExists);
        JoinChoiceToChoiceGroupDisplayRecordDao.dropTable(db, ifExists);
        JoinChoiceGroupToDisplayRecordDao.dropTable(db, ifExists);
        JoinVenueServiceModeDao.dropTable(db, ifExists);
        LoyaltyCardDao.dropTable(db, ifExists);
        DisplayRecordDao.dropTable(db, ifExists);
        JoinProductToDisplayRecordDao.dropTable(db, ifExists);
        AztecPortionDao.dropTable(db, ifExists);
        BillItemDao.dropTable(db, ifExists);
        UpsellGroupItemDao.dropTable(db, ifExists);
        ServiceModeDao.dropTable(db, ifExists);
        AztecChoiceGroupDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        CurrencyDao.dropTable(db, ifExists);
        CourseDao.dropTable(db, ifExists);
        BannerDao.dropTable(db, ifExists);
        AztecTableDao.dropTable(db, ifExists);
        OpeningTimeDao.dropTable(db, ifExists);
        DaoAppSettingDao.dropTable(db, ifExists);
        VenueImageDao.dropTable(db, ifExists);
        RearMenuDao.dropTable(db, ifExists);
        PortionRatioDao.dropTable(db, ifExists);
        RewardItemDao.dropTable(db, ifExists);
        KeywordDao.dropTable(db, ifExists);
        AztecDivisionDao.dropTable(db, ifExists);
        DaoFilterGroupItemDao.dropTable(db, ifExists);
    }

    /** OpenHelper which creates Schema on create. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * Passes SCHEMA_VERSION so the platform helper can compare it with the version stored in
         * the file and choose between onCreate and onUpgrade. The class is abstract, so a subclass
         * such as DevOpenHelper is what gets instantiated.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /**
         * Cursor-factory variant of the constructor above, with the same schema version.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Called only when the file has no schema yet, which is why ifNotExists can be false here.
         */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Wraps a raw platform database in StandardDatabase so both constructors share the
     * Database-based path below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * super stores db and the schema version. Each registerDaoClass then adds that DAO's config to
     * daoConfigMap, which both newSession methods hand to DaoSession. Keeping this list in the
     * same order as the create and drop lists makes an omission easy to spot.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FavouriteDao.class);
        registerDaoClass(CountyDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(RearMenuItemDao.class);
        registerDaoClass(OfferDao.class);
        registerDaoClass(UpsellGroupDao.class);
        registerDaoClass(ChoiceGroupDisplayRecordDao.class);
        registerDaoClass(HomePageDao.class);
        registerDaoClass(DaoFilterGroupDao.class);
        registerDaoClass(BasketDao.class);
        registerDaoClass(DaoVoucherDao.class);
        registerDaoClass(SpecialPromotionDao.class);
        registerDaoClass(DaoVaultedCardDao.class);
        registerDaoClass(VenueDao.class);
        registerDaoClass(MenuDisplayGroupItemDao.class);
        registerDaoClass(ApiHistoryDao.class);
        registerDaoClass(AztecSalesAreaDao.class);
        registerDaoClass(BillBasketItemDao.class);
        registerDaoClass(AztecChoiceDao.class);
        registerDaoClass(DaoLapseDao.class);
        registerDaoClass(DaoVenueMetadataDao.class);
        registerDaoClass(ExternalLinkDao.class);
        registerDaoClass(MenuDisplayGroupDao.class);
        registerDaoClass(OpenAccountDao.class);
        registerDaoClass(MenuDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(AztecProductDao.class);
        registerDaoClass(PortionChoiceGroupDisplayDao.class);
        registerDaoClass(DaoFilterSettingDao.class);
        registerDaoClass(BasketItemDao.class);
        registerDaoClass(JoinDisplayRecordToKeywordDao.class);
        registerDaoClass(JoinKeywordToDisplayRecordDao.class);
        registerDaoClass(JoinChoiceToChoiceGroupDisplayRecordDao.class);
        registerDaoClass(JoinChoiceGroupToDisplayRecordDao.class);
        registerDaoClass(JoinVenueServiceModeDao.class);
        registerDaoClass(LoyaltyCardDao.class);
        registerDaoClass(DisplayRecordDao.class);
        registerDaoClass(JoinProductToDisplayRecordDao.class);
        registerDaoClass(AztecPortionDao.class);
        registerDaoClass(BillItemDao.class);
        registerDaoClass(UpsellGroupItemDao.class);
        registerDaoClass(ServiceModeDao.class);
        registerDaoClass(AztecChoiceGroupDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(CurrencyDao.class);
        registerDaoClass(CourseDao.class);
        registerDaoClass(BannerDao.class);
        registerDaoClass(AztecTableDao.class);
        registerDaoClass(OpeningTimeDao.class);
        registerDaoClass(DaoAppSettingDao.class);
        registerDaoClass(VenueImageDao.class);
        registerDaoClass(RearMenuDao.class);
        registerDaoClass(PortionRatioDao.class);
        registerDaoClass(RewardItemDao.class);
        registerDaoClass(KeywordDao.class);
        registerDaoClass(AztecDivisionDao.class);
        registerDaoClass(DaoFilterGroupItemDao.class);
    }

    /**
     * With the session identity scope, an entity loaded twice within one session comes back as the
     * same object, cached for the life of that session.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the scope, for example IdentityScopeType.None to skip caching so that
     * each query builds new objects.
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
