// Platform stand-in: one row of a DataSet, keyed by the selected fields.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.host.EntityStore;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        return EntityStore.toLong(get(field));
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof BigDecimal d ? d.toPlainString() : v.toString();
    }

    public Integer getInteger(String field) {
        Long v = getLong(field);
        return v == null ? null : v.intValue();
    }

    public BigDecimal getBigDecimal(String field) {
        return EntityStore.toDecimal(get(field));
    }
}
