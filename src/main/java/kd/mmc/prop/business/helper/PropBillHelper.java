/*
 * Shows bomid only when the stockmaterials code is A and programme only when it is D, and hides
 * both when the new value is not a DynamicObject.
 */
package kd.mmc.prop.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class PropBillHelper {

    public static void versionVisiable(Object newValue, IFormView view) {
        if (newValue instanceof DynamicObject) {
            DynamicObject transactype = (DynamicObject) newValue;
            //物料版本相关单据多态处理
            String stockMaterials = transactype.getString("stockmaterials");
            view.setVisible("A".equalsIgnoreCase(stockMaterials), new String[]{"bomid"});
            view.setVisible("D".equalsIgnoreCase(stockMaterials), new String[]{"programme"});
        } else {
            // This branch also covers a null value.
            view.setVisible(Boolean.FALSE, new String[]{"bomid", "programme"});
        }
    }
}
