// Stand-in for the host platform's query result row (kd.bos.algo).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

/**
 * One row of a query, its values by field alias.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String alias) {
        BigDecimal value = getBigDecimal(alias);
        return value == null ? null : value.longValue();
    }

    public BigDecimal getBigDecimal(String alias) {
        Object value = values.get(alias);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
