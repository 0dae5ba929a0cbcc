/*
 * Empty type used as a CustomerHistoryPage's query.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

public class CustomerHistoryQuery {
}
