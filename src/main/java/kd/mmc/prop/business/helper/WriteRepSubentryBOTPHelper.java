/*
 * Fills each summary row of a report with activity rows copied from the matching operation entry
 * of the route records loaded from the given entity, and computes the actual quantity of each new
 * row by formula. writeRepSubentry first gathers the operation entry ids of all summary rows,
 * loads every matching route in one call, then pairs each summary row with its operation entry by
 * id. An activity already present, found by its "sourceid", is not added again, so repeated calls
 * do not duplicate rows. runFormula evaluates a row's standard formula against a cloned report
 * that holds only that row.
 */
package kd.mmc.prop.business.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.manuftech.utils.SFCCustFormulaFuntions;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.formula.platform.engine.RunFormulaException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.prop.common.utils.PropGetOpentryUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WriteRepSubentryBOTPHelper<br>
 * Description: 生产订单汇报BOTP服务<br>
 */
public class WriteRepSubentryBOTPHelper {
    private static final Log logger = LogFactory.getLog(WriteRepSubentryBOTPHelper.class);

    /**
     * 报工单写公式<br>
     * 
     * @param dataEntitys
     *            报工单
     * @param entity
     *            实体名
     */
    public static void writeRepSubentry(ExtendedDataEntity[] dataEntitys, String entity) {
        // Ids from every summary row of every report are gathered first, so that one load covers
        // them all.
        Set<Long> oprEntryIds = new HashSet<>(16); // 工序分录ID
        for (int i = 0; i < dataEntitys.length; i++) {
            DynamicObject obj = dataEntitys[i].getDataEntity();
            DynamicObjectCollection sumEntrys = obj.getDynamicObjectCollection("sumentry");
            for (DynamicObject entry : sumEntrys) {
                oprEntryIds.add(PropGetOpentryUtils.getOprentryId(entry));
            }
        }
        logger.info(oprEntryIds.toString());
        QFilter filter = new QFilter("oprentryentity.id", "in", oprEntryIds);
        String selectProperties = "id,oprentryentity,actsubentryentity,actsubentryentity.actactivity,"
            + "actsubentryentity.actresources,actsubentryentity.actstandardformula1,actsubentryentity.actqty,actsubentryentity.actplanbegintime,"
            + "actsubentryentity.actplanfinishtime";
        // Only the listed route fields are loaded, so the copied values must come from this
        // property list.
        DynamicObject[] manftech = BusinessDataServiceHelper.load(entity, selectProperties, new QFilter[] {filter});
        for (int i = 0; i < dataEntitys.length; i++) {
            ExtendedDataEntity dataEntity = dataEntitys[i];
            DynamicObject obj = dataEntity.getDataEntity();
            DynamicObjectCollection sumEntrys = obj.getDynamicObjectCollection("sumentry"); // 汇报单汇总
            for (DynamicObject entry : sumEntrys) {
                for (DynamicObject object : manftech) {
                    DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("oprentryentity");
                    for (DynamicObject manftechEntry : dynamicObjectCollection) {
                        // The match compares string forms, because the operation entry key is an
                        // object while the helper returns the id as text.
                        if (!(manftechEntry.getPkValue().toString().equals(PropGetOpentryUtils.getOprentryIdStr(entry)))) {
                            continue;
                        }
                        DynamicObjectCollection actSubentrys = manftechEntry.getDynamicObjectCollection("actsubentryentity");
                        DynamicObjectCollection repSubentrys = entry.getDynamicObjectCollection("repsubentryentity");// 汇报单子单据体本身
                        for (int index = 0; index < actSubentrys.size(); index++) {
                            boolean ishaveRepObj = false;
                            for (int j = 0; j < repSubentrys.size(); j++) {
                                // "sourceid" stores the activity primary key as text; an activity
                                // that already has a row with that sourceid is left unchanged.
                                if (actSubentrys.get(index).getPkValue().toString().equals(repSubentrys.get(j).getString("sourceid"))) {
                                    ishaveRepObj = true;
                                    break;
                                }
                            }
                            if (!ishaveRepObj) {
                                // addNew attaches the row to the summary row before runFormula
                                // runs, which runFormula needs because it climbs getParent twice.
                                DynamicObject repSubentry = repSubentrys.addNew();
                                repSubentry.set("repactivity", actSubentrys.get(index).get("actactivity"));
                                if (actSubentrys.get(index).getDynamicObject("actactivity") != null) {
                                    // The activity unit is copied only when the activity is set,
                                    // since it is read from the activity record.
                                    repSubentry.set("repactivityunit", actSubentrys.get(index).getDynamicObject("actactivity").get("unit"));
                                }
                                repSubentry.set("represources", actSubentrys.get(index).get("actresources"));
                                repSubentry.set("actstandardformula", actSubentrys.get(index).get("actstandardformula1"));
                                repSubentry.set("repbaseqty", actSubentrys.get(index).get("actqty"));
                                try {
                                    // This must follow the copy of "actstandardformula", since
                                    // runFormula reads that field from the new row.
                                    repSubentry.set("repactualqty", runFormula(repSubentry));
                                } catch (Exception e) {
                                }
                                repSubentry.set("repactualbegintime", actSubentrys.get(index).get("actplanbegintime"));
                                repSubentry.set("repactualfinishtime", actSubentrys.get(index).get("actplanfinishtime"));
                                repSubentry.set("sourceid", actSubentrys.get(index).getPkValue().toString());
                                // seq follows the activity's position in the route, e.g. the third
                                // activity gets 3 whatever rows already exist.
                                repSubentry.set("seq", index + 1);
                            }
                        }
                        // After the matching operation entry is handled, the rest of this route
                        // record's entries are not scanned.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the raw engine result, or null when no formula is referenced, the text is blank or
     * the engine raises RunFormulaException (which is logged); no numeric conversion is done.
     */
    public static Object runFormula(DynamicObject repentry) {
        Object result = null;
        DynamicObject actstandardformula = repentry.getDynamicObject("actstandardformula");
        if (actstandardformula != null) {
            String formulaStr = actstandardformula.getString("formula");
            if (StringUtils.isBlank(formulaStr)) {
                return null;
            }
            Map<String, Object> varValues = new HashMap<String, Object>();

            DynamicObjectCollection repentrys = new DynamicObjectCollection();
            DynamicObject sumentry = (DynamicObject)OrmUtils.clone(((DynamicObject)repentry.getParent()), false, true);
            repentrys.add((DynamicObject)OrmUtils.clone(repentry, false, true));
            // The report is cloned so the formula sees one summary row holding only this row,
            // under the variable "prop_processreportbill".
            sumentry.set("repsubentryentity", repentrys);
            DynamicObject cloneProcessReport = (DynamicObject)OrmUtils.clone((IDataEntityBase)((DynamicObject)repentry.getParent()).getParent(), false, true);
            DynamicObjectCollection dynamicObjectCollection = cloneProcessReport.getDynamicObjectCollection("sumentry");
            dynamicObjectCollection.clear();
            dynamicObjectCollection.add(sumentry);
            varValues.put("prop_processreportbill", cloneProcessReport);
            try {
                FormulaEngine.registerFunctions(new SFCCustFormulaFuntions());
                result = FormulaEngine.runFormula(formulaStr, varValues);
            } catch (RunFormulaException exp) {
                logger.error(String.format("公式计算时出现异常 - 参数1 %s  参数2 %s ", formulaStr, varValues.toString()), exp);
            }
        }
        return result;
    }
}
