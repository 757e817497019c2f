// Stand-in for the host platform's ORM utilities (kd.bos.dataentity.utils).
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;

public class OrmUtils {

    /**
     * Deep copy of the object and its row collections; referenced objects are shared.
     * onlyDbProperty is not used: every property is copied.
     *
     * @param clearPk clears id on the copies
     */
    public static Object clone(IDataEntityBase dataEntity, boolean onlyDbProperty, boolean clearPk) {
        DynamicObject source = (DynamicObject) dataEntity;
        DynamicObject copy = new DynamicObject(source.getDataEntityType());
        source.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add((DynamicObject) clone(row, onlyDbProperty, clearPk));
                }
                value = rows;
            }
            copy.set(name, value);
        });
        if (clearPk) {
            copy.set("id", null);
        }
        return copy;
    }
}
