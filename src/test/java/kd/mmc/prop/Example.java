/*
 * Drives each helper of the prop module once against stored sample data and prints what each call
 * returns, without asserting anything. It first stores two conversion rules, from the
 * manufacturing order to the process plan and from the order report to the manufacturing inbound
 * bill, because the order change and the push convert through them. A manufacturing order is built
 * next, and its first row is reused later by the picking check. A saved plan operation then
 * supplies the activity that the work report fill copies. Later sections share only order,
 * orderRow and product, so other sections can be moved freely.
 */
package kd.mmc.prop;

import static kd.mmc.prop.Data.obj;
import static kd.mmc.prop.Data.row;
import static kd.mmc.prop.Data.save;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.form.PlainFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.mmc.prop.business.helper.OrderChangedHelper;
import kd.mmc.prop.business.helper.OrgHelper;
import kd.mmc.prop.business.helper.PropBillHelper;
import kd.mmc.prop.business.helper.PropMftOrderReportHelper;
import kd.mmc.prop.business.helper.WriteRepSubentryBOTPHelper;
import kd.mmc.prop.business.manuftech.PushMftManuInBillUtils;

/**
 * Runs every job of the library once against the host stand-in (stubs/) and prints what comes
 * back. It does the host's part: it stores the conversion rules and a little data.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The field map lists the target field first and then the source. The plan's
        // manufactureorderid takes the order id and mftentryseq takes the order row, and material,
        // qty and baseqty come from that row, so each plan is built from one order row.
        Data.rule("1911544014302100480", "prop_mftorder", "prop_manftech", "manufactureorderid", "id",
                "mftentryseq", "treeentryentity", "material", "treeentryentity.material", "qty", "treeentryentity.qty",
                "baseqty", "treeentryentity.baseqty");
        Data.rule("1938528793106892800", "prop_mftorderreport", "im_mdc_mftmanuinbill", "billno", "billno",
                "qty", "qty", "material", "material");
        // Manufacturing info wraps the material master under masterid. The picking check reads the
        // number through it, as the report test's [P-1] and [M-1] in the warning text show.
        DynamicObject product = obj("bd_materialmftinfo", "masterid", obj("bd_material", "number", "P-1", "name", "Frame"));
        DynamicObject bolt = obj("bd_materialmftinfo", "masterid", obj("bd_material", "number", "M-1", "name", "Bolt"));
        // The transaction type turns the picking check on with isreportpick and sets its range and
        // control codes. With range C and control A, the report test expects a warning rather than
        // a strong-control entry.
        DynamicObject type = save(obj("mpdm_transactiontype", "isreportpick", true, "reportcontrolrang", "C",
                "reportcontrol", "A"));
        DynamicObject order = obj("prop_mftorder", "billno", "MO-1", "transactiontype", type);
        // Row 1 has qty 10 with 2 already reported. Its unit has precision 2 and rounding setting
        // 1, which is half up in PrecisionAccountEnum; the picking check uses these to scale and
        // round the required pick.
        DynamicObject orderRow = row(order, "treeentryentity", "seq", 1, "producttype", "C", "qty", 10, "reportqty", 2,
                "material", product, "unit", save(obj("bd_measureunits", "precision", 2, "precisionaccount", "1")));
        // The order change test shows that a row of product type A gets no plan, so only row 1
        // yields a plan here.
        row(order, "treeentryentity", "seq", 2, "producttype", "A", "qty", 10, "material", product);
        save(order);

        // The order change runs twice, and the printed count should stay at one plan. The second
        // run replaces the plan rather than adding one, as the order change test asserts with
        // three plans after two runs.
        for (int i = 1; i <= 2; i++) {
            List<OperateErrorInfo> errors = OrderChangedHelper.updateManftechBill(new Object[] {order.getPkValue()});
            System.out.println("order change " + i + ": " + BusinessDataServiceHelper.load("prop_manftech", "id",
                    new QFilter[] {new QFilter("manufactureorderid", "=", order.getPkValue())}).length
                    + " plan(s), " + errors.size() + " error(s)");
        }

        // The production org is not a quality org (fisqc false), so the lookup has to follow the
        // direct relation in view 06 to reach the quality org.
        DynamicObject produceOrg = save(obj("bos_org", "name", "Workshop", "fisqc", false));
        DynamicObject qcOrg = save(obj("bos_org", "name", "Quality", "fisqc", true));
        save(obj("bos_orgrelation", "org", produceOrg.getPkValue(), "toorg", qcOrg.getPkValue(), "view", "06",
                "isdirect", true));
        // Prints Quality, the org at the other end of the direct relation. The set of production
        // org ids is passed along with the org being looked up.
        System.out.println("quality org of Workshop: " + OrgHelper.getQcOrgByProduceOrg(
                new HashSet<>(Arrays.asList((Long) produceOrg.getPkValue())), produceOrg).get("name"));
        // The arguments are org id, from view, to view and direct view, in the order the relation
        // param test checks, so this prints 06.
        System.out.println("org relation param: to view " + OrgHelper.buildOrgRelationParam(
                (Long) produceOrg.getPkValue(), "01", "06", "06").getToViewType());

        // Stock materials A shows bomid and hides programme, and D does the reverse, matching the
        // bill helper test.
        for (String stockMaterials : new String[] {"A", "D"}) {
            PlainFormView view = new PlainFormView();
            PropBillHelper.versionVisiable(obj("mpdm_transactiontype", "stockmaterials", stockMaterials), view);
            System.out.println("transaction type " + stockMaterials + ": bomid " + view.isVisible("bomid")
                    + ", programme " + view.isVisible("programme"));
        }

        // The stock bill is linked to the order row through that row's pk. This is the same value
        // the report carries in mftentryid.
        DynamicObject stock = obj("prop_mftstock", "orderentryid", orderRow.getPkValue());
        // The required quantity is demand 20 scaled by reported 2 plus completing 3 over the order
        // qty 10: 20 * 5 / 10 = 10. With only 8 picked, one warning is expected.
        row(stock, "stockentry", "materialid", bolt, "qtytype", "A", "overissuecontrl", "A", "demandqty", 20,
                "actissueqty", 8);
        save(stock);
        // Prints the result map, which holds the warnResult, strongControlResult and
        // errorMsgResult lists.
        System.out.println("picking check: " + PropMftOrderReportHelper.checkCompleteMaterialRequisition(obj(
                "prop_mftorderreport", "material", product, "mftentryid", orderRow.getPkValue(), "matertype", "C",
                "completqty", 3)));
        // A report without a material gives the check nothing to compare. The report test expects
        // all three lists to be empty in that case.
        System.out.println("picking check without material: " + PropMftOrderReportHelper
                .checkCompleteMaterialRequisition(obj("prop_mftorderreport", "mftentryid", orderRow.getPkValue())));

        // The sum row needs an owning report so that the formula path
        // prop_mftorderreport.sumentry.subentryentity can reach the sub-row.
        DynamicObject sum = row(obj("prop_mftorderreport"), "sumentry");
        DynamicObject reportRow = row(sum, "subentryentity", "repqty", 5, "actstandardformula", save(obj(
                "mpdm_processformula", "formula", "prop_mftorderreport.sumentry.subentryentity.repqty * mpdm_processactivity.rate")));
        // repqty 5 times rate 3 prints 15. The report test shows that a sibling sub-row's repqty
        // is not seen by the formula.
        System.out.println("activity formula of an order report row: " + PropMftOrderReportHelper.runFormula(
                reportRow, obj("mpdm_processactivity", "rate", 3)));

        DynamicObject plan = obj("prop_manftech");
        DynamicObject operation = row(plan, "oprentryentity");
        row(operation, "actsubentryentity", "actqty", 4, "actstandardformula1", obj("mpdm_processformula",
                "formula", "prop_processreportbill.sumentry.repsubentryentity.repbaseqty * 2"));
        save(plan);
        DynamicObject workReport = obj("prop_processreportbill");
        // The summary row holds no activities yet, so the operation's single activity is added as
        // a new sub-row.
        DynamicObject workSum = row(workReport, "sumentry", "oprentryid", operation.getPkValue());
        WriteRepSubentryBOTPHelper.writeRepSubentry(new ExtendedDataEntity[] {new ExtendedDataEntity(workReport)},
                "prop_manftech");
        // Expect one row with seq 1. Its base qty 4 comes from the plan's actqty, and its actual
        // qty comes from the formula repbaseqty * 2 = 8.
        for (DynamicObject activity : workSum.getDynamicObjectCollection("repsubentryentity")) {
            System.out.println("work report activity " + activity.get("seq") + ": base qty "
                    + activity.get("repbaseqty") + ", actual qty " + activity.get("repactualqty"));
        }

        // Both selected reports go into one push, so one conversion yields both inbound bills,
        // which are then saved together.
        PushArgs pushArgs = PushMftManuInBillUtils.buildPushArgs("prop_mftorderreport");
        for (String billNo : new String[] {"RPT-1", "RPT-2"}) {
            ListSelectedRow selected = new ListSelectedRow();
            selected.setPrimaryKeyValue(save(obj("prop_mftorderreport", "billno", billNo, "qty", 3, "material", product))
                    .getPkValue());
            pushArgs.getSelectedRows().add(selected);
        }
        PushMftManuInBillUtils.saveMftManuInBill(ConvertServiceHelper.push(pushArgs));
        // Inbound bills are loaded with no filter, so this prints every stored inbound bill. Here
        // those are RPT-1 and RPT-2, each with qty 3 and the same material.
        for (DynamicObject bill : BusinessDataServiceHelper.load("im_mdc_mftmanuinbill", "id", new QFilter[0])) {
            System.out.println("inbound bill " + bill.get("billno") + ": qty " + bill.get("qty"));
        }
    }
}
