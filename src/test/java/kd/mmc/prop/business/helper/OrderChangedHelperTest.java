/*
 * Checks that a manufacturing order change rebuilds the process plans of the order's rows through
 * the conversion rule. The first test stores the rule and makes a plan before the change. It then
 * expects that plan to be deleted, one plan per row of product type C linked to its order and row
 * and carrying the row's material, and an unchanged count after a second run. The second test
 * deletes the rule and expects one push error per such row and no plans.
 */
package kd.mmc.prop.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mmc.prop.Data;

class OrderChangedHelperTest {

    private static final String RULE = "1911544014302100480";

    /**
     * Builds and saves an order with one row per product type code. Each row has qty and base qty
     * 5 and its own material numbered billNo-index, so rows can be told apart.
     */
    private static DynamicObject order(String billNo, String... productTypes) {
        DynamicObject order = Data.obj("prop_mftorder", "billno", billNo);
        for (int i = 0; i < productTypes.length; i++) {
            Data.row(order, "treeentryentity", "seq", i + 1, "producttype", productTypes[i], "qty", 5, "baseqty", 5,
                    "material", Data.obj("bd_material", "number", billNo + "-" + i));
        }
        return Data.save(order);
    }

    /**
     * Loads the plans of the given orders by manufactureorderid. The list comparison in the first
     * test depends on plans coming back in the order they were created.
     */
    private static DynamicObject[] plans(DynamicObject... orders) {
        return BusinessDataServiceHelper.load("prop_manftech", "id", new QFilter[] {new QFilter("manufactureorderid",
                "in", Arrays.stream(orders).map(DynamicObject::getPkValue).collect(Collectors.toList()))});
    }

    @Test
    void orderChangeReplacesPlansOfComponentRows() {
        Data.rule(RULE, "prop_mftorder", "prop_manftech", "manufactureorderid", "id", "mftentryseq", "treeentryentity",
                "material", "treeentryentity.material", "qty", "treeentryentity.qty", "baseqty", "treeentryentity.baseqty");
        DynamicObject first = order("MO-1", "C", "C", "A");
        DynamicObject second = order("MO-2", "C");
        // This plan exists before the change, for the second order's only row. The change must
        // delete it, which is checked by its pk no longer loading.
        DynamicObject old = Data.save(Data.obj("prop_manftech", "manufactureorderid", second.getPkValue(),
                "mftentryseq", second.getDynamicObjectCollection("treeentryentity").get(0)));

        // Both orders are passed by id in one call, and an empty error list means every push
        // succeeded.
        assertEquals(0, OrderChangedHelper.updateManftechBill(new Object[] {first.getPkValue(), second.getPkValue()}).size());
        assertNull(BusinessDataServiceHelper.loadSingleFromCache(old.getPkValue(), "prop_manftech"));
        DynamicObject[] plans = plans(first, second);
        List<Object> rows = Arrays.stream(plans).map(plan -> plan.getDynamicObject("mftentryseq")).collect(Collectors.toList());
        // Rows 1 and 2 of MO-1 and row 1 of MO-2 are type C and get plans. Row 3 of MO-1 is type A
        // and gets none.
        assertEquals(Arrays.asList(first.getDynamicObjectCollection("treeentryentity").get(0),
                first.getDynamicObjectCollection("treeentryentity").get(1),
                second.getDynamicObjectCollection("treeentryentity").get(0)), rows);
        for (DynamicObject plan : plans) {
            DynamicObject row = plan.getDynamicObject("mftentryseq");
            assertEquals(((DynamicObject) row.getParent()).getPkValue(), plan.get("manufactureorderid"));
            assertEquals(row.get("material"), plan.get("material"));
        }

        // A second call, this time with the order objects instead of ids, must replace the plans
        // rather than add to them, so there are still three.
        assertEquals(0, OrderChangedHelper.updateManftechBill(new DynamicObject[] {first, second}).size());
        assertEquals(3, plans(first, second).length);
    }

    @Test
    void missingRuleGivesPushErrorPerRow() {
        // With the rule deleted, every push for a type C row fails.
        OperationServiceHelper.executeOperate("delete", "botp_convertrule", new Object[] {RULE}, OperateOption.create());
        DynamicObject order = order("MO-3", "C", "A", "C");

        List<OperateErrorInfo> errors = OrderChangedHelper.updateManftechBill(new Object[] {order.getPkValue()});
        // Rows 1 and 3 are type C, so there are two errors. Each names the bill and the row's seq
        // and carries the code pushError, while row 2 gives no error.
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).getMessage().contains("[MO-3]第[1]") && errors.get(1).getMessage().contains("[MO-3]第[3]"),
                errors.get(0).getMessage() + errors.get(1).getMessage());
        assertTrue(errors.stream().allMatch(error -> "pushError".equals(error.getErrorCode())));
        // Failed pushes leave no plan behind for the order.
        assertEquals(0, plans(order).length);
    }
}
