/*
 * Declares a helper class that has no members.
 */
package kd.mmc.prop.business.helper;

public class PropBillSelectRowHelper {

}
