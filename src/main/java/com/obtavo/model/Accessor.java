package com.obtavo.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.ixvonor.events.EventUserSignInStateChanged;
import com.ixvonor.data.AztecSalesArea;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.IBasketableVisitor;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.prefs.Preferences;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The app's model: the database session, the user's preferences, the current venue, sales area,
 * ordering mode and basket. On first start it loads the venue the app serves from the venue data
 * file in the assets and makes it current.
 */
public class Accessor {

    public static final String VENUE_DATA_FILE = "venue.json";
    private static final String KEY_VENUE = "venue";
    private static final String KEY_SALES_AREAS = "salesAreas";

    private static final Accessor CURRENT = new Accessor();

    private Context mContext;
    private DaoSession mDaoSession;
    private Preferences mPreferences;
    private Basket mCurrentBasket;
    private List<IBasketableVisitor.Basketable> mCurrentBasketResponseItems;

    private Accessor() {
    }

    public static Accessor getCurrent() {
        return CURRENT;
    }

    /**
     * Called by TXDApplication once the database is open.
     */
    public void onApplicationCreate(Context pContext, DaoSession pDaoSession) {
        // The application context, so this process-wide singleton holds no screen.
        mContext = pContext.getApplicationContext();
        mDaoSession = pDaoSession;
        // Preferences must exist before loadVenueData, which reads and writes the current venue.
        mPreferences = new Preferences(mContext);
        mCurrentBasket = null;
        mCurrentBasketResponseItems = null;
        loadVenueData();
        // Creates the global settings row once; later starts find it and leave it alone.
        if (mDaoSession.getDaoAppSettingDao().load(DaoAppSetting.GLOBAL_SETTING_ID) == null) {
            mDaoSession.getDaoAppSettingDao().insert(new DaoAppSetting(DaoAppSetting.GLOBAL_SETTING_ID, false, null));
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public Preferences getPreferences() {
        return mPreferences;
    }

    // ---------------
    // Venue data file
    // ---------------

    /**
     * Loads the venue data file into the database unless its venue is already there, and makes
     * that venue and its first sales area current when no venue is. Each array of the file fills the table of the
     * entity it names (salesAreas: AztecSalesArea, courses: Course, ...); each element's keys are
     * the entity's property names.
     */
    void loadVenueData() {
        JSONObject lData;
        try {
            lData = new JSONObject(Util.readAsset(mContext, VENUE_DATA_FILE));
        } catch (IOException | JSONException e) {
            // Without the venue file the app cannot start, so a read or parse failure is fatal.
            throw new IllegalStateException("Cannot read assets/" + VENUE_DATA_FILE, e);
        }
        JSONObject lVenue = lData.optJSONObject(KEY_VENUE);
        if (lVenue == null) {
            return;
        }
        // A venue without "id" gives 0.
        final long lVenueId = lVenue.optLong("id");
        // The file is imported only while its venue is absent from the database. Once it is there,
        // edits to the file are not applied again.
        if (getVenueById(lVenueId) == null) {
            final Database lDb = mDaoSession.getDatabase();
            // One transaction: either every row of the file is stored or none is.
            lDb.beginTransaction();
            try {
                for (Iterator<String> lKeys = lData.keys(); lKeys.hasNext(); ) {
                    String lKey = lKeys.next();
                    AbstractDao<?, ?> lDao = findDao(lKey);
                    if (lDao == null) {
                        Log.w("TXD/Accessor", "No table for \"" + lKey + "\" of " + VENUE_DATA_FILE);
                        continue;
                    }
                    JSONArray lRows = lData.optJSONArray(lKey);
                    if (lRows == null) {
                        // A single object, such as "venue", is imported as one row. A key whose
                        // value is neither an array nor an object throws here and the import is
                        // rolled back.
                        lRows = new JSONArray().put(lData.getJSONObject(lKey));
                    }
                    for (int i = 0; i < lRows.length(); i++) {
                        insertRow(lDb, lDao, lRows.getJSONObject(i));
                    }
                }
                lDb.setTransactionSuccessful();
            } catch (JSONException e) {
                throw new IllegalStateException("Bad " + VENUE_DATA_FILE, e);
            } finally {
                lDb.endTransaction();
            }
            // The rows were written with raw SQL behind greenDAO's back. Clearing the session's
            // cached entities makes later loads read them.
            mDaoSession.clear();
        }
        if (getCurrentVenue() == null) {
            long lSalesAreaId = -1;
            JSONArray lSalesAreas = lData.optJSONArray(KEY_SALES_AREAS);
            // Picks the first sales area whose "venueId" is this venue's or is missing. With venue
            // 9 and [{id:3,venueId:9},{id:5}], it picks 3. It stays -1 when none matches.
            for (int i = 0; lSalesAreas != null && i < lSalesAreas.length() && lSalesAreaId == -1; i++) {
                JSONObject lSalesArea = lSalesAreas.optJSONObject(i);
                if (lSalesArea.optLong("venueId", lVenueId) == lVenueId) {
                    lSalesAreaId = lSalesArea.optLong("id", -1);
                }
            }
            mPreferences.setVenueId(lVenueId);
            mPreferences.setSalesAreaId(lSalesAreaId);
        }
    }

    /**
     * The DAO of the entity a key names: "salesAreas" gives AztecSalesArea, "venue" Venue, and so
     * on (singular, capitalised, with or without the "Aztec" prefix).
     */
    private AbstractDao<?, ?> findDao(String pKey) {
        // An empty key throws here. Only one trailing "s" is removed: "courses" gives "Course".
        // The first DAO in getAllDaos order that matches wins.
        String lName = Character.toUpperCase(pKey.charAt(0)) + pKey.substring(1);
        if (lName.endsWith("s")) {
            lName = lName.substring(0, lName.length() - 1);
        }
        for (AbstractDao<?, ?> lDao : mDaoSession.getAllDaos()) {
            String lDaoName = lDao.getClass().getSimpleName();
            if (lDaoName.equals(lName + "Dao") || lDaoName.equals("Aztec" + lName + "Dao")) {
                return lDao;
            }
        }
        return null;
    }

    private static void insertRow(Database pDb, AbstractDao<?, ?> pDao, JSONObject pRow) throws JSONException {
        List<String> lColumns = new ArrayList<>();
        List<Object> lValues = new ArrayList<>();
        for (Property lProperty : pDao.getProperties()) {
            // Only properties present in the row are written. INSERT OR REPLACE replaces a row
            // with the same key, and columns left out take their defaults.
            if (!pRow.has(lProperty.name)) {
                continue;
            }
            lColumns.add(lProperty.columnName);
            lValues.add(toColumnValue(lProperty, pRow));
        }
        // Table and column names are quoted; values are bound through "?" placeholders in the same
        // order.
        StringBuilder lSql = new StringBuilder("INSERT OR REPLACE INTO \"").append(pDao.getTablename()).append("\" (");
        StringBuilder lMarks = new StringBuilder();
        for (int i = 0; i < lColumns.size(); i++) {
            lSql.append(i == 0 ? "" : ",").append('"').append(lColumns.get(i)).append('"');
            lMarks.append(i == 0 ? "?" : ",?");
        }
        lSql.append(") VALUES (").append(lMarks).append(')');
        pDb.execSQL(lSql.toString(), lValues.toArray());
    }

    /**
     * The value as greenDAO stores it: booleans as 1/0, dates as milliseconds.
     */
    private static Object toColumnValue(Property pProperty, JSONObject pRow) throws JSONException {
        Object lValue = pRow.get(pProperty.name);
        if (lValue == JSONObject.NULL) {
            return null;
        }
        // Booleans are checked before the property type, so a JSON true stores 1 even in a Date
        // column.
        if (lValue instanceof Boolean) {
            return ((Boolean) lValue) ? 1L : 0L;
        }
        // Date values go through Util.getDate and are stored as epoch milliseconds.
        if (pProperty.type == Date.class) {
            return Util.getDate(pRow, pProperty.name).getTime();
        }
        return lValue;
    }

    // ---------------
    // Venue, sales area, ordering mode
    // ---------------

    public Venue getVenueById(Long pVenueId) {
        // A null id gives null without a lookup.
        return pVenueId == null ? null : mDaoSession.load(Venue.class, pVenueId);
    }

    public Venue getCurrentVenue() {
        return getVenueById(getCurrentVenueId());
    }

    public long getCurrentVenueId() {
        return mPreferences.getVenueId();
    }

    public AztecSalesArea getCurrentSalesArea() {
        long lSalesAreaId = mPreferences.getSalesAreaId();
        // -1 in the preferences means no sales area.
        return lSalesAreaId == -1 ? null : mDaoSession.load(AztecSalesArea.class, lSalesAreaId);
    }

    /**
     * Makes the venue and sales area current; the basket follows the sales area.
     */
    public void setCurrentVenue(Venue pVenue, Long pSalesAreaId) {
        mPreferences.setVenueId(pVenue.getId());
        mPreferences.setSalesAreaId(pSalesAreaId == null ? -1 : pSalesAreaId);
        // The basket belongs to a sales area, so it is dropped and the next getCurrentBasket loads
        // the new area's basket.
        clearCurrentBasket();
    }

    /**
     * The current ordering mode, order-and-pay until another is chosen.
     */
    public Basket.EOrderingMode getOrderingMode() {
        int lId = mPreferences.getOrderingModeId();
        for (Basket.EOrderingMode lMode : Basket.EOrderingMode.values()) {
            if (lMode.getId() == lId) {
                return lMode;
            }
        }
        // An unknown stored id also falls back to order-and-pay.
        return Basket.EOrderingMode.ORDER_AND_PAY;
    }

    /**
     * Sets the ordering mode, of the app and of the current basket alike.
     */
    public void setOrderingMode(Basket.EOrderingMode pMode) {
        mPreferences.setOrderingModeId(pMode.getId());
        // The basket is written only when its order type actually changes.
        if (mCurrentBasket != null && mCurrentBasket.getOrderType() != pMode.getId()) {
            mCurrentBasket.setOrderType(pMode.getId());
            mCurrentBasket.update();
        }
    }

    /**
     * Minutes of wait at the current venue.
     */
    public int currentWaitTime() {
        return StyleHelper.getInstance().getWaitTime();
    }

    // ---------------
    // Basket
    // ---------------

    /**
     * The basket of the current sales area, loaded from the database (created there when it has
     * none) and kept until reset or cleared.
     */
    public Basket getCurrentBasket() {
        if (mCurrentBasket == null) {
            long lSalesAreaId = mPreferences.getSalesAreaId();
            mCurrentBasket = getOrderAndPayBasket(lSalesAreaId == -1 ? null : lSalesAreaId);
            // A basket loaded from the database may carry an older mode; it is brought in line
            // with the app's and saved.
            if (mCurrentBasket.getOrderType() != getOrderingMode().getId()) {
                mCurrentBasket.setOrderType(getOrderingMode().getId());
                mCurrentBasket.update();
            }
        }
        return mCurrentBasket;
    }

    /**
     * The stored basket of a sales area, created when there is none.
     */
    public Basket getOrderAndPayBasket(Long pSalesAreaId) {
        // Scans every stored basket. A null sales area matches only a basket whose sales area is
        // also null.
        for (Basket lBasket : mDaoSession.loadAll(Basket.class)) {
            if (pSalesAreaId == null ? lBasket.getSalesAreaId() == null : pSalesAreaId.equals(lBasket.getSalesAreaId())) {
                prepare(lBasket);
                return lBasket;
            }
        }
        // A new basket starts in order-and-pay mode; getCurrentBasket then aligns it with the
        // app's mode.
        Basket lBasket = new Basket(null, null, pSalesAreaId, Basket.EOrderingMode.ORDER_AND_PAY.getId(), "");
        mDaoSession.insert(lBasket);
        prepare(lBasket);
        return lBasket;
    }

    private void prepare(Basket pBasket) {
        // Attaches the session so the basket's relations can load. Every basket this class returns
        // goes through here.
        pBasket.__setDaoSession(mDaoSession);
        // The venue is set on every load, so a basket always reports the current venue.
        pBasket.venueID = getCurrentVenueId();
        // Null totals become 0 so readers never meet null.
        if (pBasket.basketTotal == null) {
            pBasket.basketTotal = 0d;
        }
        if (pBasket.grandTotal == null) {
            pBasket.grandTotal = 0d;
        }
    }

    /**
     * Makes the current basket read its items, vouchers and rewards from the database again; what
     * the server said about it (totals, tip, basket id, token) stays.
     */
    public void resetCurrentBasket() {
        if (mCurrentBasket != null) {
            // The session is attached again before the lists are reset, so they reload from it.
            mCurrentBasket.__setDaoSession(mDaoSession);
            mCurrentBasket.resetItems();
            mCurrentBasket.resetVouchers();
            mCurrentBasket.resetRewards();
        }
    }

    /**
     * Forgets the current basket; the next getCurrentBasket loads it from the database afresh.
     */
    public void clearCurrentBasket() {
        mCurrentBasket = null;
        mCurrentBasketResponseItems = null;
    }

    public String getCurrentTimeSlot() {
        return getCurrentBasket().getTimeSlot();
    }

    /**
     * The priced lines of the last price check, or null.
     */
    public List<IBasketableVisitor.Basketable> getCurrentBasketResponseItems() {
        return mCurrentBasketResponseItems;
    }

    /**
     * Keeps the priced lines; their basket items are attached to the session so that their
     * relations (display record, children) load.
     */
    public void setCurrentBasketResponseItems(List<IBasketableVisitor.Basketable> pItems) {
        if (pItems != null) {
            for (IBasketableVisitor.Basketable lItem : pItems) {
                if (lItem instanceof BasketItem) {
                    ((BasketItem) lItem).__setDaoSession(mDaoSession);
                }
            }
        }
        mCurrentBasketResponseItems = pItems;
    }

    public void resetCurrentBasketResponseItemsCache() {
        mCurrentBasketResponseItems = null;
    }

    // ---------------
    // User and device
    // ---------------

    public boolean isSignedIn() {
        return mPreferences.getIsSignedIn();
    }

    /**
     * Ends the user's session (token, profile, loyalty code, e-mail) and posts
     * EventUserSignInStateChanged(false).
     */
    public void signOut() {
        mPreferences.setXAuthToken(null);
        mPreferences.setUserProfile(null);
        mPreferences.setLoyaltyCode(null);
        mPreferences.setEmailAddress(null);
        EventBus.getDefault().post(new EventUserSignInStateChanged(false));
    }

    public String getLoyaltyCode() {
        return mPreferences.getLoyaltyCode();
    }

    public boolean hasAskedForLocationInbasket() {
        return mPreferences.hasAskedForLocationInBasket();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager lManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo lInfo = lManager == null ? null : lManager.getActiveNetworkInfo();
        return lInfo != null && lInfo.isConnected();
    }

    /**
     * Facebook sign-in can be offered once the SDK is initialised.
     */
    public boolean isFacebookPlausable(Context pContext) {
        return FacebookSdk.isInitialized();
    }
}
