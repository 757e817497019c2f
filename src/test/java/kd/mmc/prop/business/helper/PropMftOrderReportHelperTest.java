/*
 * Checks the picking check on a report's completed quantity, the activity formula on report
 * sub-rows, and the conversion of ids to strings. check saves a unit, a transaction type and an
 * order with one row, and optionally a stock bill. It then runs the picking check for a report row
 * against that order row. counts reduces the result to the sizes of its three lists, in warn,
 * strong control, error order. MATERIAL and PRODUCT are unsaved and shared by all cases.
 */
package kd.mmc.prop.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.prop.Data;

class PropMftOrderReportHelperTest {

    private static final DynamicObject MATERIAL = Data.obj("bd_materialmftinfo", "masterid",
            Data.obj("bd_material", "number", "M-1", "name", "Bolt"));

    private static final DynamicObject PRODUCT = Data.obj("bd_materialmftinfo", "masterid",
            Data.obj("bd_material", "number", "P-1", "name", "Frame"));

    /**
     * A batch stock row that requires (2 + 3) * 20 / 10 = 10 and has picked 8, with changes.
     */
    private static DynamicObject stockRow(Object... changes) {
        // The changes are appended after the defaults, and a later pair wins, so any default can
        // be overridden.
        return Data.obj("prop_mftstock", ArrayUtils.addAll(new Object[] {"materialid", MATERIAL, "qtytype", "A",
                "overissuecontrl", "A", "demandqty", 20, "fixscrap", 0, "actissueqty", 8}, changes));
    }

    /**
     * Checks a report row completing 3 of an order row of qty 10 with 2 reported, against a stock
     * bill of the given stock rows, or against no stock bill when none are given.
     */
    private static Map<String, List<String>> check(boolean reportPick, String range, String control,
                                                   String rounding, DynamicObject... stockRows) {
        // Precision 2 and the rounding setting decide how the required quantity is rounded.
        // Setting 1 rounds half up, 2 rounds down and 3 rounds up, per PrecisionAccountEnum.
        DynamicObject unit = Data.save(Data.obj("bd_measureunits", "precision", 2, "precisionaccount", rounding));
        DynamicObject type = Data.save(Data.obj("mpdm_transactiontype", "isreportpick", reportPick,
                "reportcontrolrang", range, "reportcontrol", control));
        DynamicObject order = Data.obj("prop_mftorder", "transactiontype", type);
        DynamicObject orderRow = Data.row(order, "treeentryentity", "qty", 10, "reportqty", 2, "unit", unit);
        Data.save(order);
        // The stock bill links to the order row through orderentryid. It is saved only when stock
        // rows are given, which gives an order with no stock bill.
        DynamicObject stock = Data.obj("prop_mftstock", "orderentryid", orderRow.getPkValue());
        stock.getDynamicObjectCollection("stockentry").addAll(Arrays.asList(stockRows));
        if (stockRows.length > 0) {
            Data.save(stock);
        }
        return PropMftOrderReportHelper.checkCompleteMaterialRequisition(Data.obj("prop_mftorderreport",
                "material", PRODUCT, "mftentryid", orderRow.getPkValue(), "matertype", "C", "completqty", 3));
    }

    private static String counts(Map<String, List<String>> result) {
        return result.get("warnResult").size() + " " + result.get("strongControlResult").size() + " "
                + result.get("errorMsgResult").size();
    }

    @Test
    void shortPickedRowWarns() {
        // The first row picked 8 of 10 and warns, while the second picked all 10 and passes, so
        // there is exactly one warning.
        Map<String, List<String>> result = check(true, "C", "A", "1", stockRow(), stockRow("actissueqty", 10));
        assertEquals("1 0 0", counts(result));
        String warning = result.get("warnResult").get(0);
        // The warning names the product, the accumulated reported quantity 2 + 3 = 5, the
        // material, the required 10 and the picked 8.
        assertTrue(warning.contains("[P-1]") && warning.contains("累计汇报数量[5]") && warning.contains("[M-1]")
                && warning.contains("应领用[10]") && warning.contains("实际领用[8]"), warning);
    }

