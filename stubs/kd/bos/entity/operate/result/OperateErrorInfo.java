// Stand-in for the host platform's operation error (kd.bos.entity.operate.result).
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/**
 * An error of an operation; the level is not kept: every error here is fatal.
 */
public class OperateErrorInfo implements IOperateInfo {

    private final String errorCode;

    private final Object pkValue;

    private String title;

    private String message;

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.errorCode = errorCode;
        this.pkValue = pkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
