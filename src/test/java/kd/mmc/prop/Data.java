package kd.mmc.prop;

import kd.bd.mpdm.common.mftorder.utils.OrderOpUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Builds the data of the tests and the example, and stores it through the stand-in's own save.
 */
public class Data {

    /**
     * A new object of the entity, with name/value pairs (a later pair wins).
     */
    public static DynamicObject obj(String entity, Object... props) {
        // The object is not stored. Use save to store it.
        return fill(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), props);
    }

    /**
     * A new row of the owner's row collection, with name/value pairs.
     */
    public static DynamicObject row(DynamicObject owner, String collection, Object... props) {
        // addNew puts the row into the owner's collection before it is filled, so the row belongs
        // to the owner even if fill throws.
        return fill(owner.getDynamicObjectCollection(collection).addNew(), props);
    }

    /**
     * Saves the object under its entity, as the host would, and gives it back.
     */
    public static DynamicObject save(DynamicObject obj) {
        OperationResult result = OperationServiceHelper.executeOperate("save", obj.getDataEntityType().getName(),
                new DynamicObject[] {obj}, OperateOption.create());
        // A failed save throws with every error message, one per line, so a bad fixture stops the
        // caller instead of passing on unsaved data.
        if (!result.isSuccess()) {
            throw new IllegalStateException(OrderOpUtils.getErrDetail(result));
        }
        return obj;
    }

    /**
     * Stores a conversion rule; fieldMap holds pairs of target field and source path.
     */
    public static DynamicObject rule(String id, String source, String target, String... fieldMap) {
        DynamicObject rule = obj("botp_convertrule", "id", Long.valueOf(id), "sourceentity", source,
                "targetentity", target);
        // fieldMap must have an even length; an odd one makes fieldMap[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldMap.length; i += 2) {
            row(rule, "fieldmap", "targetfield", fieldMap[i], "sourcefield", fieldMap[i + 1]);
        }
        return save(rule);
    }

    private static DynamicObject fill(DynamicObject obj, Object... props) {
        // props must come in name/value pairs; an odd length throws. A repeated name is set twice,
        // so the later value stays.
        for (int i = 0; i < props.length; i += 2) {
            // A name that is not a String throws ClassCastException.
            obj.set((String) props[i], props[i + 1]);
        }
        return obj;
    }
}
