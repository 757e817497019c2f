// Stand-in for the host platform's dynamic data object (kd.bos.dataentity.entity).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * A bill or a row: a map of property values. A property holding a {@link DynamicObjectCollection}
 * is a row collection; one holding a DynamicObject is a reference to that object.
 */
public class DynamicObject implements IDataEntityBase {

    private final MainEntityType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private Object parent;

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /**
     * The properties as they are stored, in the order they were first set.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    /**
     * Setting a row collection makes this object the owner of it and of its rows.
     */
    public void set(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setOwner(this);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        BigDecimal value = getNumber(name);
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String name) {
        BigDecimal value = getNumber(name);
        return value == null ? 0 : value.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = getNumber(name);
        return value == null ? BigDecimal.ZERO : value;
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * The row collection of that name, made empty on first use.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object rows = get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection();
            set(name, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    public Object getPkValue() {
        return get("id");
    }

    /**
     * The object that owns this row; null for a bill.
     */
    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    private BigDecimal getNumber(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }
}
