/*
 * Bus event with no fields; posting it is the whole message.
 */
package cn.valririo.www.otto;

public class TakeOutPayEvent {
}
