/*
 * Describes one order for a third-party pay app or terminal as a plain bean tree: order-level
 * totals and identifiers, the payments, and the sold lines with their attributes. Each field is
 * read and set through its own accessor pair, and object fields left unset stay null. The nested
 * types are inner, not static, classes, so each instance needs an enclosing one to be created.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.math.BigDecimal;
import java.util.List;

/**
 * The order handed to a third-party pay app or terminal, sent as JSON.
 */
public class ThirdPayOrderInfo {

    private String ticketStoreAppIdOrAccount;
    /**
     * Held as text; no date format is fixed here.
     */
    private String dateTime;
    /**
     * Amounts here and below are BigDecimal, so values such as 0.1 are kept exactly rather than as
     * binary fractions.
     */
    private BigDecimal totalAmount;
    private String externalOrderNo;
    private BigDecimal rounding;
    private String ticketType;
    private BigDecimal discount;
    /**
     * The setters keep the caller's list itself, so later changes to that list show in the order.
     */
    private List<ThirdPayment> thirdPayments;
    /**
     * Each line carries its own price, quantity, discounts and total; nothing here checks that
     * they agree.
     */
    private List<ThirdProductItem> thirdProductItems;

    public String getTicketStoreAppIdOrAccount() {
        return ticketStoreAppIdOrAccount;
    }

    public void setTicketStoreAppIdOrAccount(String ticketStoreAppIdOrAccount) {
        this.ticketStoreAppIdOrAccount = ticketStoreAppIdOrAccount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public List<ThirdPayment> getThirdPayments() {
        return thirdPayments;
    }

    public void setThirdPayments(List<ThirdPayment> thirdPayments) {
        this.thirdPayments = thirdPayments;
    }

    public List<ThirdProductItem> getThirdProductItems() {
        return thirdProductItems;
    }

    public void setThirdProductItems(List<ThirdProductItem> thirdProductItems) {
        this.thirdProductItems = thirdProductItems;
    }

    /**
     * Created through an order instance, as order.new ThirdPayment(), because it is an inner
     * class.
     */
    public class ThirdPayment {

        private BigDecimal amount;
        private String name;

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Also inner: order.new ThirdProductItem() creates one.
     */
    public class ThirdProductItem {

        /**
         * Primitive, so an unset product reads as 0 rather than null.
         */
        private long productUid;
        private String name;
        private BigDecimal sellPrice;
        /**
         * BigDecimal, so fractional quantities such as 0.5 can be held.
         */
        private BigDecimal quantity;
        private BigDecimal discount;
        private BigDecimal customerDiscount;
        private BigDecimal useCustomerDiscount;
        private BigDecimal totalAmount;
        /**
         * Null until setAttributes is called; no empty list is made.
         */
        private List<ProductAttribute> attributes;

        public long getProductUid() {
            return productUid;
        }

        public void setProductUid(long productUid) {
            this.productUid = productUid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public BigDecimal getDiscount() {
            return discount;
        }

        public void setDiscount(BigDecimal discount) {
            this.discount = discount;
        }

        public BigDecimal getCustomerDiscount() {
            return customerDiscount;
        }

        public void setCustomerDiscount(BigDecimal customerDiscount) {
            this.customerDiscount = customerDiscount;
        }

        public BigDecimal getUseCustomerDiscount() {
            return useCustomerDiscount;
        }

        public void setUseCustomerDiscount(BigDecimal useCustomerDiscount) {
            this.useCustomerDiscount = useCustomerDiscount;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public List<ProductAttribute> getAttributes() {
            return attributes;
        }

        public void setAttributes(List<ProductAttribute> attributes) {
            this.attributes = attributes;
        }

        /**
         * Needs a ThirdProductItem instance to be created, e.g. item.new ProductAttribute().
         */
        public class ProductAttribute {

            private String attributeName;
            private String attributeValue;

            public String getAttributeName() {
                return attributeName;
            }

            public void setAttributeName(String attributeName) {
                this.attributeName = attributeName;
            }

            public String getAttributeValue() {
                return attributeValue;
            }

            public void setAttributeValue(String attributeValue) {
                this.attributeValue = attributeValue;
            }
        }
    }
}
