// Stand-in for the common module's parameter util: app parameters from the bos_param rows (app, key, value).
package kd.scm.common.util;

import java.util.Map;

import kd.bos.host.EntityStore;

public class ParamUtil {

    public static String getSysCtrlParam(String app, String key) {
        Object value = getParamObj(app, key);
        return value == null ? null : String.valueOf(value);
    }

    public static Object getParamObj(String app, String key) {
        for (Map<String, Object> row : EntityStore.rows("bos_param")) {
            if (app.equals(row.get("app")) && key.equals(row.get("key"))) {
                return row.get("value");
            }
        }
        return null;
    }
}
