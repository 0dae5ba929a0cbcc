/*
 * Bus event with no fields; subscribers react to its class alone.
 */
package cn.valririo.www.otto;

public class PrintEvent {
}
