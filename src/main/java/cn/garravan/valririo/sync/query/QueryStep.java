package cn.garravan.valririo.sync.query;

import java.util.ArrayList;
import java.util.List;

/** One "select fields from entity" step of a sync definition. */
public class QueryStep {
    private final String entityName;
    private final List<Field> fields = new ArrayList<>();
    private Integer offset;
    private Integer pageSize;

    public QueryStep(String entityName) {
        this.entityName = entityName;
    }

    public QueryStep field(Field field) {
        fields.add(field);
        return this;
    }

    /** Asks for only pageSize rows, from the row at offset on. */
    public QueryStep page(int offset, int pageSize) {
        this.offset = offset;
        this.pageSize = pageSize;
        return this;
    }

    public String getEntityName() {
        return entityName;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getPageSize() {
        return pageSize;
    }
}
