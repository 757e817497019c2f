// Stand-in for the sibling module's custom formula functions (kd.bd.mpdm.common.manuftech.utils).
package kd.bd.mpdm.common.manuftech.utils;

/**
 * The function set handed to the formula engine. The stand-in's formulas use none, so it has no
 * functions.
 */
public class SFCCustFormulaFuntions {
}
