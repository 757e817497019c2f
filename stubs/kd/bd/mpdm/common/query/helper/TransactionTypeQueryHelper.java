// Stand-in for the sibling module's transaction type query (kd.bd.mpdm.common.query.helper).
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TransactionTypeQueryHelper {

    /**
     * The transaction type stored under entity mpdm_transactiontype.
     */
    public static DynamicObject getDataCacheByID(Long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "mpdm_transactiontype");
    }
}
