/*
 * Checks whether the components of a production order have been picked in full before a completion
 * report is accepted, and evaluates activity formulas for one report row.
 * checkCompleteMaterialRequisition reads the order entry (transaction type, quantities, unit)
 * through getOrderEntryInfo and loads that entry's stock bill. isContinue drops the stock entries
 * that the control range excludes. For each remaining entry it compares picked against required
 * quantity and files a message as a warning or as a strong-control result, depending on the
 * transaction type. runFormula is a separate path: it builds a cloned report that holds only the
 * given row and passes it to the formula engine.
 */
package kd.mmc.prop.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.manuftech.utils.SFCCustFormulaFuntions;
import kd.bd.mpdm.common.mftorder.enums.PrecisionAccountEnum;
import kd.bd.mpdm.common.query.helper.TransactionTypeQueryHelper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * PropMftOrderReportHelper<br>
 * Description: 生产订单汇报工具类<br>
 */
public class PropMftOrderReportHelper {

    /**
     * Used only by runFormula, to log the formula input, its result and any failure.
     */
    private static Log logger = LogFactory.getLog(PropMftOrderReportHelper.class);

    /**
     * 检查汇报单领料<br>
     * 
     * @param mftReptBillRow
     *            汇报单子单据体对象
     * @return resultMap, 预警结果, 强校验结果
     */
    public static Map<String, List<String>> checkCompleteMaterialRequisition(DynamicObject mftReptBillRow) {

        // Every return path puts the same three keys ("warnResult", "strongControlResult",
        // "errorMsgResult"), so callers can read them without null checks; on early exits all
        // three lists are empty.
        Map<String, List<String>> resultMap = new HashMap<>(16);
        List<String> warnResult = new ArrayList<>(10);
        List<String> strongControlResult = new ArrayList<>(10);
        List<String> errorMsgResult = new ArrayList<>(10);

        // A missing row or a row without material ends the check before any query is made.
        if (null == mftReptBillRow || null == mftReptBillRow.getDynamicObject("material")) {
            resultMap.put("warnResult", warnResult);
            resultMap.put("strongControlResult", strongControlResult);
            resultMap.put("errorMsgResult", errorMsgResult);
            return resultMap;
        }
        DynamicObject material = mftReptBillRow.getDynamicObject("material");

        Long mftEntryId = mftReptBillRow.getLong("mftentryid");
        // With no order entry id there is nothing to look up, so no stock entry is checked.
        if (null == mftEntryId || mftEntryId.equals(0L)) {
            resultMap.put("warnResult", warnResult);
            resultMap.put("strongControlResult", strongControlResult);
            resultMap.put("errorMsgResult", errorMsgResult);
            return resultMap;
        }

        // The map holds the cached transaction type, the order qty, the reported qty and the unit;
        // its isreportpick flag decides whether picking is checked at report time at all.
        Map<String, Object> orderEntryMap = getOrderEntryInfo(mftEntryId);
        DynamicObject transactiontype = (DynamicObject)orderEntryMap.get("transactiontype");
        boolean isreportpick = transactiontype.getBoolean("isreportpick");
        if (!isreportpick) {
            resultMap.put("warnResult", warnResult);
            resultMap.put("strongControlResult", strongControlResult);
            resultMap.put("errorMsgResult", errorMsgResult);
            return resultMap;
        }
        // Only component rows (matertype "C") are checked; any other type falls through to the
        // final return with empty lists.
        String matertype = mftReptBillRow.getString("matertype");
        // 是子件
        if (StringUtils.equals("C", matertype)) {

            // The control range selects which stock entries isContinue skips; for example, "C"
            // keeps every entry that is neither bulk nor issue mode "C".
            String reportcontrolrang = transactiontype.getString("reportcontrolrang");

            // loadSingle is used, so at most one stock bill per order entry is read here; if none
            // exists, mftStockDyn is null and there are no stock entries to check.
            QFilter qf = new QFilter("orderentryid", "=", mftEntryId);
            DynamicObject mftStockDyn = BusinessDataServiceHelper.loadSingle("prop_mftstock", "stockentry,"
                + "stockentry.materialid," + "stockentry.isbackflush," + "stockentry.iskeypart," + "stockentry.issuemode,"
                + "stockentry.isbulkmaterial," + "stockentry.lackraitioqty," + "stockentry.overissuecontrl," + "stockentry.actissueqty,"
                + "stockentry.rejectedqty," + "stockentry.feedingqty," + "stockentry.demandqty," + "stockentry.fixscrap,"
                + "stockentry.qtytype", new QFilter[] {qf});
            DynamicObjectCollection mftStockEntrys =
                null == mftStockDyn ? new DynamicObjectCollection() : mftStockDyn.getDynamicObjectCollection("stockentry");
            // Each stock entry is judged on its own, so one report row can yield several messages,
            // one per short component.
            for (DynamicObject mftStockEntry : mftStockEntrys) {
                if (isContinue(reportcontrolrang, mftStockEntry)) {
                    continue;
                }

                // 已领用数量
                BigDecimal pickedQty = calculatePickedQty(mftStockEntry);

                // 需领用数量
                BigDecimal requireQty = calculateRequireQty(mftStockEntry, orderEntryMap, mftReptBillRow, errorMsgResult);

                // 计算汇报单累计汇报数量(已汇报数量+本次完工数量)
                BigDecimal sumQty = calculateSumQty(orderEntryMap, mftReptBillRow);

                // Only a strict shortage is reported: picked 10 against required 10 adds nothing,
                // while picked 8 adds one message.
                if (pickedQty.compareTo(requireQty) < 0) {

                    // Both the stock material and the reported product give their number and name
                    // through their "masterid" record.
                    DynamicObject mftStockMaterial = mftStockEntry.getDynamicObject("materialid");
                    String materialCode = getMaterialNumber(mftStockMaterial);
                    String materialName = getMaterialName(mftStockMaterial);

                    String productCode = getMaterialNumber(material);
                    String productName = getMaterialName(material);

                    String tipMessage = String.format(
                        ResManager.loadKDString("存在未完全领料的物料：工单汇报产品编码[%1$s] 产品名称[%2$s] 累计汇报数量[%3$s]，物料编码[%4$s] 物料名称[%5$s]应领用[%6$s]，实际领用[%7$s]。",
                            "PropMftOrderReportUtils_6", "mmc-prop-common", new Object[] {}) + "\n",
                        productCode, productName, sumQty.stripTrailingZeros().toPlainString(), materialCode, materialName,
                        requireQty.stripTrailingZeros().toPlainString(), pickedQty.stripTrailingZeros().toPlainString());

                    // Control "A" records a warning and "B" a strong-control result; any other
                    // value records nothing, even when the component is short.
                    String controlType = transactiontype.getString("reportcontrol");
                    // 预警提示
                    if (StringUtils.equals("A", controlType)) {
                        warnResult.add(tipMessage);
                        continue;
                    }
                    // 强校验提示
                    if (StringUtils.equals("B", controlType)) {
                        strongControlResult.add(tipMessage);
                    }
                }
            }
        }
        resultMap.put("warnResult", warnResult);
        resultMap.put("strongControlResult", strongControlResult);
        resultMap.put("errorMsgResult", errorMsgResult);
        return resultMap;
    }

