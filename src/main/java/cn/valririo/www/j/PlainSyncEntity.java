/*
 * Adds nothing to Entity; every member is inherited.
 */
package cn.valririo.www.j;

import cn.garravan.valririo.sync.entity.Entity;

public class PlainSyncEntity extends Entity {
}
