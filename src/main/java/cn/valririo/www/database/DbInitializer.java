/*
 * init makes sure the shared database is open, then in one transaction calls createTable on each
 * DAO singleton and finally creates four tables with raw SQL. The first getInstance call on each
 * DAO builds it, and for the EntityTable subclasses the constructor works out the columns from the
 * entity's fields. Nothing is committed until setTransactionSuccessful; if any step throws,
 * endTransaction rolls the whole set back. The shown statements use IF NOT EXISTS, so running init
 * again leaves existing tables and their rows as they are, and columns added to an entity later
 * are not added to an existing table.
 */
package cn.valririo.www.database;

import cn.valririo.www.dao.UsbInfoTable;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Creates every table of the app's database that does not exist yet.
 */
public class DbInitializer {

    public void init() {
        // Getting the database here opens it if it was closed, before any DAO constructor asks
        // DbHelper for it.
        SQLiteDatabase db = DbHelper.getDatabase();
        // EntityTable.createTable also takes DbHelper.getDatabase(), which is the same object, so
        // its CREATE statements run inside this transaction.
        db.beginTransaction();
        try {
            // Each line builds a singleton on first use and issues its table's CREATE statement;
            // for the EntityTable subclasses the statement is CREATE TABLE IF NOT EXISTS with an
            // id column, one column per entity field and a json column.
            CaseProductDao.getInstance().createTable();
            CaseProductDb.getInstance().createTable();
            CaseProductItemForRetailDao.getInstance().createTable();
            CashierDao.getInstance().createTable();
            CategoryDao.getInstance().createTable();
            CategoryDao2.getInstance().createTable();
            CategoryOptionDao.getInstance().createTable();
            // chargerule gets a UNIQUE uid plus the enable, chargeType, customerCategoryUid and
            // expiredDate columns.
            ChargeRuleDao.getInstance().createTable();
            // tempParticipantStockTaking is one of DbHelper's scratch tables, emptied by
            // clearCacheData.
            CheckHistoryCounter.getInstance().createTable();
            ColorSizeDao.getInstance().createTable();
            ConfigDatabase.getInstance().createTable();
            CouponDao.getInstance().createTable();
            // Creating the table leaves the DAO's static query cache as it is.
            CustomerPassProductDao.getInstance().createTable();
            CustomerPayMethodDao.getInstance().createTable();
            CustomerPointRuleDao.getInstance().createTable();
            CustomerTagManager.getInstance().createTable();
            DiscardReasonDao.getInstance().createTable();
            GuiderDao.getInstance().createTable();
            HandoverDb.getInstance().createTable();
            HangOrderDb.getInstance().createTable();
            HangReceiptDao.getInstance().createTable();
            LabelTemplateDao.getInstance().createTable();
            LocalUserPrinterDao.getInstance().createTable();
            OnlinePayMethodDao.getInstance().createTable();
            OperateDtoDb.getInstance().createTable();
            OperateLogDb.getInstance().createTable();
            OrderDao.getInstance().createTable();
            PassProductDao.getInstance().createTable();
            PayMethodConfigDao.getInstance().createTable();
            PaymentMethodDao.getInstance().createTable();
            PointExchangeAmountDao.getInstance().createTable();
            PointExchangeConfigDao.getInstance().createTable();
            PointExchangeProductDao.getInstance().createTable();
            PrepaidCardCostDao.getInstance().createTable();
            PrinterImageDao.getInstance().createTable();
            ProductAttributeDao.getInstance().createTable();
            ProductAttributeMappingDao.getInstance().createTable();
            ProductAttributePackageDao.getInstance().createTable();
            ProductCheckDao.getInstance().createTable();
            ProductCkDao.getInstance().createTable();
            ProductCommonAttributeDao.getInstance().createTable();
            ProductCustomerPriceDao.getInstance().createTable();
            ProductDao.getInstance().createTable();
            ProductImageDao.getInstance().createTable();
            ProductOptionDao.getInstance().createTable();
            ProductTagMappingDao.getInstance().createTable();
            ProductUnitDao.getInstance().createTable();
            PromotionComboDao.getInstance().createTable();
            PromotionComboGroupDao.getInstance().createTable();
            PromotionCouponDao.getInstance().createTable();
            PromotionGradientDiscountItemTable.getInstance().createTable();
            PromotionGradientDiscountTable.getInstance().createTable();
            PromotionOptionPackageTable.getInstance().createTable();
            PromotionProductDiscountTable.getInstance().createTable();
            PromotionProductRedemptionGroupTable.getInstance().createTable();
            PromotionProductRedemptionNewTable.getInstance().createTable();
            PromotionProductRedemptionTable.getInstance().createTable();
            PromotionProductSelectionRuleItemTable.getInstance().createTable();
            PromotionProductSelectionRuleTable.getInstance().createTable();
            PromotionRuleCustomerCategoryTable.getInstance().createTable();
            PromotionRuleTable.getInstance().createTable();
            PromotionSecondProductHalfPriceGroupTable.getInstance().createTable();
            PromotionSecondProductHalfPriceTable.getInstance().createTable();
            QueueNumberRecordTable.getInstance().createTable();
            QueueNumberSettingTable.getInstance().createTable();
            QueueNumberTypeSettingTable.getInstance().createTable();
            RecommendationCriteriaTable.getInstance().createTable();
            RecommendationProductTable.getInstance().createTable();
            RecommendationRuleTable.getInstance().createTable();
            RestaurantAreaDao.getInstance().createTable();
            RestaurantTableDao.getInstance().createTable();
            SaleProductDb.getInstance().createTable();
            SecondScreenAdDao.getInstance().createTable();
            SelfServiceOrderDao.getInstance().createTable();
            ShoppingCardBasisDao.getInstance().createTable();
            ShoppingCardCostDao.getInstance().createTable();
            ShoppingCardRuleDao.getInstance().createTable();
            StockTakingAdjustStore.getInstance().createTable();
            StockTakingSummaryStore.getInstance().createTable();
            SupplierDao.getInstance().createTable();
            SyncDao.getInstance().createTable();
            SyncRecordDao.getInstance().createTable();
            SystemBroadcastDao.getInstance().createTable();
            TempProductStore.getInstance().createTable();
            ThirdPartyPaymentStore.getInstance().createTable();
            TicketCustomerDao.getInstance().createTable();
            TicketDao.getInstance().createTable();
            TicketItemDao.getInstance().createTable();
            TicketPaymentDao.getInstance().createTable();
            UsbInfoDao.getInstance().createTable();
            UserConfigDao.getInstance().createTable();
            UserLabelPrinterDao.getInstance().createTable();
            UserOptionDao.getInstance().createTable();
            UsbInfoTable.getInstance().createTable();

            // Tables only read by SQL here and filled by the sync.
            db.execSQL("CREATE TABLE IF NOT EXISTS productUnitExchange (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uid INTEGER UNIQUE,userId INTEGER,productUid INTEGER,productUnitUid INTEGER,isBase INTEGER,"
                    + "exchangeQuantity NUMERIC,enable INTEGER)");
            // As with the tables around it, uid is UNIQUE, so SQLite refuses a second row with the
            // same uid unless the writer updates or replaces the first one.
            db.execSQL("CREATE TABLE IF NOT EXISTS passProductPromotion (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uid INTEGER UNIQUE,userId INTEGER,passProductUid INTEGER,productUid INTEGER,enable INTEGER)");
            // The product-and-count columns are plain TEXT; this code does not read or write them.
            db.execSQL("CREATE TABLE IF NOT EXISTS promotiongift (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uid INTEGER UNIQUE,userId INTEGER,promotionRuleUid INTEGER,giftProductsAndCount TEXT,"
                    + "basketProductsAndCount TEXT,basketProductOptionQuantity INTEGER,giftProductOptionQuantity INTEGER)");
            // NUMERIC affinity stores an amount such as 5.0 as the integer 5 and 5.5 as a real.
            db.execSQL("CREATE TABLE IF NOT EXISTS promotioncashback (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uid INTEGER UNIQUE,userId INTEGER,promotionRuleUid INTEGER,requireAmount NUMERIC,backAmount NUMERIC,"
                    + "stackableQuantity INTEGER,promotionProductSelectionRuleUid INTEGER)");
            // This line is reached only when every statement above succeeded, and it is what lets
            // the whole set commit.
            db.setTransactionSuccessful();
        } finally {
            // Kept in finally so the transaction always ends: it commits if marked successful,
            // otherwise it rolls back while the exception propagates.
            db.endTransaction();
        }
    }
}
