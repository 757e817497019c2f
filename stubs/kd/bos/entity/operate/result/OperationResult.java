// Stand-in for the host platform's operation result (kd.bos.entity.operate.result).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors of one operation; it succeeded when there are none.
 */
public class OperationResult {

    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
