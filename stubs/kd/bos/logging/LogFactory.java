// Stand-in for the host platform's log factory (kd.bos.logging); hands on to commons-logging.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(org.apache.commons.logging.LogFactory.getLog(type));
    }
}
