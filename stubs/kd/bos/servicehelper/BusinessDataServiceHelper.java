// Stand-in for the host platform's business data service (kd.bos.servicehelper).
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Loads from {@link DataStore}. The field lists are not used: whole stored objects come back, and
 * the cache loads read the store as the plain loads do.
 */
public class BusinessDataServiceHelper {

    /**
     * The stored objects themselves: unsaved edits show in later loads, unlike the platform's,
     * which builds new objects.
     */
    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return Arrays.stream(pks).map(pk -> DataStore.get(type.getName(), pk)).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
                                                           QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        DataStore.find(entityName, filters).forEach(obj -> found.put(obj.getPkValue(), obj));
        return found;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return DataStore.get(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return DataStore.get(entityName, pk);
    }

    /**
     * Nothing to fetch: a stored reference is the whole object.
     */
    public static void loadRefence(Object[] dataEntities, MainEntityType type) {
    }
}
