/*
 * Reads and writes ticketcustomer rows as TicketCustomer objects through one shared EntityTable
 * instance, passing sn where most tables pass uid. Its named insert, query and delete methods pass
 * straight through to EntityTable.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.TicketCustomer;
import java.util.ArrayList;

/**
 * The ticketcustomer table.
 */
public class TicketCustomerDao extends EntityTable<TicketCustomer> {
    private static TicketCustomerDao instance;

    private TicketCustomerDao() {
        super("ticketcustomer", TicketCustomer.class, "sn", false);
    }

    public static synchronized TicketCustomerDao getInstance() {
        if (instance == null) {
            instance = new TicketCustomerDao();
        }
        return instance;
    }

    /**
     * Returns insert's long result unchanged.
     */
    public long insertTicketCustomer(TicketCustomer ticketCustomer) {
        return insert(ticketCustomer);
    }

    public ArrayList<TicketCustomer> queryTicketCustomers(String where, String[] args) {
        return query(where, args);
    }

    /**
     * Same query as queryTicketCustomers.
     */
    public ArrayList<TicketCustomer> queryCustomers(String where, String[] args) {
        return query(where, args);
    }

    /**
     * Returns delete's int result unchanged.
     */
    public int deleteTicketCustomer(TicketCustomer ticketCustomer) {
        return delete(ticketCustomer);
    }
}
