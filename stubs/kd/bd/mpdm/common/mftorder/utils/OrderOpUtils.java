// Stand-in for the sibling module's order operation utilities (kd.bd.mpdm.common.mftorder.utils).
package kd.bd.mpdm.common.mftorder.utils;

import java.util.stream.Collectors;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

public class OrderOpUtils {

    /**
     * The messages of all error infos, one a line.
     */
    public static String getErrDetail(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
                .collect(Collectors.joining("\n"));
    }
}
