package cn.garravan.valririo.sync.query;

/** A "field = parameter" term of a WHERE condition; the terms of a condition are ANDed. */
public class ConditionExpression extends Expression {
    public ConditionExpression() {
    }

    public ConditionExpression(Field field, Object parameter) {
        super(field, parameter);
    }
}
