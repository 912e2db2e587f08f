// Platform stand-in: a data row of the entity store (a query result row or a live entity row).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.host.EntityStore;

public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.containsKey(name) || !name.contains(".") ? values.get(name) : EntityStore.path(values, name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getDataMap() {
        return values;
    }

    public long getLong(String name) {
        Long v = EntityStore.toLong(get(name));
        return v == null ? 0L : v;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof Map<?, ?> ref) {
            v = ref.get("id");
        }
        return v == null ? null : v instanceof BigDecimal d ? d.toPlainString() : v.toString();
    }

    public boolean getBoolean(String name) {
        return EntityStore.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = EntityStore.toDecimal(get(name));
        return v == null ? BigDecimal.ZERO : v;
    }
}
