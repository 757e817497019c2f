/*
 * Rebuilds the prop_manftech plans of prop_mftorder orders and collects each reported failure as
 * an OperateErrorInfo instead of throwing. dealTechnicIds queries the plans linked to the orders,
 * marks every plan it finds for deletion, and gathers the order entry ids to regenerate.
 * updateManftechBill then runs three steps in order: the platform delete operation, a save of
 * plans refreshed from their order entries by dealTechnicsData, and a push of new plans through a
 * conversion rule followed by a save. No step returns early, so later steps still run when an
 * earlier one reported errors, and all errors go into one list.
 */
package kd.mmc.prop.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.poromanuftech.utils.PropManuftechCreateBillUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 订单变更处理类
 */

public class OrderChangedHelper {


    /**
     * 流程工序计划更新
     */
    public static List<OperateErrorInfo> updateManftechBill(Object[] pks) {
        // Loads the full order bills by primary key so that the overload below can read their
        // treeentryentity entries.
        MainEntityType type = MetadataServiceHelper.getDataEntityType("prop_mftorder");
        DynamicObject[] dataEntities = BusinessDataServiceHelper.load(pks, type);
        return updateManftechBill(dataEntities);
    }

    /**
     * Works on order bills that are already loaded, so each one must carry its treeentryentity
     * entries with id, seq, producttype and the fields that dealTechnicsData copies.
     */
    public static List<OperateErrorInfo> updateManftechBill(DynamicObject[] dataEntities) {
        List<OperateErrorInfo> errorInfos = new ArrayList<>(6);
        Set<Object> delete_technicIds = new HashSet<>(6);
        Set<Object> update_technicIds = new HashSet<>(6);
        Set<Object> creat_mftentryId = new HashSet<>(6);
        // 流程计划单ID和生产订单分录对象
        Map<Long, DynamicObject> techId_orderEntryMap = new HashMap<>(6);

        // Fills the three sets and the map in place; they stay empty until this call, so it must
        // run before any of the steps below.
        dealTechnicIds(dataEntities, delete_technicIds, update_technicIds, creat_mftentryId, techId_orderEntryMap);

        if (!delete_technicIds.isEmpty()) {
            // The option variables pass the order and stock entity keys and a localized order name
            // to the delete operation.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("orderBillType", "prop_mftorder");
            operateOption.setVariableValue("orderBillName",
                    ResManager.loadKDString("流程生产工单", "OrderChangedHelper_0",
                            "mmc-prop-common", new Object[0]));
            operateOption.setVariableValue("stockBillType", "prop_mftstock");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
                    "prop_manftech", delete_technicIds.toArray(), operateOption);
            // Each reported item becomes one FatalError entry with that item's title, message and
            // primary key, and processing carries on.
            if (!operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                    String title = iOperateInfo.getTitle();
                    String message = iOperateInfo.getMessage();
                    Object pkValue = iOperateInfo.getPkValue();
                    OperateErrorInfo errorInfo =
                            new OperateErrorInfo("deleteTechnicsError", ErrorLevel.FatalError,
                                    pkValue);
                    errorInfo.setMessage(message);
                    errorInfo.setTitle(title);
                    errorInfos.add(errorInfo);
                }
            }
        }

        // Reloads the plans to update in full, because dealTechnicsData edits their entry
        // collections and the save needs complete objects.
        DynamicObject[] update_technicDyObjs =
                BusinessDataServiceHelper.load(update_technicIds.toArray(),
                        EntityMetadataCache.getDataEntityType("prop_manftech"));
        if (update_technicDyObjs.length > 0) {
            // 处理流程工序计划，并修改
            List<DynamicObject> technicDyObjs =
                    Arrays.stream(update_technicDyObjs).collect(Collectors.toList());
            List<DynamicObject> update_objs = dealTechnicsData(technicDyObjs, techId_orderEntryMap);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("orderBillType", "prop_mftorder");
            operateOption.setVariableValue("orderBillName",
                    ResManager.loadKDString("流程生产工单", "OrderChangedHelper_0",
                            "mmc-prop-common", new Object[0]));
            operateOption.setVariableValue("stockBillType", "prop_mftstock");
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "prop_manftech",
                    update_objs.toArray(new DynamicObject[0]), operateOption);
            if (!operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                    String title = iOperateInfo.getTitle();
                    String message = iOperateInfo.getMessage();
                    Object pkValue = iOperateInfo.getPkValue();
                    OperateErrorInfo errorInfo =
                            new OperateErrorInfo("saveTechnicsError", ErrorLevel.FatalError, pkValue);

                    // Unlike the delete step, this merges the title and message into one localized
                    // text and does not call setTitle.
                    String mgs = String.format(
                            ResManager.loadKDString(
                                    "自动[%1$s]流程工序计划失败:%2$s", "OrderChangedHelper_1",
                                    "mmc-prop-common", new Object[0]),
                            title, message);
                    errorInfo.setMessage(mgs);
                    errorInfos.add(errorInfo);
                }
            }

        }

        // Only entries in creat_mftentryId whose producttype is C, ignoring case, get a new plan;
        // any other entry whose old plan was deleted above ends up with no plan.
        List<Map<String, Object>> mftOrderInfos = new ArrayList<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            Object pkValue = dataEntity.getPkValue();
            DynamicObjectCollection entryEntity =
                    dataEntity.getDynamicObjectCollection("treeentryentity");
            for (DynamicObject entry : entryEntity) {
                if (creat_mftentryId.contains(entry.get("id"))
                        && "C".equalsIgnoreCase(entry.getString("producttype"))) {
                    // Each map holds the order pk and the entry pk that push turns into one
                    // selected row.
                    Map<String, Object> mftOrderInfo = new HashMap<>(4);
                    mftOrderInfo.put("id", pkValue);
                    mftOrderInfo.put("entryid", entry.getPkValue());
                    mftOrderInfo.put("entryseq", entry.get("seq"));
                    mftOrderInfos.add(mftOrderInfo);
                }
            }
        }

        // push adds conversion failures to errorInfos itself and returns the generated plans,
        // which are only persisted by the save below.
        List<DynamicObject> tchDyObjs = push(mftOrderInfos, errorInfos);
        if (!tchDyObjs.isEmpty()) {
            // This option sets the two entity keys but no orderBillName, unlike the two operations
            // above.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("orderBillType", "prop_mftorder");
            operateOption.setVariableValue("stockBillType", "prop_mftstock");
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "prop_manftech",
                    tchDyObjs.toArray(new DynamicObject[0]), operateOption);
            if (!operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                    String title = iOperateInfo.getTitle();
                    String message = iOperateInfo.getMessage();
                    Object pkValue = iOperateInfo.getPkValue();
                    OperateErrorInfo errorInfo =
                            new OperateErrorInfo("saveTechnicsError", ErrorLevel.FatalError, pkValue);
                    String mgs = String.format(
                            ResManager.loadKDString(
                                    "自动[%1$s]流程工序计划失败:%2$s", "OrderChangedHelper_1",
                                    "mmc-prop-common", new Object[0]),
                            title, message);
                    errorInfo.setMessage(mgs);
                    errorInfos.add(errorInfo);
                }
            }
        }
        return errorInfos;
    }

    /**
     * 处理工序计划数据
     */
    private static List<DynamicObject> dealTechnicsData(List<DynamicObject> technicDyObjs,
                                                        Map<Long, DynamicObject> techId_orderEntryMap) {

        for (DynamicObject manftech : technicDyObjs) {
            long technicDyObjId = manftech.getLong("id");
            // The map is keyed by plan id, so every plan passed in must have been registered by
            // dealTechnicIds with a non-null order entry.
            DynamicObject orderEntryObj = techId_orderEntryMap.get(technicDyObjId);
            // Header fields are overwritten from the order entry, with renames: producedept
            // becomes productionworkshop, and planbegintime and planendtime become planstarttime
            // and planfinishtime.
            manftech.set("baseqty", orderEntryObj.getBigDecimal("baseqty"));
            manftech.set("qty", orderEntryObj.getBigDecimal("qty"));
            manftech.set("planstarttime", orderEntryObj.get("planbegintime"));
            manftech.set("planfinishtime", orderEntryObj.get("planendtime"));
            manftech.set("productionworkshop", orderEntryObj.get("producedept"));
            manftech.set("configuredcode", orderEntryObj.get("configuredcode"));
            manftech.set("tracknumber", orderEntryObj.get("tracknumber"));
            manftech.set("batchno", orderEntryObj.get("batchno"));
            manftech.set("programme", orderEntryObj.get("programme"));
            manftech.set("productline", orderEntryObj.get("productline"));
            // 工艺路线分录
            DynamicObjectCollection proentryentity =
                    manftech.getDynamicObjectCollection("proentryentity");
            // Every route entry takes the order entry's whole plan window.
            for (int j = 0; j < proentryentity.size(); j++) {
                DynamicObject srcObj = proentryentity.get(j);
                srcObj.set("processplanbegintime", orderEntryObj.get("planbegintime"));
                srcObj.set("processplanendtime", orderEntryObj.get("planendtime"));
            }
            // 工序信息
            DynamicObjectCollection col = manftech.getDynamicObjectCollection("oprentryentity");
            for (int j = 0; j < col.size(); j++) {
                BigDecimal bigDecimal = orderEntryObj.getBigDecimal("qty");
                DynamicObject srcObj = col.get(j);

                // The shared quantity recalculation runs before the assignments below, so
                // oprproductionqty always ends up as the order entry's qty.
                PropManuftechCreateBillUtil.recalculateEntryQty(srcObj, orderEntryObj);
                srcObj.set("oprproductionqty", bigDecimal);
                srcObj.set("oprplanbegintime", orderEntryObj.get("planbegintime"));
                srcObj.set("oprplanfinishtime", orderEntryObj.get("planendtime"));
                // Earliest and latest start both become planbegintime, and earliest and latest
                // finish both become planendtime; for example, an entry planned from day 1 to day
                // 5 gives every operation start bounds of day 1 and finish bounds of day 5, with
                // no slack.
                srcObj.set("oprearliestbegintime", orderEntryObj.get("planbegintime"));
                srcObj.set("oprlatestbegintime", orderEntryObj.get("planbegintime"));
                srcObj.set("oprearliestfinishtime", orderEntryObj.get("planendtime"));
                srcObj.set("oprlatestfinishtime", orderEntryObj.get("planendtime"));
                DynamicObjectCollection collection =
                        srcObj.getDynamicObjectCollection("actsubentryentity");
                for (DynamicObject object : collection) {
                    object.set("actplanbegintime", orderEntryObj.get("planbegintime"));
                    object.set("actplanfinishtime", orderEntryObj.get("planendtime"));
                    // The formula runs for each activity after its times are set, so it sees the
                    // new schedule.
                    PropManuftechCreateBillUtil.runFormula(object, "prop_manftech");
                }
            }
        }
        // Returns the same list, with its objects changed in place.
        return technicDyObjs;
    }

    /**
     * 处理流程计划id
     */
    private static void dealTechnicIds(DynamicObject[] dataEntities,
                                       Set<Object> delete_technicIds, Set<Object> update_technicIds,
                                       Set<Object> creat_mftentryId, Map<Long, DynamicObject> techId_orderEntryMap) {
        // Order ids go into the in-filter as strings, while the entries of all orders are keyed
        // together by their Long id.
        Set<String> billIds = new HashSet<>(6);
        Map<Long, DynamicObject> billEntryId_billEntryObjMap = new HashMap<>(6);
        for (DynamicObject dataEntity : dataEntities) {
            billIds.add(dataEntity.getString("id"));
            DynamicObjectCollection entryColl =
                    dataEntity.getDynamicObjectCollection("treeentryentity");
            entryColl.forEach(entry -> billEntryId_billEntryObjMap.put(entry.getLong("id"), entry));
        }
        Set<Long> tMftentryIds = new HashSet<>(6);
        if (!billIds.isEmpty()) {
            // Finds every prop_manftech plan whose manufactureorderid is one of the orders, and
            // reads the plan id and the id of its linked order entry.
            QFilter[] tQf = {new QFilter("manufactureorderid", "in", billIds)};
            // The key only labels the dataset query, and try-with-resources closes the dataset
            // when reading ends.
            String algoKey = "kd.mmc.prop.common.order.OrderChangedHelper.dealTechnicIds(DynamicObject[], Set<Object>, Set<Object>, Set<Object>, Map<Long, DynamicObject>)";
            try (DataSet dataSet =
                         QueryServiceHelper.queryDataSet(algoKey, "prop_manftech",
                                 "id,mftentryseq.id,material.id", tQf, null)) {
                while (dataSet.hasNext()) {
                    Row manftech = dataSet.next();
                    Long technicId = manftech.getLong("id");
                    Long mftentryId = manftech.getLong("mftentryseq.id");
                    // Recording the entry id marks it as already having a plan, so the final loop
                    // skips it.
                    tMftentryIds.add(mftentryId);
                    DynamicObject mftentryObj = billEntryId_billEntryObjMap.get(mftentryId);
                    // The mapping is stored even when the entry is not among the loaded entries,
                    // and its value is then null.
                    techId_orderEntryMap.put(technicId, mftentryObj);
                    // Every plan found is deleted either way, and only a plan whose entry was
                    // loaded also marks that entry; for example, entries E1 and E2 with one plan
                    // T1 on E1 give delete {T1} and creat {E1} here, and the loop below then adds
                    // E2.
                    if (mftentryObj != null) {
                        delete_technicIds.add(technicId);
                        creat_mftentryId.add(mftentryId);
                    } else {
                        delete_technicIds.add(technicId);
                    }

                }
            }
        }
        // Entries without an existing plan are marked too, so after this loop every loaded entry
        // id is in creat_mftentryId.
        Set<Long> billEntryIds = billEntryId_billEntryObjMap.keySet();
        for (Long billEntryId : billEntryIds) {
            if (!tMftentryIds.contains(billEntryId)) {
                creat_mftentryId.add(billEntryId);
            }
        }
    }

    /**
     * 流程生产工单生成流程工序计划
     *
     * @param mftOrderInfos 生产订单id，订单分录id
     */
    private static List<DynamicObject> push(List<Map<String, Object>> mftOrderInfos,
                                            List<OperateErrorInfo> errorInfos) {
        String sourceEntity = "prop_mftorder";
        String targetEntity = "prop_manftech";
        // The field values of the generated plans come from the conversion rule with this id.
        String ruleId = "1911544014302100480";
        //生产订单id，生产订单分录id
        List<ListSelectedRow> selectedRows = new ArrayList<>(16);

        // Each selected row names one treeentryentity entry, so the conversion works on single
        // entries rather than on whole orders.
        for (Map<String, Object> mftOrderItem : mftOrderInfos) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(mftOrderItem.get("id"));
            row.setEntryEntityKey("treeentryentity");
            row.setEntryPrimaryKeyValue(mftOrderItem.get("entryid"));
            selectedRows.add(row);
        }

        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(sourceEntity);
        args.setTargetEntityNumber(targetEntity);
        args.setRuleId(ruleId);
        args.setSelectedRows(selectedRows);
        ConvertOperationResult result = ConvertServiceHelper.push(args);

        // 获取单据级别报告
        List<SourceBillReport> billReports = result.getBillReports();
        // Only failed bill reports add errors: one per linked row report, keyed by the source bill
        // id and worded with the bill number, entry sequence and failure text.
        for (SourceBillReport billReport : billReports) {
            boolean success = billReport.isSuccess();
            List<SourceRowReport> linkEntityRowReports = billReport.getLinkEntityRowReports();
            if (!success) {
                String billNo = billReport.getBillNo();
                Object billId = billReport.getBillId();
                for (SourceRowReport linkEntityRowReport : linkEntityRowReports) {
                    String failMessage = linkEntityRowReport.getFailMessage();
                    int entrySeq = linkEntityRowReport.getEntrySeq();
                    OperateErrorInfo errorInfo =
                            new OperateErrorInfo("pushError", ErrorLevel.FatalError, billId);
                    String mgs = String.format(
                            ResManager.loadKDString(
                                    "流程生产工单[%1$s]第[%2$s]分录生成流程工序计划失败:%3$s", "OrderChangedHelper_2",
                                    "mmc-prop-common", new Object[0]),
                            billNo, entrySeq, failMessage);
                    errorInfo.setMessage(mgs);
                    errorInfos.add(errorInfo);
                }
            }
        }

        // Builds the generated prop_manftech objects and resolves their referenced data through
        // BusinessDataServiceHelper.loadRefence.
        IRefrencedataProvider refDataProvider = BusinessDataServiceHelper::loadRefence;
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(targetEntity);
        return result.loadTargetDataObjects(refDataProvider, mainType);
    }

}