    /**
     * 计算领料单已领数量<br>
     * 
     * @param mftStockEntry
     *            生产领料单分录记录
     * @return pickedQty
     */
    private static BigDecimal calculatePickedQty(DynamicObject mftStockEntry) {

        // Picked quantity is issued minus returned plus supplemented, e.g. 100 − 5 + 3 = 98.
        BigDecimal actissueqty = mftStockEntry.getBigDecimal("actissueqty"); // 领料数量
        BigDecimal rejectedqty = mftStockEntry.getBigDecimal("rejectedqty"); // 退料数量
        BigDecimal feedingqty = mftStockEntry.getBigDecimal("feedingqty"); // 补料数量

        // 实发数量减退料数量+加补料数量，得到已领数量
        return actissueqty.subtract(rejectedqty).add(feedingqty);
    }

    /**
     * 计算汇报单累计汇报数量(已汇报数量+本次完工数量)<br>
     * 
     * @param orderEntryMap
     *            生产工单分录信息
     * @param mftOrderRPTEntry
     *            生产工单汇报单分录信息
     * @return sumQty
     */
    private static BigDecimal calculateSumQty(Map<String, Object> orderEntryMap, DynamicObject mftOrderRPTEntry) {

        // 生产汇报入库单累计可汇报数
        BigDecimal reportqty = (BigDecimal)orderEntryMap.get("reportqty");
        // 汇报单完工入库可汇报数量
        BigDecimal rptCompletqty = mftOrderRPTEntry.getBigDecimal("completqty");
        // Cumulative quantity is what the order entry has already reported plus this report's
        // completed quantity, e.g. 40 + 10 = 50; it appears only in the message text.
        return reportqty.add(rptCompletqty);
    }

