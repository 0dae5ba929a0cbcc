package cn.garravan.valririo.sync.query;

import java.util.ArrayList;
import java.util.List;

/** One "select fields from entity" step of a sync definition. */
public class QueryStep {
    private final String entityName;
    private final List<Field> fields = new ArrayList<>();

    public QueryStep(String entityName) {
        this.entityName = entityName;
    }

    public QueryStep field(Field field) {
        fields.add(field);
        return this;
    }

    public String getEntityName() {
        return entityName;
    }

    public List<Field> getFields() {
        return fields;
    }
}
