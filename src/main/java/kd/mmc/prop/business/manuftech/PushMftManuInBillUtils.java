/*
 * Sets up and completes the push of a source bill into manufacturing inbound bills of the fixed
 * target entity im_mdc_mftmanuinbill. buildPushArgs describes the conversion for a given source
 * entity. saveMftManuInBill takes the ConvertOperationResult of a push, loads the generated target
 * bills and saves them in one batch through operate, using the option set from
 * createOperateOption. A failed save is turned into a KDBizException.
 */
package kd.mmc.prop.business.manuftech;

import java.util.List;

import kd.bd.mpdm.common.mftorder.utils.OrderOpUtils;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class PushMftManuInBillUtils {

    /**
     * Only the source entity varies; the target entity and conversion rule id are fixed, and a
     * conversion report is requested with the push.
     */
    public static PushArgs buildPushArgs(String entity) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(entity);
        pushArgs.setTargetEntityNumber("im_mdc_mftmanuinbill");
        pushArgs.setHasRight(false);
        pushArgs.setRuleId("1938528793106892800");
        pushArgs.setBuildConvReport(true);
        return pushArgs;
    }
    /**
     * 保存下游单据
     *
     * @param pushResult pushResult
     */
    public static void saveMftManuInBill(ConvertOperationResult pushResult) {
        MainEntityType targetMainType = EntityMetadataCache.getDataEntityType("im_mdc_mftmanuinbill");
        //获取生成的下游数据包
        List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(BusinessDataReader::loadRefence, targetMainType);
        // A null or empty list skips the save without error, so a push that generated nothing ends
        // quietly.
        if (CollectionUtils.isNotEmpty(targetBillObjs)) {
            //执行保存操作
            OperationResult saveResult = operate("save", "im_mdc_mftmanuinbill",
                    targetBillObjs.toArray(new DynamicObject[targetBillObjs.size()]));
            // One failure makes the whole call throw, with the localized message filled in from
            // OrderOpUtils.getErrDetail.
            if (!saveResult.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString("保存失败：%s", "PushMftManuInBillUtils_0", "mmc-prop-business", new Object[0]),
                        OrderOpUtils.getErrDetail(saveResult)));
            }
        }
    }

    /**
     * 执行单据操作，如提交、审核等
     */
    private static OperationResult operate(String opKey, String entity, DynamicObject[] dataEntities) {
        // Each operation run through this helper gets its own option set from createOperateOption.
        return OperationServiceHelper.executeOperate(opKey, entity,
                dataEntities, createOperateOption());
    }

    /**
     * 操作时的参数设置
     */
    private static OperateOption createOperateOption() {
        // Every flag is stored as a string variable, which is why booleans go through
        // String.valueOf.
        OperateOption operateOption = OperateOption.create();
        //验证时，不处理警告,全部加入忽略警告处理
        operateOption.setVariableValue("ignorewarn", String.valueOf(true));
        //验证时，不弹出交互提示框
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        //启用交互逻辑时，开启此参数
        operateOption.setVariableValue("strictvalidation", String.valueOf(true));
        //权限标识
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        //标识跳过校验
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
        //工作流参数
        operateOption.setVariableValue("WF", "false");
        return operateOption;
    }
}
