// Stand-in for the host platform's query filter (kd.bos.orm.query).
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/**
 * A property path compared with "=" or "in". A referenced object compares by its id, and values
 * compare by their string form, so "12" matches 12L.
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /**
     * Whether any value that the path reaches in the bill matches; a path into the row collection
     * entryKey reads only the given row.
     */
    public boolean matches(DynamicObject bill, String entryKey, DynamicObject row) {
        // Other cp values act as "=" here; the platform honours them.
        Collection<?> wanted = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        for (Object found : DataStore.values(bill, entryKey, row, property)) {
            String key = String.valueOf(DataStore.idOf(found));
            if (wanted.stream().anyMatch(w -> String.valueOf(w).equals(key))) {
                return true;
            }
        }
        return false;
    }
}
