// Stand-in for the sibling module's unit rounding settings (kd.bd.mpdm.common.mftorder.enums).
package kd.bd.mpdm.common.mftorder.enums;

import java.math.BigDecimal;

/**
 * A unit's rounding setting (precisionaccount) and its BigDecimal rounding mode.
 */
public enum PrecisionAccountEnum {

    HALF_UP(1, BigDecimal.ROUND_HALF_UP),

    DOWN(2, BigDecimal.ROUND_DOWN),

    UP(3, BigDecimal.ROUND_UP);

    private final int val;

    private final int roundingMode;

    PrecisionAccountEnum(int val, int roundingMode) {
        this.val = val;
        this.roundingMode = roundingMode;
    }

    /**
     * The rounding mode of the setting.
     */
    public static int getEnumByVal(int val) {
        for (PrecisionAccountEnum account : values()) {
            if (account.val == val) {
                return account.roundingMode;
            }
        }
        throw new IllegalArgumentException("no rounding setting " + val);
    }
}
