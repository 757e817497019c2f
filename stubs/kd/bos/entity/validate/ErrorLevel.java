// Stand-in for the host platform's error levels (kd.bos.entity.validate).
package kd.bos.entity.validate;

public enum ErrorLevel {
    FatalError
}
