// Platform stand-in: gives loggers.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(String name) {
        return new Log(name);
    }
}
