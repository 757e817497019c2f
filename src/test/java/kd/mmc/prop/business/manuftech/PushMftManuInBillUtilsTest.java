/*
 * Checks that inbound bills pushed from order reports are saved once, and that pushing from
 * another source entity saves nothing. The static block stores the rule from report to inbound
 * bill once for the class, mapping billno, qty and material across. push builds the args for the
 * given source entity, selects each source by pk and runs the conversion. inboundBills counts all
 * stored inbound bills, so the tests compare counts before and after.
 */
package kd.mmc.prop.business.manuftech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.mmc.prop.Data;

class PushMftManuInBillUtilsTest {

    static {
        Data.rule("1938528793106892800", "prop_mftorderreport", "im_mdc_mftmanuinbill", "billno", "billno", "qty", "qty",
                "material", "material");
    }

    /**
     * Each source is selected by its pk alone, which is why the callers save every source before
     * passing it in.
     */
    private static ConvertOperationResult push(String entity, DynamicObject... sources) {
        PushArgs args = PushMftManuInBillUtils.buildPushArgs(entity);
        for (DynamicObject source : sources) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(source.getPkValue());
            args.getSelectedRows().add(row);
        }
        return ConvertServiceHelper.push(args);
    }

    private static DynamicObject[] inboundBills() {
        return BusinessDataServiceHelper.load("im_mdc_mftmanuinbill", "id", new QFilter[0]);
    }

    @Test
    void pushedBillsAreSavedOnce() {
        DynamicObject material = Data.obj("bd_material", "number", "M-9");
        DynamicObject first = Data.save(Data.obj("prop_mftorderreport", "billno", "RPT-1", "qty", 3, "material", material));
        DynamicObject second = Data.save(Data.obj("prop_mftorderreport", "billno", "RPT-2", "qty", 4, "material", material));
        int before = inboundBills().length;

        // Both reports go through one push and one save.
        PushMftManuInBillUtils.saveMftManuInBill(push("prop_mftorderreport", first, second));
        DynamicObject[] bills = BusinessDataServiceHelper.load("im_mdc_mftmanuinbill", "id",
                new QFilter[] {new QFilter("billno", "in", Arrays.asList("RPT-1", "RPT-2"))});
        // The bills come back in report order, with billno, qty and the material reference mapped
        // as the rule says.
        assertEquals(2, bills.length);
        assertEquals("RPT-1 3 M-9", bills[0].get("billno") + " " + bills[0].get("qty") + " "
                + bills[0].getDynamicObject("material").get("number"));
        assertEquals(4, bills[1].getInt("qty"));

        // Pushing RPT-1 a second time must fail on save with a KDBizException. Its message starts
        // with the save failure prefix and names the bill.
        KDBizException refused = assertThrows(KDBizException.class,
                () -> PushMftManuInBillUtils.saveMftManuInBill(push("prop_mftorderreport", first)));
        assertTrue(refused.getMessage().startsWith("保存失败：") && refused.getMessage().contains("RPT-1"),
                refused.getMessage());
        // The refused save adds nothing, so only the first two bills are new.
        assertEquals(before + 2, inboundBills().length);
    }

    @Test
    void ruleOfAnotherSourceSavesNothing() {
        // The stored rule's source is the report, not the order. Pushing an order therefore
        // converts nothing, and the save stores no bill and raises no exception.
        DynamicObject order = Data.save(Data.obj("prop_mftorder", "billno", "MO-9"));
        int before = inboundBills().length;
        PushMftManuInBillUtils.saveMftManuInBill(push("prop_mftorder", order));
        assertEquals(before, inboundBills().length);
    }
}
