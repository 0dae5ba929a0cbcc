/*
 * Describes one action on one entity within a sync definition, with the assignments, conditions,
 * fields and paging it needs. The getters for assignments and conditions substitute empty
 * instances when the stored value is null, so SyncService.consume can iterate them without checks.
 * Those substitutes are not stored, so anything added to them is lost.
 */
package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.query.ConditionExpression;
import cn.garravan.valririo.sync.query.Expression;
import cn.garravan.valririo.sync.query.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of a sync definition: actionName "insert", "update", "insertOrUpdate", "delete" or
 * "select" on entityName; assignExpressions give the column values, condition the rows. A select
 * with a pageSize asks for only that many rows from offset on; without one, for all rows.
 */
public class SyncDefinitionItem {
    /**
     * buildSyncDefinition numbers items from 1 in the order of their query steps.
     */
    private int itemId;
    private String entityName;
    private String actionName;
    private List<Expression> assignExpressions = new ArrayList<>();
    private Condition condition = new Condition();
    private List<Field> fields = new ArrayList<>();
    /**
     * Boxed, so null means not given; only setters for offset and pageSize appear in this class.
     */
    private Integer offset;
    private Integer pageSize;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public List<Expression> getAssignExpressions() {
        // A null field yields a fresh empty list on each call, so additions to it never reach the
        // item.
        return assignExpressions == null ? new ArrayList<Expression>() : assignExpressions;
    }

    public void setAssignExpressions(List<Expression> assignExpressions) {
        this.assignExpressions = assignExpressions;
    }

    public Condition getCondition() {
        // Same null handling as the assignments: a fresh empty Condition each time the field is
        // null.
        return condition == null ? new Condition() : condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public List<Field> getFields() {
        // Returned as stored, so unlike the two getters above it can be null.
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * SyncService.consume joins every expression of a condition with AND.
     */
    public static class Condition {
        private List<ConditionExpression> conditionExpressions = new ArrayList<>();

        public List<ConditionExpression> getConditionExpressions() {
            // A null list yields a fresh empty list, so an item without conditions reads as having
            // none.
            return conditionExpressions == null ? new ArrayList<ConditionExpression>() : conditionExpressions;
        }

        public void setConditionExpressions(List<ConditionExpression> conditionExpressions) {
            this.conditionExpressions = conditionExpressions;
        }
    }
}
