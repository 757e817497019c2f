/*
 * Checks that the transaction type's stockmaterials code decides which of bomid and programme is
 * visible: A shows bomid, D shows programme, and no transaction type hides both. The same view is
 * reused across calls, so each call has to set both fields rather than only turning one on.
 */
package kd.mmc.prop.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.form.PlainFormView;
import kd.mmc.prop.Data;

class PropBillHelperTest {

    @Test
    void transactionTypeShowsBomVersionOrProgramme() {
        PlainFormView view = new PlainFormView();
        PropBillHelper.versionVisiable(Data.obj("mpdm_transactiontype", "stockmaterials", "A"), view);
        assertEquals("true false", view.isVisible("bomid") + " " + view.isVisible("programme"));
        PropBillHelper.versionVisiable(Data.obj("mpdm_transactiontype", "stockmaterials", "D"), view);
        assertEquals("false true", view.isVisible("bomid") + " " + view.isVisible("programme"));
        PropBillHelper.versionVisiable(null, view);
        assertEquals("false false", view.isVisible("bomid") + " " + view.isVisible("programme"));
    }
}
