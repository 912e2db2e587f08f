// Platform stand-in: the open API's string helper.
package kd.bos.openapi.common.util;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
