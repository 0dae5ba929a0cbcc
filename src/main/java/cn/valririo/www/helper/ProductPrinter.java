package cn.valririo.www.helper;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SaleProductDb;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Stores sold tickets with their items and keeps the local product stock in step with sales,
 * refunds and reversals.
 */
public class ProductPrinter {

    /** Stores the ticket, then each of its items under the ticket uid. */
    public static synchronized void saveTicket(Ticket ticket, List<SdkTicketItem> ticketItems) {
        TicketDao.getInstance().insertTicket(ticket);
        long ticketUid = ticket.getSdkTicket().getUid();
        if (ticketItems != null) {
            for (SdkTicketItem item : ticketItems) {
                TicketItemDao.getInstance().insertItem(item, ticketUid);
                addSaleProduct(item, ticket.getSdkTicket().getRefund() == 1);
            }
        }
    }

    /** The shift's sold-products list (saleproduct): a sold line adds its quantity and amount, a refunded one takes them off. */
    private static void addSaleProduct(SdkTicketItem item, boolean refund) {
        SdkSaleProduct sold = SaleProductDb.getInstance().queryFirst("productUid=?", new String[]{item.getSdkProduct().getUid() + ""});
        if (sold == null) {
            sold = new SdkSaleProduct();
            sold.setProductUid(item.getSdkProduct().getUid());
            sold.setName(item.getName());
            sold.setQty(BigDecimal.ZERO);
            sold.setAmount(BigDecimal.ZERO);
        }
        BigDecimal sign = refund ? BigDecimal.ONE.negate() : BigDecimal.ONE;
        sold.setQty(sold.getQty().add(item.getQuantity().abs().multiply(sign)));
        sold.setAmount(sold.getAmount().add(item.getTotalAmount().abs().multiply(sign)));
        SaleProductDb.getInstance().insertOrUpdate(sold);
    }

    public static void processTicket(Ticket ticket, List<SdkTicketItem> ticketItems) {
        saveTicket(ticket, ticketItems);
    }

    /** Stock of sold ({@code sell}) or returned lines: a sale takes the quantity off, a return puts it back. */
    public static synchronized void updateStock(List<Product> products, boolean sell) {
        if (products == null) {
            return;
        }
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct == null || product.getQty() == null) {
                continue;
            }
            changeStock(sdkProduct, sdkProduct.getBaseUnitQty(product.getQty().abs(), product.getProductUnitUid()), sell);
        }
    }

    public static void printProducts(List<Product> products, boolean sell) {
        updateStock(products, sell);
    }

    /** As updateStock, for stored ticket items. */
    public static synchronized void processTicketItems(List<SdkTicketItem> ticketItems, boolean sell) {
        if (ticketItems == null) {
            return;
        }
        for (SdkTicketItem item : ticketItems) {
            SdkProduct sdkProduct = item.getSdkProduct();
            if (sdkProduct == null || item.getQuantity() == null) {
                continue;
            }
            changeStock(sdkProduct, item.getQuantity().abs(), sell);
        }
    }

    /** Reversing a ticket undoes its stock change: a reversed sale returns stock, a reversed refund takes it again. */
    public static void handleReverse(List<SdkTicketItem> ticketItems, boolean wasRefund) {
        processTicketItems(ticketItems, wasRefund);
    }

    private static void changeStock(SdkProduct sdkProduct, BigDecimal qty, boolean sell) {
        SdkProduct stored = ProductDao.getInstance().queryByUid(sdkProduct.getUid());
        BigDecimal stock = stored != null ? stored.getStock() : sdkProduct.getStock();
        if (stock == null) {
            stock = BigDecimal.ZERO;
        }
        BigDecimal newStock = sell ? stock.subtract(qty) : stock.add(qty);
        ProductDao.getInstance().updateStock(sdkProduct.getUid(), newStock);
        sdkProduct.setStock(newStock);
    }
}
