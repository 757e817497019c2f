// Stand-in for the sibling module's process operation plan utilities (kd.bd.mpdm.common.poromanuftech.utils).
package kd.bd.mpdm.common.poromanuftech.utils;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.formula.platform.engine.FormulaEngine;

public class PropManuftechCreateBillUtil {

    /**
     * Sets the operation row's quantities from the order entry's.
     */
    public static void recalculateEntryQty(DynamicObject oprRow, DynamicObject orderEntry) {
        oprRow.set("oprqty", orderEntry.getBigDecimal("qty"));
        oprRow.set("oprbaseqty", orderEntry.getBigDecimal("baseqty"));
    }

    /**
     * Runs the activity row's formula (actstandardformula1) with the entity number naming the plan
     * that owns the row, and sets actqty; a row without formula is left as it is.
     */
    public static void runFormula(DynamicObject actRow, String entity) {
        DynamicObject formula = actRow.getDynamicObject("actstandardformula1");
        if (formula != null) {
            Object bill = ((DynamicObject) actRow.getParent()).getParent();
            actRow.set("actqty", FormulaEngine.runFormula(formula.getString("formula"),
                    Collections.singletonMap(entity, bill)));
        }
    }
}
