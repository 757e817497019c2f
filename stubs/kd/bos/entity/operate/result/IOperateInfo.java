// Stand-in for the host platform's operation message (kd.bos.entity.operate.result).
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getTitle();

    String getMessage();

    Object getPkValue();
}
