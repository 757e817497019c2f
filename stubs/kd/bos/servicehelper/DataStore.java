// Stand-in for the host platform's database: the tables that the stand-in's services read and write.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Entity number -> id (as a string) -> stored object. The objects are kept as they are saved and
 * handed out as they are kept. Written only by the save and delete operations.
 */
public class DataStore {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static Map<String, DynamicObject> table(String entityNumber) {
        return TABLES.computeIfAbsent(entityNumber, name -> new LinkedHashMap<>());
    }

    public static DynamicObject get(String entityNumber, Object pk) {
        return pk == null ? null : table(entityNumber).get(String.valueOf(pk));
    }

    /**
     * The stored objects that match every filter, in the order they were first saved.
     */
    public static List<DynamicObject> find(String entityNumber, QFilter[] filters) {
        return table(entityNumber).values().stream()
                .filter(bill -> Arrays.stream(filters).allMatch(filter -> filter.matches(bill, null, null)))
                .collect(Collectors.toList());
    }

    /**
     * Every value that a dotted path reaches from the bill, stepping into each row of a row
     * collection; a path that starts with entryKey reads only the given row (a bare entryKey gives
     * the row itself).
     */
    public static List<Object> values(DynamicObject bill, String entryKey, DynamicObject row, String path) {
        String[] names = path.trim().split("\\.");
        boolean inRow = row != null && names[0].equals(entryKey);
        List<Object> found = new ArrayList<>();
        collect(inRow ? row : bill, names, inRow ? 1 : 0, found);
        return found;
    }

    /**
     * A referenced object stands for its id.
     */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static void collect(Object value, String[] names, int at, List<Object> found) {
        if (at == names.length) {
            found.add(value);
        } else if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                collect(row, names, at, found);
            }
        } else if (value instanceof DynamicObject) {
            collect(((DynamicObject) value).get(names[at]), names, at + 1, found);
        }
    }
}
