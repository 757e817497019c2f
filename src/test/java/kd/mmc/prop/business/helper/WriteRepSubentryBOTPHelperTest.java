/*
 * Checks that filling a process report from its plan adds a sub-row for each plan activity not yet
 * in the summary row, and computes that sub-row's actual quantity by formula. write saves a plan
 * with one operation of two activities. It then builds a report whose summary row already holds
 * the first activity, matched by sourceid, and runs the fill. The second activity row is kept in a
 * field so that the added row's sourceid can be compared with its pk.
 */
package kd.mmc.prop.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.mmc.prop.Data;

class WriteRepSubentryBOTPHelperTest {

    private DynamicObject second;

    /**
     * Fills a report whose summary row already holds the first activity, from a plan operation
     * whose two activities carry the given formulas, and gives back the report's sub-rows.
     */
    private DynamicObjectCollection write(String formula1, String formula2) {
        DynamicObject plan = Data.obj("prop_manftech");
        DynamicObject operation = Data.row(plan, "oprentryentity");
        DynamicObject first = Data.row(operation, "actsubentryentity", "actqty", 4,
                "actstandardformula1", Data.obj("mpdm_processformula", "formula", formula1));
        second = Data.row(operation, "actsubentryentity", "actqty", 7, "actresources", "R-2", "actactivity",
                Data.obj("mpdm_processactivity", "unit", "h"), "actstandardformula1",
                Data.obj("mpdm_processformula", "formula", formula2));
        Data.save(plan);
        DynamicObject report = Data.obj("prop_processreportbill");
        DynamicObject sum = Data.row(report, "sumentry", "oprentryid", operation.getPkValue());
        // The existing sub-row holds the first activity's pk as a string in sourceid, which marks
        // that activity as already present. Its repbaseqty of 100 is what the next assertions
        // expect to stay unchanged.
        Data.row(sum, "repsubentryentity", "sourceid", first.getPkValue().toString(), "repbaseqty", 100);
        WriteRepSubentryBOTPHelper.writeRepSubentry(new ExtendedDataEntity[] {new ExtendedDataEntity(report)},
                "prop_manftech");
        return sum.getDynamicObjectCollection("repsubentryentity");
    }

    @Test
    void missingActivitiesAreAddedWithFormulaQuantities() {
        String formula = "prop_processreportbill.sumentry.repsubentryentity.repbaseqty * 2";
        DynamicObjectCollection rows = write(formula, formula);
        // Only the second activity is added. The existing row keeps base qty 100 and gets no
        // actual quantity, so existing rows are not recomputed.
        assertEquals(2, rows.size());
        assertEquals(100, rows.get(0).getInt("repbaseqty"));
        assertNull(rows.get(0).get("repactualqty"));
        DynamicObject added = rows.get(1);
        // The added row's base qty is the plan's actqty 7, and the formula repbaseqty * 2 gives
        // 14.
        assertEquals(0, new BigDecimal(14).compareTo(added.getBigDecimal("repactualqty")));
        // seq continues after the existing row. Resources and the activity's unit are copied from
        // the plan's activity row.
        assertEquals(2, added.getInt("seq"));
        assertEquals("R-2 h", added.get("represources") + " " + added.get("repactivityunit"));
        assertEquals(second.getPkValue().toString(), added.get("sourceid"));
    }

    @Test
    void failingFormulaLeavesQuantityUnset() {
        DynamicObject added = write("1", "prop_processreportbill.nosuch * 2").get(1);
        // A formula naming an unknown field makes runFormula return null rather than throw. The
        // added row keeps no actual quantity, while its base qty is still copied.
        assertNull(WriteRepSubentryBOTPHelper.runFormula(added));
        assertNull(added.get("repactualqty"));
        assertEquals(0, new BigDecimal(7).compareTo(added.getBigDecimal("repbaseqty")));
    }
}