    /**
     * 计算需领数量<br>
     * 
     * @param stockentry
     *            生产领料单分录记录
     * @param orderEntryMap
     *            生产工单分录信息
     * @param mftOrderRPTEntry
     *            生产工单汇报单分录信息
     * @param errorMsgResult
     *            出现异常信息
     * @return requireQty
     */
    private static BigDecimal calculateRequireQty(DynamicObject stockentry, Map<String, Object> orderEntryMap,
        DynamicObject mftOrderRPTEntry, List<String> errorMsgResult) {

        // requireQty stays zero when the order qty is zero or qtytype is neither "A" nor "B", so
        // such an entry counts as short only if its picked quantity is negative.
        BigDecimal requireQty = BigDecimal.ZERO;

        // 工单数量
        BigDecimal qty = (BigDecimal)orderEntryMap.get("qty");

        // These defaults apply only when the order entry has no unit: 2 decimals, rounded half up.
        int precision = 2;
        int precisionAccount = BigDecimal.ROUND_HALF_UP;
        // A unit on the order entry supplies the scale and rounding mode; its precisionaccount
        // code is parsed as an integer and mapped through PrecisionAccountEnum to a rounding mode
        // for divide.
        DynamicObject unit = (DynamicObject)orderEntryMap.get("unit");
        if (null != unit) {
            precision = unit.getInt("precision");
            String precisionaccount = unit.getString("precisionaccount");
            precisionAccount = PrecisionAccountEnum.getEnumByVal(Integer.parseInt(precisionaccount));
        }

        // 工单数量为0时不计算
        if (qty.compareTo(BigDecimal.ZERO) != 0) {

            BigDecimal demandqty = stockentry.getBigDecimal("demandqty"); // 需领用量
            String qtytype = stockentry.getString("qtytype"); // 取用量类型
            // 个别取用量
            if (StringUtils.equals("B", qtytype)) {
                // Individual type "B" requires the full demand whatever the report progress.
                requireQty = demandqty;
            }
            // 批量取用量
            else if (StringUtils.equals("A", qtytype)) {

                // Batch type "A" scales demand by progress. For example, reported 40 plus this 10,
                // demand 105, fixed scrap 5 and order qty 100 give 50 × 100 / 100 = 50.00 at scale
                // 2.
                BigDecimal tempQty = BigDecimal.ZERO;
                // 生产汇报入库单累计可汇报数
                BigDecimal reportqty = (BigDecimal)orderEntryMap.get("reportqty");
                // 汇报单完工入库可汇报数量
                BigDecimal rptCompletqty = mftOrderRPTEntry.getBigDecimal("completqty");
                // 固定损耗
                BigDecimal fixscrap = stockentry.getBigDecimal("fixscrap");
                // (累计汇报数+本次汇报数)*(需领用量-固定损耗)/工单数量
                tempQty = tempQty.add(reportqty).add(rptCompletqty).multiply(demandqty.subtract(fixscrap)).divide(qty, precision,
                    precisionAccount);

                // Over-issue control "A" takes the computed value; any other value caps it at
                // lackraitioqty, e.g. computed 50 with lackraitioqty 45 gives 45.
                String overissuecontrl = stockentry.getString("overissuecontrl");
                // 超额领用控制
                if (StringUtils.equals("A", overissuecontrl)) {
                    requireQty = tempQty;
                } else {
                    // 不超缺料比例(小于缺料比例取计算值,否则取缺料比例)
                    requireQty =
                        tempQty.compareTo(stockentry.getBigDecimal("lackraitioqty")) < 0 ? tempQty : stockentry.getBigDecimal("lackraitioqty");
                }
            }
        }
        return requireQty;
    }

