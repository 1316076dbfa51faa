/*
 * Sets up one greenDAO session over a database for all the entity DAOs listed below. The
 * constructor works in three passes that must stay in this order. First it copies each DAO's
 * config from the shared map and gives the copy an identity scope of the requested type. Then it
 * builds each DAO on its scoped config and this session. Last it registers every DAO under its
 * entity class, so the base session's generic calls can find it. The copied configs stay as fields
 * because clear() needs them to empty each cache, and some DAOs also get typed getters.
 */
package com.ixvonor.data;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Config copies owned by this session, one per DAO. Each holds that DAO's identity scope,
     * which clear() empties; the constructor's map is only read and copied, never scoped.
     */
    private final DaoConfig favouriteDaoConfig;
    private final DaoConfig countyDaoConfig;
    private final DaoConfig countryDaoConfig;
    private final DaoConfig rearMenuItemDaoConfig;
    private final DaoConfig offerDaoConfig;
    private final DaoConfig upsellGroupDaoConfig;
    private final DaoConfig choiceGroupDisplayRecordDaoConfig;
    private final DaoConfig homePageDaoConfig;
    private final DaoConfig daoFilterGroupDaoConfig;
    private final DaoConfig basketDaoConfig;
    private final DaoConfig daoVoucherDaoConfig;
    private final DaoConfig specialPromotionDaoConfig;
    private final DaoConfig daoVaultedCardDaoConfig;
    private final DaoConfig venueDaoConfig;
    private final DaoConfig menuDisplayGroupItemDaoConfig;
    private final DaoConfig apiHistoryDaoConfig;
    private final DaoConfig aztecSalesAreaDaoConfig;
    private final DaoConfig billBasketItemDaoConfig;
    private final DaoConfig aztecChoiceDaoConfig;
    /**
     * DAO_LAPSE is keyed by a text ID, so under a session scope greenDAO caches these entities by
     * object key rather than by a numeric key.
     */
    private final DaoConfig daoLapseDaoConfig;
    private final DaoConfig daoVenueMetadataDaoConfig;
    private final DaoConfig externalLinkDaoConfig;
    private final DaoConfig menuDisplayGroupDaoConfig;
    private final DaoConfig openAccountDaoConfig;
    private final DaoConfig menuDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig aztecProductDaoConfig;
    private final DaoConfig portionChoiceGroupDisplayDaoConfig;
    private final DaoConfig daoFilterSettingDaoConfig;
    private final DaoConfig basketItemDaoConfig;
    private final DaoConfig joinDisplayRecordToKeywordDaoConfig;
    private final DaoConfig joinKeywordToDisplayRecordDaoConfig;
    private final DaoConfig joinChoiceToChoiceGroupDisplayRecordDaoConfig;
    private final DaoConfig joinChoiceGroupToDisplayRecordDaoConfig;
    private final DaoConfig joinVenueServiceModeDaoConfig;
    private final DaoConfig loyaltyCardDaoConfig;
    private final DaoConfig displayRecordDaoConfig;
    private final DaoConfig joinProductToDisplayRecordDaoConfig;
    private final DaoConfig aztecPortionDaoConfig;
    private final DaoConfig billItemDaoConfig;
    private final DaoConfig upsellGroupItemDaoConfig;
    private final DaoConfig serviceModeDaoConfig;
    private final DaoConfig aztecChoiceGroupDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig currencyDaoConfig;
    private final DaoConfig courseDaoConfig;
    private final DaoConfig bannerDaoConfig;
    private final DaoConfig aztecTableDaoConfig;
    private final DaoConfig openingTimeDaoConfig;
    private final DaoConfig daoAppSettingDaoConfig;
    private final DaoConfig venueImageDaoConfig;
    private final DaoConfig rearMenuDaoConfig;
    private final DaoConfig portionRatioDaoConfig;
    private final DaoConfig rewardItemDaoConfig;
    private final DaoConfig keywordDaoConfig;
    private final DaoConfig aztecDivisionDaoConfig;
    private final DaoConfig daoFilterGroupItemDaoConfig;

    /**
     * Each DAO is created once in the constructor and every field is final, so the set of DAOs a
     * session offers is fixed when it is built.
     */
    private final FavouriteDao favouriteDao;
    private final CountyDao countyDao;
    private final CountryDao countryDao;
    private final RearMenuItemDao rearMenuItemDao;
    private final OfferDao offerDao;
    private final UpsellGroupDao upsellGroupDao;
    private final ChoiceGroupDisplayRecordDao choiceGroupDisplayRecordDao;
    private final HomePageDao homePageDao;
    /**
     * This is one of three DAOs whose entities only extend IdEntity and whose DAO classes extend
     * IdEntityDao. They differ by table name, and each still has its own config and cache here.
     */
    private final DaoFilterGroupDao daoFilterGroupDao;
    private final BasketDao basketDao;
    private final DaoVoucherDao daoVoucherDao;
    private final SpecialPromotionDao specialPromotionDao;
    private final DaoVaultedCardDao daoVaultedCardDao;
    private final VenueDao venueDao;
    private final MenuDisplayGroupItemDao menuDisplayGroupItemDao;
    private final ApiHistoryDao apiHistoryDao;
    private final AztecSalesAreaDao aztecSalesAreaDao;
    private final BillBasketItemDao billBasketItemDao;
    private final AztecChoiceDao aztecChoiceDao;
    /**
     * DaoLapse.handle and DaoLapse.renew read and write through this DAO by way of
     * getDaoLapseDao().
     */
    private final DaoLapseDao daoLapseDao;
    private final DaoVenueMetadataDao daoVenueMetadataDao;
    private final ExternalLinkDao externalLinkDao;
    private final MenuDisplayGroupDao menuDisplayGroupDao;
    private final OpenAccountDao openAccountDao;
    private final MenuDao menuDao;
    private final UserDao userDao;
    private final AztecProductDao aztecProductDao;
    private final PortionChoiceGroupDisplayDao portionChoiceGroupDisplayDao;
    private final DaoFilterSettingDao daoFilterSettingDao;
    private final BasketItemDao basketItemDao;
    private final JoinDisplayRecordToKeywordDao joinDisplayRecordToKeywordDao;
    private final JoinKeywordToDisplayRecordDao joinKeywordToDisplayRecordDao;
    private final JoinChoiceToChoiceGroupDisplayRecordDao joinChoiceToChoiceGroupDisplayRecordDao;
    private final JoinChoiceGroupToDisplayRecordDao joinChoiceGroupToDisplayRecordDao;
    private final JoinVenueServiceModeDao joinVenueServiceModeDao;
    private final LoyaltyCardDao loyaltyCardDao;
    private final DisplayRecordDao displayRecordDao;
    private final JoinProductToDisplayRecordDao joinProductToDisplayRecordDao;
    private final AztecPortionDao aztecPortionDao;
    private final BillItemDao billItemDao;
    private final UpsellGroupItemDao upsellGroupItemDao;
    private final ServiceModeDao serviceModeDao;
    private final AztecChoiceGroupDao aztecChoiceGroupDao;
    private final CityDao cityDao;
    private final CurrencyDao currencyDao;
    private final CourseDao courseDao;
    private final BannerDao bannerDao;
    private final AztecTableDao aztecTableDao;
    private final OpeningTimeDao openingTimeDao;
    private final DaoAppSettingDao daoAppSettingDao;
    private final VenueImageDao venueImageDao;
    private final RearMenuDao rearMenuDao;
    private final PortionRatioDao portionRatioDao;
    private final RewardItemDao rewardItemDao;
    private final KeywordDao keywordDao;
    private final AztecDivisionDao aztecDivisionDao;
    private final DaoFilterGroupItemDao daoFilterGroupItemDao;

    /**
     * Expects daoConfigMap to hold an entry for every DAO class named below. For a missing one,
     * get() returns null and the following clone() throws NullPointerException, so no session is
     * made. The same scope type is applied to every config.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Java requires the superclass call first; it hands the database to the base session.
        super(db);

        // The config is cloned rather than used directly, so the identity scope set next belongs
        // to this session alone. Another session built from the same map starts with its own empty
        // cache.
        favouriteDaoConfig = daoConfigMap.get(FavouriteDao.class).clone();
        // With IdentityScopeType.Session, repeated loads of one key return the same object until
        // clear(). With None, no cache is set and each load builds a fresh object from the row.
        favouriteDaoConfig.initIdentityScope(type);

        countyDaoConfig = daoConfigMap.get(CountyDao.class).clone();
        // Every pair repeats the same two steps, clone then scope. Leaving out the second step for
        // one DAO would leave only that DAO uncached while the rest cache.
        countyDaoConfig.initIdentityScope(type);

        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        countryDaoConfig.initIdentityScope(type);

        rearMenuItemDaoConfig = daoConfigMap.get(RearMenuItemDao.class).clone();
        rearMenuItemDaoConfig.initIdentityScope(type);

        offerDaoConfig = daoConfigMap.get(OfferDao.class).clone();
        offerDaoConfig.initIdentityScope(type);

        upsellGroupDaoConfig = daoConfigMap.get(UpsellGroupDao.class).clone();
        upsellGroupDaoConfig.initIdentityScope(type);

        choiceGroupDisplayRecordDaoConfig = daoConfigMap.get(ChoiceGroupDisplayRecordDao.class).clone();
        choiceGroupDisplayRecordDaoConfig.initIdentityScope(type);

        homePageDaoConfig = daoConfigMap.get(HomePageDao.class).clone();
        homePageDaoConfig.initIdentityScope(type);

        // The map is keyed by the concrete DAO class, so each of the three IdEntityDao subclasses
        // finds its own config even though they share a base class.
        daoFilterGroupDaoConfig = daoConfigMap.get(DaoFilterGroupDao.class).clone();
        daoFilterGroupDaoConfig.initIdentityScope(type);

        basketDaoConfig = daoConfigMap.get(BasketDao.class).clone();
        basketDaoConfig.initIdentityScope(type);

        daoVoucherDaoConfig = daoConfigMap.get(DaoVoucherDao.class).clone();
        daoVoucherDaoConfig.initIdentityScope(type);

        specialPromotionDaoConfig = daoConfigMap.get(SpecialPromotionDao.class).clone();
        specialPromotionDaoConfig.initIdentityScope(type);

        daoVaultedCardDaoConfig = daoConfigMap.get(DaoVaultedCardDao.class).clone();
        daoVaultedCardDaoConfig.initIdentityScope(type);

        venueDaoConfig = daoConfigMap.get(VenueDao.class).clone();
        venueDaoConfig.initIdentityScope(type);

        menuDisplayGroupItemDaoConfig = daoConfigMap.get(MenuDisplayGroupItemDao.class).clone();
        menuDisplayGroupItemDaoConfig.initIdentityScope(type);

        apiHistoryDaoConfig = daoConfigMap.get(ApiHistoryDao.class).clone();
        apiHistoryDaoConfig.initIdentityScope(type);

        aztecSalesAreaDaoConfig = daoConfigMap.get(AztecSalesAreaDao.class).clone();
        aztecSalesAreaDaoConfig.initIdentityScope(type);

        billBasketItemDaoConfig = daoConfigMap.get(BillBasketItemDao.class).clone();
        billBasketItemDaoConfig.initIdentityScope(type);

        aztecChoiceDaoConfig = daoConfigMap.get(AztecChoiceDao.class).clone();
        aztecChoiceDaoConfig.initIdentityScope(type);

        // The lapse config gets the same scope type as all others. Under a session scope, the
        // DaoLapse that DaoLapse.handle loads may therefore come from memory rather than from a
        // fresh read of the row.
        daoLapseDaoConfig = daoConfigMap.get(DaoLapseDao.class).clone();
        daoLapseDaoConfig.initIdentityScope(type);

        daoVenueMetadataDaoConfig = daoConfigMap.get(DaoVenueMetadataDao.class).clone();
        daoVenueMetadataDaoConfig.initIdentityScope(type);

        externalLinkDaoConfig = daoConfigMap.get(ExternalLinkDao.class).clone();
        externalLinkDaoConfig.initIdentityScope(type);

        menuDisplayGroupDaoConfig = daoConfigMap.get(MenuDisplayGroupDao.class).clone();
        menuDisplayGroupDaoConfig.initIdentityScope(type);

        openAccountDaoConfig = daoConfigMap.get(OpenAccountDao.class).clone();
        openAccountDaoConfig.initIdentityScope(type);

        menuDaoConfig = daoConfigMap.get(MenuDao.class).clone();
        menuDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        aztecProductDaoConfig = daoConfigMap.get(AztecProductDao.class).clone();
        aztecProductDaoConfig.initIdentityScope(type);

        portionChoiceGroupDisplayDaoConfig = daoConfigMap.get(PortionChoiceGroupDisplayDao.class).clone();
        portionChoiceGroupDisplayDaoConfig.initIdentityScope(type);

        daoFilterSettingDaoConfig = daoConfigMap.get(DaoFilterSettingDao.class).clone();
        daoFilterSettingDaoConfig.initIdentityScope(type);

        basketItemDaoConfig = daoConfigMap.get(BasketItemDao.class).clone();
        basketItemDaoConfig.initIdentityScope(type);

        joinDisplayRecordToKeywordDaoConfig = daoConfigMap.get(JoinDisplayRecordToKeywordDao.class).clone();
        joinDisplayRecordToKeywordDaoConfig.initIdentityScope(type);

        joinKeywordToDisplayRecordDaoConfig = daoConfigMap.get(JoinKeywordToDisplayRecordDao.class).clone();
        joinKeywordToDisplayRecordDaoConfig.initIdentityScope(type);

        // Join DAOs get their own configs and scopes just like the entity DAOs, so join rows are
        // cached and cleared by the same rules.
        joinChoiceToChoiceGroupDisplayRecordDaoConfig = daoConfigMap.get(JoinChoiceToChoiceGroupDisplayRecordDao.class).clone();
        joinChoiceToChoiceGroupDisplayRecordDaoConfig.initIdentityScope(type);

        joinChoiceGroupToDisplayRecordDaoConfig = daoConfigMap.get(JoinChoiceGroupToDisplayRecordDao.class).clone();
        joinChoiceGroupToDisplayRecordDaoConfig.initIdentityScope(type);

        joinVenueServiceModeDaoConfig = daoConfigMap.get(JoinVenueServiceModeDao.class).clone();
        joinVenueServiceModeDaoConfig.initIdentityScope(type);

        loyaltyCardDaoConfig = daoConfigMap.get(LoyaltyCardDao.class).clone();
        loyaltyCardDaoConfig.initIdentityScope(type);

        displayRecordDaoConfig = daoConfigMap.get(DisplayRecordDao.class).clone();
        displayRecordDaoConfig.initIdentityScope(type);

        joinProductToDisplayRecordDaoConfig = daoConfigMap.get(JoinProductToDisplayRecordDao.class).clone();
        joinProductToDisplayRecordDaoConfig.initIdentityScope(type);

        aztecPortionDaoConfig = daoConfigMap.get(AztecPortionDao.class).clone();
        aztecPortionDaoConfig.initIdentityScope(type);

        billItemDaoConfig = daoConfigMap.get(BillItemDao.class).clone();
        billItemDaoConfig.initIdentityScope(type);

        upsellGroupItemDaoConfig = daoConfigMap.get(UpsellGroupItemDao.class).clone();
        upsellGroupItemDaoConfig.initIdentityScope(type);

        serviceModeDaoConfig = daoConfigMap.get(ServiceModeDao.class).clone();
        serviceModeDaoConfig.initIdentityScope(type);

        aztecChoiceGroupDaoConfig = daoConfigMap.get(AztecChoiceGroupDao.class).clone();
        aztecChoiceGroupDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        currencyDaoConfig = daoConfigMap.get(CurrencyDao.class).clone();
        currencyDaoConfig.initIdentityScope(type);

        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        bannerDaoConfig = daoConfigMap.get(BannerDao.class).clone();
        bannerDaoConfig.initIdentityScope(type);

        aztecTableDaoConfig = daoConfigMap.get(AztecTableDao.class).clone();
        aztecTableDaoConfig.initIdentityScope(type);

        openingTimeDaoConfig = daoConfigMap.get(OpeningTimeDao.class).clone();
        openingTimeDaoConfig.initIdentityScope(type);

        daoAppSettingDaoConfig = daoConfigMap.get(DaoAppSettingDao.class).clone();
        daoAppSettingDaoConfig.initIdentityScope(type);

        venueImageDaoConfig = daoConfigMap.get(VenueImageDao.class).clone();
        venueImageDaoConfig.initIdentityScope(type);

        rearMenuDaoConfig = daoConfigMap.get(RearMenuDao.class).clone();
        rearMenuDaoConfig.initIdentityScope(type);

        portionRatioDaoConfig = daoConfigMap.get(PortionRatioDao.class).clone();
        portionRatioDaoConfig.initIdentityScope(type);

        rewardItemDaoConfig = daoConfigMap.get(RewardItemDao.class).clone();
        rewardItemDaoConfig.initIdentityScope(type);

        keywordDaoConfig = daoConfigMap.get(KeywordDao.class).clone();
        keywordDaoConfig.initIdentityScope(type);

        aztecDivisionDaoConfig = daoConfigMap.get(AztecDivisionDao.class).clone();
        aztecDivisionDaoConfig.initIdentityScope(type);

        // The order among these config pairs carries no meaning. What matters is that every config
        // is cloned and scoped before the DAO that uses it is built below.
        daoFilterGroupItemDaoConfig = daoConfigMap.get(DaoFilterGroupItemDao.class).clone();
        daoFilterGroupItemDaoConfig.initIdentityScope(type);

        // The DAOs come after the configs because each one takes its config's identity scope when
        // it is constructed. If a scope were set afterwards, that DAO would run without a cache.
        // Passing this gives each DAO a link back to the session.
        favouriteDao = new FavouriteDao(favouriteDaoConfig, this);
        countyDao = new CountyDao(countyDaoConfig, this);
        countryDao = new CountryDao(countryDaoConfig, this);
        rearMenuItemDao = new RearMenuItemDao(rearMenuItemDaoConfig, this);
        offerDao = new OfferDao(offerDaoConfig, this);
        upsellGroupDao = new UpsellGroupDao(upsellGroupDaoConfig, this);
        choiceGroupDisplayRecordDao = new ChoiceGroupDisplayRecordDao(choiceGroupDisplayRecordDaoConfig, this);
        homePageDao = new HomePageDao(homePageDaoConfig, this);
        daoFilterGroupDao = new DaoFilterGroupDao(daoFilterGroupDaoConfig, this);
        basketDao = new BasketDao(basketDaoConfig, this);
        daoVoucherDao = new DaoVoucherDao(daoVoucherDaoConfig, this);
        specialPromotionDao = new SpecialPromotionDao(specialPromotionDaoConfig, this);
        daoVaultedCardDao = new DaoVaultedCardDao(daoVaultedCardDaoConfig, this);
        venueDao = new VenueDao(venueDaoConfig, this);
        menuDisplayGroupItemDao = new MenuDisplayGroupItemDao(menuDisplayGroupItemDaoConfig, this);
        apiHistoryDao = new ApiHistoryDao(apiHistoryDaoConfig, this);
        aztecSalesAreaDao = new AztecSalesAreaDao(aztecSalesAreaDaoConfig, this);
        billBasketItemDao = new BillBasketItemDao(billBasketItemDaoConfig, this);
        aztecChoiceDao = new AztecChoiceDao(aztecChoiceDaoConfig, this);
        // Built on the text-keyed lapse config; getDaoLapseDao() hands out this same instance for
        // the life of the session.
        daoLapseDao = new DaoLapseDao(daoLapseDaoConfig, this);
        daoVenueMetadataDao = new DaoVenueMetadataDao(daoVenueMetadataDaoConfig, this);
        externalLinkDao = new ExternalLinkDao(externalLinkDaoConfig, this);
        menuDisplayGroupDao = new MenuDisplayGroupDao(menuDisplayGroupDaoConfig, this);
        openAccountDao = new OpenAccountDao(openAccountDaoConfig, this);
        menuDao = new MenuDao(menuDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        aztecProductDao = new AztecProductDao(aztecProductDaoConfig, this);
        portionChoiceGroupDisplayDao = new PortionChoiceGroupDisplayDao(portionChoiceGroupDisplayDaoConfig, this);
        // The filter-setting DAO has its own config, so its cache is separate from those of the
        // two filter-group DAOs.
        daoFilterSettingDao = new DaoFilterSettingDao(daoFilterSettingDaoConfig, this);
        basketItemDao = new BasketItemDao(basketItemDaoConfig, this);
        joinDisplayRecordToKeywordDao = new JoinDisplayRecordToKeywordDao(joinDisplayRecordToKeywordDaoConfig, this);
        joinKeywordToDisplayRecordDao = new JoinKeywordToDisplayRecordDao(joinKeywordToDisplayRecordDaoConfig, this);
        joinChoiceToChoiceGroupDisplayRecordDao = new JoinChoiceToChoiceGroupDisplayRecordDao(joinChoiceToChoiceGroupDisplayRecordDaoConfig, this);
        joinChoiceGroupToDisplayRecordDao = new JoinChoiceGroupToDisplayRecordDao(joinChoiceGroupToDisplayRecordDaoConfig, this);
        joinVenueServiceModeDao = new JoinVenueServiceModeDao(joinVenueServiceModeDaoConfig, this);
        loyaltyCardDao = new LoyaltyCardDao(loyaltyCardDaoConfig, this);
        displayRecordDao = new DisplayRecordDao(displayRecordDaoConfig, this);
        joinProductToDisplayRecordDao = new JoinProductToDisplayRecordDao(joinProductToDisplayRecordDaoConfig, this);
        aztecPortionDao = new AztecPortionDao(aztecPortionDaoConfig, this);
        billItemDao = new BillItemDao(billItemDaoConfig, this);
        upsellGroupItemDao = new UpsellGroupItemDao(upsellGroupItemDaoConfig, this);
        serviceModeDao = new ServiceModeDao(serviceModeDaoConfig, this);
        aztecChoiceGroupDao = new AztecChoiceGroupDao(aztecChoiceGroupDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        currencyDao = new CurrencyDao(currencyDaoConfig, this);
        courseDao = new CourseDao(courseDaoConfig, this);
        bannerDao = new BannerDao(bannerDaoConfig, this);
        aztecTableDao = new AztecTableDao(aztecTableDaoConfig, this);
        openingTimeDao = new OpeningTimeDao(openingTimeDaoConfig, this);
        daoAppSettingDao = new DaoAppSettingDao(daoAppSettingDaoConfig, this);
        venueImageDao = new VenueImageDao(venueImageDaoConfig, this);
        rearMenuDao = new RearMenuDao(rearMenuDaoConfig, this);
        portionRatioDao = new PortionRatioDao(portionRatioDaoConfig, this);
        rewardItemDao = new RewardItemDao(rewardItemDaoConfig, this);
        keywordDao = new KeywordDao(keywordDaoConfig, this);
        aztecDivisionDao = new AztecDivisionDao(aztecDivisionDaoConfig, this);
        // This is the last DAO built, so every DAO field is set before any registration starts.
        daoFilterGroupItemDao = new DaoFilterGroupItemDao(daoFilterGroupItemDaoConfig, this);

        // Registration ties each entity class to its DAO in the base session, so generic calls
        // such as insert(entity), load(Class, key) or getDao(Class) reach the right DAO. An entity
        // class without an entry here has no DAO in this session.
        registerDao(Favourite.class, favouriteDao);
        registerDao(County.class, countyDao);
        registerDao(Country.class, countryDao);
        registerDao(RearMenuItem.class, rearMenuItemDao);
        registerDao(Offer.class, offerDao);
        registerDao(UpsellGroup.class, upsellGroupDao);
        registerDao(ChoiceGroupDisplayRecord.class, choiceGroupDisplayRecordDao);
        registerDao(HomePage.class, homePageDao);
        // Registered under DaoFilterGroup, so session calls given a DaoFilterGroup reach
        // DAO_FILTER_GROUP and not one of the other IdEntity tables.
        registerDao(DaoFilterGroup.class, daoFilterGroupDao);
        registerDao(Basket.class, basketDao);
        registerDao(DaoVoucher.class, daoVoucherDao);
        registerDao(SpecialPromotion.class, specialPromotionDao);
        registerDao(DaoVaultedCard.class, daoVaultedCardDao);
        registerDao(Venue.class, venueDao);
        registerDao(MenuDisplayGroupItem.class, menuDisplayGroupItemDao);
        registerDao(ApiHistory.class, apiHistoryDao);
        registerDao(AztecSalesArea.class, aztecSalesAreaDao);
        registerDao(BillBasketItem.class, billBasketItemDao);
        registerDao(AztecChoice.class, aztecChoiceDao);
        // Lets session-level calls given a DaoLapse, such as insertOrReplace, reach DAO_LAPSE, the
        // same table DaoLapse.renew writes through the DAO directly.
        registerDao(DaoLapse.class, daoLapseDao);
        registerDao(DaoVenueMetadata.class, daoVenueMetadataDao);
        registerDao(ExternalLink.class, externalLinkDao);
        registerDao(MenuDisplayGroup.class, menuDisplayGroupDao);
        registerDao(OpenAccount.class, openAccountDao);
        registerDao(Menu.class, menuDao);
        registerDao(User.class, userDao);
        registerDao(AztecProduct.class, aztecProductDao);
        registerDao(PortionChoiceGroupDisplay.class, portionChoiceGroupDisplayDao);
        registerDao(DaoFilterSetting.class, daoFilterSettingDao);
        registerDao(BasketItem.class, basketItemDao);
        // Join DAOs are registered under their join entity classes, as entity DAOs are, so session
        // calls given a join object reach its join table.
        registerDao(JoinDisplayRecordToKeyword.class, joinDisplayRecordToKeywordDao);
        registerDao(JoinKeywordToDisplayRecord.class, joinKeywordToDisplayRecordDao);
        registerDao(JoinChoiceToChoiceGroupDisplayRecord.class, joinChoiceToChoiceGroupDisplayRecordDao);
        registerDao(JoinChoiceGroupToDisplayRecord.class, joinChoiceGroupToDisplayRecordDao);
        registerDao(JoinVenueServiceMode.class, joinVenueServiceModeDao);
        registerDao(LoyaltyCard.class, loyaltyCardDao);
        registerDao(DisplayRecord.class, displayRecordDao);
        registerDao(JoinProductToDisplayRecord.class, joinProductToDisplayRecordDao);
        registerDao(AztecPortion.class, aztecPortionDao);
        registerDao(BillItem.class, billItemDao);
        registerDao(UpsellGroupItem.class, upsellGroupItemDao);
        registerDao(ServiceMode.class, serviceModeDao);
        registerDao(AztecChoiceGroup.class, aztecChoiceGroupDao);
        registerDao(City.class, cityDao);
        registerDao(Currency.class, currencyDao);
        registerDao(Course.class, courseDao);
        registerDao(Banner.class, bannerDao);
        registerDao(AztecTable.class, aztecTableDao);
        registerDao(OpeningTime.class, openingTimeDao);
        registerDao(DaoAppSetting.class, daoAppSettingDao);
        registerDao(VenueImage.class, venueImageDao);
        registerDao(RearMenu.class, rearMenuDao);
        registerDao(PortionRatio.class, portionRatioDao);
        registerDao(RewardItem.class, rewardItemDao);
        registerDao(Keyword.class, keywordDao);
        registerDao(AztecDivision.class, aztecDivisionDao);
        registerDao(DaoFilterGroupItem.class, daoFilterGroupItemDao);
    }
    
    /**
     * Empties the cache of every DAO in this session but leaves the database rows untouched. After
     * this, each load reads its row again and returns a new object, so objects loaded earlier are
     * no longer the same instances later loads return. With type None there is no cache for these
     * calls to empty.
     */
    public void clear() {
        favouriteDaoConfig.clearIdentityScope();
        countyDaoConfig.clearIdentityScope();
        countryDaoConfig.clearIdentityScope();
        rearMenuItemDaoConfig.clearIdentityScope();
        offerDaoConfig.clearIdentityScope();
        upsellGroupDaoConfig.clearIdentityScope();
        choiceGroupDisplayRecordDaoConfig.clearIdentityScope();
        homePageDaoConfig.clearIdentityScope();
        daoFilterGroupDaoConfig.clearIdentityScope();
        basketDaoConfig.clearIdentityScope();
        daoVoucherDaoConfig.clearIdentityScope();
        specialPromotionDaoConfig.clearIdentityScope();
        daoVaultedCardDaoConfig.clearIdentityScope();
        venueDaoConfig.clearIdentityScope();
        menuDisplayGroupItemDaoConfig.clearIdentityScope();
        apiHistoryDaoConfig.clearIdentityScope();
        aztecSalesAreaDaoConfig.clearIdentityScope();
        billBasketItemDaoConfig.clearIdentityScope();
        aztecChoiceDaoConfig.clearIdentityScope();
        // Clearing the lapse cache makes the next DaoLapse.handle read LAST_TIME from the table
        // rather than from a DaoLapse held in memory.
        daoLapseDaoConfig.clearIdentityScope();
        daoVenueMetadataDaoConfig.clearIdentityScope();
        externalLinkDaoConfig.clearIdentityScope();
        menuDisplayGroupDaoConfig.clearIdentityScope();
        openAccountDaoConfig.clearIdentityScope();
        menuDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        aztecProductDaoConfig.clearIdentityScope();
        portionChoiceGroupDisplayDaoConfig.clearIdentityScope();
        daoFilterSettingDaoConfig.clearIdentityScope();
        basketItemDaoConfig.clearIdentityScope();
        joinDisplayRecordToKeywordDaoConfig.clearIdentityScope();
        joinKeywordToDisplayRecordDaoConfig.clearIdentityScope();
        joinChoiceToChoiceGroupDisplayRecordDaoConfig.clearIdentityScope();
        joinChoiceGroupToDisplayRecordDaoConfig.clearIdentityScope();
        joinVenueServiceModeDaoConfig.clearIdentityScope();
        loyaltyCardDaoConfig.clearIdentityScope();
        displayRecordDaoConfig.clearIdentityScope();
        joinProductToDisplayRecordDaoConfig.clearIdentityScope();
        aztecPortionDaoConfig.clearIdentityScope();
        billItemDaoConfig.clearIdentityScope();
        upsellGroupItemDaoConfig.clearIdentityScope();
        serviceModeDaoConfig.clearIdentityScope();
        aztecChoiceGroupDaoConfig.clearIdentityScope();
        cityDaoConfig.clearIdentityScope();
        currencyDaoConfig.clearIdentityScope();
        courseDaoConfig.clearIdentityScope();
        bannerDaoConfig.clearIdentityScope();
        aztecTableDaoConfig.clearIdentityScope();
        openingTimeDaoConfig.clearIdentityScope();
        daoAppSettingDaoConfig.clearIdentityScope();
        venueImageDaoConfig.clearIdentityScope();
        rearMenuDaoConfig.clearIdentityScope();
        portionRatioDaoConfig.clearIdentityScope();
        rewardItemDaoConfig.clearIdentityScope();
        keywordDaoConfig.clearIdentityScope();
        aztecDivisionDaoConfig.clearIdentityScope();
        // Keep this list in step with the constructor. A DAO whose scope is not cleared here would
        // keep returning old cached objects after clear().
        daoFilterGroupItemDaoConfig.clearIdentityScope();
    }

    /**
     * Typed getters cover 18 of the session's DAOs; the rest are reached through getDao(Class) on
     * the base session, using their entity class. Each getter returns the single instance built in
     * the constructor, never a new one.
     */
    public ChoiceGroupDisplayRecordDao getChoiceGroupDisplayRecordDao() {
        return choiceGroupDisplayRecordDao;
    }

    /**
     * Every caller of this session gets the same BasketDao, so they all share its cache.
     */
    public BasketDao getBasketDao() {
        return basketDao;
    }

    public DaoVoucherDao getDaoVoucherDao() {
        return daoVoucherDao;
    }

    public ApiHistoryDao getApiHistoryDao() {
        return apiHistoryDao;
    }

    public AztecSalesAreaDao getAztecSalesAreaDao() {
        return aztecSalesAreaDao;
    }

    public AztecChoiceDao getAztecChoiceDao() {
        return aztecChoiceDao;
    }

    /**
     * DaoLapse.handle loads the LocationWarning row here and skips the prompt while the row's age
     * is under 3,600,000 ms. A row renewed 1,800,000 ms ago passes; a row renewed 4,000,000 ms
     * ago, or no row at all, runs the prompt.
     */
    public DaoLapseDao getDaoLapseDao() {
        return daoLapseDao;
    }

    public AztecProductDao getAztecProductDao() {
        return aztecProductDao;
    }

    public PortionChoiceGroupDisplayDao getPortionChoiceGroupDisplayDao() {
        return portionChoiceGroupDisplayDao;
    }

    /**
     * Basket and basket-item DAOs belong to the same session, so one clear() call empties both
     * caches together.
     */
    public BasketItemDao getBasketItemDao() {
        return basketItemDao;
    }

    public DisplayRecordDao getDisplayRecordDao() {
        return displayRecordDao;
    }

    public AztecPortionDao getAztecPortionDao() {
        return aztecPortionDao;
    }

    public AztecChoiceGroupDao getAztecChoiceGroupDao() {
        return aztecChoiceGroupDao;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public AztecTableDao getAztecTableDao() {
        return aztecTableDao;
    }

    /**
     * Like the other getters, this does no lookup; the field was fixed in the constructor.
     */
    public DaoAppSettingDao getDaoAppSettingDao() {
        return daoAppSettingDao;
    }

    public RewardItemDao getRewardItemDao() {
        return rewardItemDao;
    }

    public AztecDivisionDao getAztecDivisionDao() {
        return aztecDivisionDao;
    }

}
