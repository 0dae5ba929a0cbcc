/*
 * Gson-mapped page of a customer's past tickets, holding the query, the JSON "result" array as the
 * ticket list, and the page size. Tickets are equal when their uid matches, whatever their other
 * fields hold, so hash sets and maps of tickets keep one entry per uid.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class CustomerHistoryPage {
    private CustomerHistoryQuery query;

    /**
     * The JSON key "result" fills this list; the other fields map by their own names.
     */
    @SerializedName("result")
    private List<CustomerHistoryTicket> customerHistoryTickets;

    private int pageSize;

    public CustomerHistoryQuery getQuery() {
        return query;
    }

    public List<CustomerHistoryTicket> getCustomerHistoryTickets() {
        return customerHistoryTickets;
    }

    public int getPageSize() {
        return pageSize;
    }

    public class CustomerHistoryTicket {

        private String datetime;
        private int refund;
        private String sn;
        private BigDecimal totalAmount;
        private long uid;
        private int userId;

        public String getDatetime() {
            return datetime;
        }

        public int getRefund() {
            return refund;
        }

        public String getSn() {
            return sn;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public int getUserId() {
            return userId;
        }

        @Override
        public boolean equals(Object o) {
            // The null test is redundant, because instanceof is already false for null.
            if (o == null || !(o instanceof CustomerHistoryTicket)) {
                return false;
            }

            CustomerHistoryTicket t = ((CustomerHistoryTicket) o);
            return this.uid == t.uid;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit uid into an int by XOR-ing its high and low halves. Example: uid
            // 2^32+5 gives (2^32+5) ^ 1 = 2^32+4, and the int cast keeps 4.
            return (int) (uid ^ (uid >>> 32));
        }
    }
}