    @Test
    void rulesOfTheCheck() {
        // Control code B turns the same shortfall into a strong-control entry instead of a
        // warning.
        assertEquals("0 1 0", counts(check(true, "C", "B", "1", stockRow())));
        // All four rows are short, yet only one warns. Range A skips the backflush B row, the bulk
        // material row and the issue mode C row, leaving the last row.
        assertEquals("1 0 0", counts(check(true, "A", "A", "1", stockRow("isbackflush", "B"),
                stockRow("isbackflush", "A", "isbulkmaterial", true), stockRow("isbackflush", "A", "issuemode", "C"),
                stockRow("isbackflush", "A"))));
        // Range B keeps only key parts (iskeypart true), and among those it again skips bulk
        // material and issue mode C rows.
        assertEquals("1 0 0", counts(check(true, "B", "A", "1", stockRow("iskeypart", false),
                stockRow("iskeypart", true, "isbulkmaterial", true), stockRow("iskeypart", true, "issuemode", "C"),
                stockRow("iskeypart", true))));
        // Range C takes every row except bulk material and issue mode C ones, so only the plain
        // row warns.
        assertEquals("1 0 0", counts(check(true, "C", "A", "1", stockRow("isbulkmaterial", true),
                stockRow("issuemode", "C"), stockRow())));
        // an individual quantity requires the demand itself; another over-issue control caps at lackraitioqty
        assertTrue(check(true, "C", "A", "1", stockRow("qtytype", "B", "actissueqty", 15))
                .get("warnResult").get(0).contains("应领用[20]"));
        // Over-issue control B caps the required quantity at lackraitioqty 6 instead of 10, and 5
        // picked is short.
        assertTrue(check(true, "C", "A", "1", stockRow("overissuecontrl", "B", "lackraitioqty", 6, "actissueqty", 5))
                .get("warnResult").get(0).contains("应领用[6]"));
        // 5 * 0.007 / 10 = 0.0035: rounded up to 0.01 it is short of nothing picked, rounded down it is not
        assertEquals("1 0 0", counts(check(true, "C", "A", "3", stockRow("demandqty", new BigDecimal("0.007"),
                "actissueqty", 0))));
        assertEquals("0 0 0", counts(check(true, "C", "A", "2", stockRow("demandqty", new BigDecimal("0.007"),
                "actissueqty", 0))));
        // With isreportpick false the check is off, even though the row is short.
        assertEquals("0 0 0", counts(check(false, "C", "A", "1", stockRow())));
        // With no stock rows no stock bill is saved, so nothing is checked.
        assertEquals("0 0 0", counts(check(true, "C", "A", "1")));
        // A report whose row id matches no saved order and which has no material gives three empty
        // lists rather than failing.
        assertEquals("0 0 0", counts(PropMftOrderReportHelper.checkCompleteMaterialRequisition(
                Data.obj("prop_mftorderreport", "mftentryid", 1L))));
    }

    @Test
    void activityFormulaSeesOnlyItsRow() throws Exception {
        DynamicObject activity = Data.obj("mpdm_processactivity", "rate", 3);
        DynamicObject sum = Data.row(Data.obj("prop_mftorderreport"), "sumentry");
        Data.row(sum, "subentryentity", "repqty", 100);
        DynamicObject row = Data.row(sum, "subentryentity", "repqty", 5, "actstandardformula", Data.save(
                Data.obj("mpdm_processformula", "formula", "prop_mftorderreport.sumentry.subentryentity.repqty"
                        + " * mpdm_processactivity.rate")));
        // The sibling sub-row's repqty 100 is not seen. The path yields this row's 5, and 5 times
        // rate 3 is 15.
        assertEquals(0, new BigDecimal(15).compareTo(PropMftOrderReportHelper.runFormula(row, activity)));
        row.set("actstandardformula", Data.save(Data.obj("mpdm_processformula", "formula", " ")));
        // A blank formula gives exactly BigDecimal.ZERO, not an exception. assertEquals here also
        // compares scale, because BigDecimal.equals does.
        assertEquals(BigDecimal.ZERO, PropMftOrderReportHelper.runFormula(row, activity));
        row.set("actstandardformula", Data.save(Data.obj("mpdm_processformula", "formula", "mpdm_processactivity.nosuch * 2")));
        // An unknown field makes the call throw, and the message carries the formula text.
        Exception failure = assertThrows(Exception.class, () -> PropMftOrderReportHelper.runFormula(row, activity));
        assertTrue(failure.getMessage().contains("mpdm_processactivity.nosuch * 2"), failure.getMessage());
    }

    @Test
    void idsBecomeStrings() {
        // Each Long id becomes its decimal string, and the result is a set.
        assertEquals(new HashSet<>(Arrays.asList("1", "22")),
                PropMftOrderReportHelper.convertLongToStringSet(new HashSet<>(Arrays.asList(1L, 22L))));
    }
}
