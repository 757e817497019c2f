// Stand-in for the host platform's operation service (kd.bos.servicehelper.operation): save and delete only.
package kd.bos.servicehelper.operation;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.DataStore;

import org.apache.commons.lang3.StringUtils;

/**
 * "save" stores objects, "delete" removes them by pk; any other operation is refused. The options
 * are not used.
 */
public class OperationServiceHelper {

    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    /**
     * Gives an id to each object and row that has none and stores the objects. A bill whose
     * non-empty billno another stored bill of the entity already has is refused, with an error.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber,
                                                 DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey)) {
            return refuse(result, null, "operation " + operationKey + " is not supported");
        }
        Map<String, DynamicObject> table = DataStore.table(entityNumber);
        for (DynamicObject obj : dataEntities) {
            String billNo = obj.getString("billno");
            String id = String.valueOf(obj.getPkValue());
            if (StringUtils.isNotEmpty(billNo) && table.values().stream().anyMatch(
                    other -> billNo.equals(other.getString("billno")) && !id.equals(String.valueOf(other.getPkValue())))) {
                refuse(result, obj.getPkValue(), "billno " + billNo + " already exists");
                continue;
            }
            giveIds(obj);
            table.put(String.valueOf(obj.getPkValue()), obj);
        }
        return result;
    }

    /**
     * Removes the stored objects; a pk that is not stored is an error.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"delete".equals(operationKey)) {
            return refuse(result, null, "operation " + operationKey + " is not supported");
        }
        for (Object pk : pks) {
            if (DataStore.table(entityNumber).remove(String.valueOf(pk)) == null) {
                refuse(result, pk, entityNumber + " " + pk + " does not exist");
            }
        }
        return result;
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", NEXT_ID.getAndIncrement());
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(OperationServiceHelper::giveIds);
            }
        }
    }

    private static OperationResult refuse(OperationResult result, Object pk, String message) {
        OperateErrorInfo error = new OperateErrorInfo("", ErrorLevel.FatalError, pk);
        error.setMessage(message);
        result.getAllErrorOrValidateInfo().add(error);
        return result;
    }
}
