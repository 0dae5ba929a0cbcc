/*
 * Keeps one field's value in two forms, an object and a text copy. The constructor fills both,
 * setParameter clears the text so the getter rebuilds it, and getFinalParameter converts from the
 * text when it is present.
 */
package cn.garravan.valririo.sync.query;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * "field = parameter". serializedParameter is the parameter as text, which keeps long uids exact.
 */
public class Expression implements Serializable {
    private Field field;
    private Object parameter;
    private String serializedParameter;

    public Expression() {
    }

    public Expression(Field field, Object parameter) {
        this.field = field;
        this.parameter = parameter;
        this.serializedParameter = parameter == null ? null : String.valueOf(parameter);
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
        // Because this clears the text, setSerializedParameter has to be called after
        // setParameter, not before, or its text is lost.
        this.serializedParameter = null;
    }

    public String getSerializedParameter() {
        return serializedParameter != null ? serializedParameter : (parameter == null ? null : String.valueOf(parameter));
    }

    public void setSerializedParameter(String serializedParameter) {
        this.serializedParameter = serializedParameter;
    }

    /**
     * The value to store: whole numbers as Long, other numbers as BigDecimal, everything else as
     * given (null stays null).
     */
    public Object getFinalParameter() {
        if (parameter instanceof Number) {
            String text = serializedParameter != null ? serializedParameter : parameter.toString();
            try {
                BigDecimal value = new BigDecimal(text.trim());
                // A zero is accepted by its sign whatever its scale. Example: Double 1.0E10 gives
                // text "1.0E10", parsed as 1.0E+10, which strips to scale -10 and returns
                // 10000000000L. Double 2.5 keeps scale 1 and stays BigDecimal 2.5.
                if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0) {
                    return value.longValueExact();
                }
                return value;
            } catch (RuntimeException e) {
                return parameter;
            }
        }
        // Up to 18 digits always fits in a long, so this parse cannot overflow. A 19-digit text
        // stays a String.
        if (parameter == null && serializedParameter != null && serializedParameter.matches("-?\\d{1,18}")) {
            return Long.valueOf(serializedParameter);
        }
        if (parameter == null) {
            return serializedParameter;
        }
        return parameter;
    }
}
