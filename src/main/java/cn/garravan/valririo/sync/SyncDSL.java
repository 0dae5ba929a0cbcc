/*
 * Starts a query step for an entity named by a class or by a string;
 * SyncService.buildSyncDefinition turns such steps into select items.
 */
package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.query.QueryStep;

/** Builds query steps: SyncDSL.select(SyncX.class).field(Field.field("*")). */
public class SyncDSL {
    /**
     * Uses the simple name, so the package is dropped: a class SyncProduct gives "SyncProduct".
     */
    public static QueryStep select(Class<? extends Entity> entityClass) {
        return new QueryStep(entityClass.getSimpleName());
    }

    public static QueryStep select(String entityName) {
        return new QueryStep(entityName);
    }
}
