// Platform stand-in: the business log.
package kd.bos.logging;

public class BizLog {

    private static final Log log = new Log("biz");

    public static void log(String message) {
        log.info(message);
    }
}