    /**
     * 计算公式(暂时只对活动公式计算)<br>
     * 
     * @param repentry
     *            报工单子单据体对象
     * @param processactivity
     *            报工单活动分录对象
     * @return ret
     * @throws Exception
     *             公式计算出错时抛出
     */
    public static BigDecimal runFormula(DynamicObject repentry, DynamicObject processactivity) throws Exception {
        // Returns zero when the row has no formula reference, when the formula record is not found
        // in cache, or when its text is blank.
        BigDecimal ret = BigDecimal.ZERO;
        DynamicObject actstandardformula = repentry.getDynamicObject("actstandardformula");
        if (null != actstandardformula) {
            // The reference is reloaded by primary key from the cache of "mpdm_processformula" so
            // that its "formula" text can be read.
            actstandardformula = BusinessDataServiceHelper.loadSingleFromCache(actstandardformula.getPkValue(), "mpdm_processformula");
            if (actstandardformula != null) {
                String formulaStr = actstandardformula.getString("formula");
                if (StringUtils.isBlank(formulaStr)) {
                    return ret;
                }
                Map<String, Object> varValues = new HashMap<String, Object>();

                DynamicObjectCollection repentrys = new DynamicObjectCollection();
                // The engine receives a cloned report whose "sumentry" holds only a clone of this
                // row's parent, and whose "subentryentity" holds only a clone of this row, so the
                // formula is evaluated against this single row.
                DynamicObject sumentry = (DynamicObject)OrmUtils.clone(((DynamicObject)repentry.getParent()), false, true);
                repentrys.add((DynamicObject)OrmUtils.clone(repentry, false, true));
                sumentry.set("subentryentity", repentrys);
                DynamicObject cloneProcessReport =
                    (DynamicObject)OrmUtils.clone((IDataEntityBase)((DynamicObject)repentry.getParent()).getParent(), false, true);
                DynamicObjectCollection dynamicObjectCollection = cloneProcessReport.getDynamicObjectCollection("sumentry");
                dynamicObjectCollection.clear();
                dynamicObjectCollection.add(sumentry);
                // The formula resolves its variables by these two keys: the report under
                // "prop_mftorderreport" and the activity entry under "mpdm_processactivity".
                varValues.put("prop_mftorderreport", cloneProcessReport);
                varValues.put("mpdm_processactivity", processactivity);
                try {
                    // The custom function set is registered again before each run, so the formula
                    // can call those functions.
                    FormulaEngine.registerFunctions(new SFCCustFormulaFuntions());
                    logger.info(String.format("流程工单汇报单调用活动公式开始，参数formulaStr：%s;参数：varValues：%s;", formulaStr, varValues));
                    Object result = FormulaEngine.runFormula(formulaStr, varValues);
                    String resultStr = null == result ? "null" : result.toString();
                    logger.info(String.format("流程工单汇报单调用活动公式结束，返回结果result：%s;", resultStr));
                    // BigDecimal results are used as they are, Integer results are widened, and
                    // for a list the first element is taken as a BigDecimal. Anything else is
                    // parsed from its string form, so a null result ("null") fails to parse and
                    // goes to the catch.
                    if (result instanceof BigDecimal) {
                        ret = (BigDecimal)result;
                    } else if (result instanceof Integer) {
                        ret = new BigDecimal(Integer.parseInt(result.toString()));
                    } else if (result instanceof ArrayList) {
                        @SuppressWarnings("unchecked")
                        List<Object> list = (ArrayList<Object>)result;
                        ret = (BigDecimal)list.get(0);
                    } else {
                        String retStr = String.valueOf(result);
                        ret = new BigDecimal(retStr);
                    }
                } catch (Exception exp) {
                    // Any failure, including a failed conversion, is logged and rethrown as a
                    // checked Exception whose message carries the formula and the variables.
                    String errInfo =
                        String.format(ResManager.loadKDString("公式计算时出现异常 - 参数1:%1$s,参数2:%2$s", "PropMftOrderReportUtils_5", "mmc-prop-common", new Object[] {}),
                            formulaStr, varValues.toString());
                    logger.info(errInfo, exp);
                    throw new Exception(errInfo, exp);
                }

            }
        }
        return ret;
    }

