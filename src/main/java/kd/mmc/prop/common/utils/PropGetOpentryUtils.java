package kd.mmc.prop.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * PropGetOpentryUtils<br>
 * Description: 汇报单汇总分录取工序分录ID<br>
 */
public class PropGetOpentryUtils {

    /**
     * 取汇总分录的工序分录ID
     *
     * @param sumEntryRow
     *            汇报单汇总分录
     * @return the operation row id in oprentryid; 0 when the field is empty
     */
    public static Long getOprentryId(DynamicObject sumEntryRow) {
        // Returns 0 when the field is empty, so a row without an operation id still gives a number
        // here.
        return sumEntryRow.getLong("oprentryid");
    }

    /**
     * The same id as a string, to compare with an operation row's pk.
     */
    public static String getOprentryIdStr(DynamicObject sumEntryRow) {
        // An empty field gives "0" here, because getOprentryId returns 0 for it.
        return String.valueOf(getOprentryId(sumEntryRow));
    }
}
