// Stand-in for the host platform's business data reader (kd.bos.data).
package kd.bos.data;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataReader {

    public static void loadRefence(Object[] dataEntities, MainEntityType type) {
        BusinessDataServiceHelper.loadRefence(dataEntities, type);
    }
}