    /**
     * 获取生产订单分录内容<br>
     * 
     * @param mftEntryId
     *            生产工单分录内码
     * @return dataMap
     */
    private static Map<String, Object> getOrderEntryInfo(Long mftEntryId) {
        // If several rows match, the last one's values overwrite the earlier ones; if none match,
        // the map is empty.
        Map<String, Object> dataMap = new HashMap<>(16);
        QFilter qfilter = new QFilter("treeentryentity.id", "=", mftEntryId);

        // One query reads the header transaction type together with the tree entry fields under
        // short aliases; try-with-resources closes the DataSet.
        try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-PropMftOrderReportUtils-getTransactionType", "prop_mftorder",
            "transactiontype,treeentryentity.reportqty reportqty,treeentryentity.qty qty ,treeentryentity.unit unit", new QFilter[] {qfilter},
            "")) {
            while (ds.hasNext()) {
                Row dsRow = ds.next();
                Long transactiontype = dsRow.getLong("transactiontype");
                // Only the transaction type id comes from the query; the full record, with
                // isreportpick, reportcontrol and reportcontrolrang, comes from the cache helper.
                dataMap.put("transactiontype", TransactionTypeQueryHelper.getDataCacheByID(transactiontype));
                dataMap.put("qty", dsRow.getBigDecimal("qty"));
                dataMap.put("reportqty", dsRow.getBigDecimal("reportqty"));
                dataMap.put("unit", BusinessDataServiceHelper.loadSingleFromCache(dsRow.getLong("unit"), "bd_measureunits"));
            }
        }
        return dataMap;
    }

    /**
     * 根据物料信息获取物料编码<br>
     * 
     * @param mateialmftInfo
     *            物料制造信息
     * @return String
     */
    private static String getMaterialNumber(DynamicObject mateialmftInfo) {
        // The passed material must carry "masterid", because number and name are read from that
        // master record.
        DynamicObject material = mateialmftInfo.getDynamicObject("masterid");
        return material.getString("number");
    }

    /**
     * 根据物料信息获取物料名称<br>
     * 
     * @param mateialmftInfo
     *            物料制造信息
     * @return String
     */
    private static String getMaterialName(DynamicObject mateialmftInfo) {
        DynamicObject material = mateialmftInfo.getDynamicObject("masterid");
        return material.getString("name");
    }

    /**
     * 将Long类型的set变为String类型的set<br>
     * 
     * @param idSet
     *            Long类型的set
     * @return idStringSet
     */
    public static Set<String> convertLongToStringSet(Set<Long> idSet) {
        // The set is presized to the input size; each id becomes its decimal text, and a null
        // element becomes "null" through String.valueOf.
        Set<String> idStringSet = new HashSet<>(idSet.size());
        for (Long id : idSet) {
            idStringSet.add(String.valueOf(id));
        }
        return idStringSet;
    }

    /**
     * 判断哪些分录需要跳过汇报单校验，要跳过返回true，不跳过返回false<br>
     * 
     * @param reportcontrolrang
     *            控制范围
     * @param mftStockEntry
     *            生产领料分录
     * @return isContinue
     */
    private static boolean isContinue(String reportcontrolrang, DynamicObject mftStockEntry) {
        // 是否倒冲
        String isbackflush = mftStockEntry.getString("isbackflush");
        // 是否散装物料
        boolean isbulkmaterial = mftStockEntry.getBoolean("isbulkmaterial");
        // 发料方式
        String issuemode = mftStockEntry.getString("issuemode");
        // 是否关键件
        boolean iskeypart = mftStockEntry.getBoolean("iskeypart");

        // Range "A" skips an entry unless it is backflushed ("A"), not bulk and not issue mode
        // "C". Range "B" skips entries that are not key parts, are bulk or use issue mode "C".
        // Range "C" skips bulk entries and issue mode "C". Any other range skips nothing; for
        // example, a key part that is neither bulk nor issue mode "C" is checked under "B".
        boolean isContinue = StringUtils.equals("A", reportcontrolrang)
            && (!StringUtils.equals("A", isbackflush) || isbulkmaterial || StringUtils.equals("C", issuemode));
        if (!isContinue) {
            isContinue = StringUtils.equals("B", reportcontrolrang)
                && (!iskeypart || isbulkmaterial || StringUtils.equals("C", issuemode));
            if (!isContinue) {
                isContinue =
                    StringUtils.equals("C", reportcontrolrang) && (isbulkmaterial || StringUtils.equals("C", issuemode));
            }
        }
        return isContinue;
    }
}
