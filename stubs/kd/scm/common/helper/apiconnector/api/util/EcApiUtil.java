// Stand-in for the common module's e-commerce API util: source number and mall name of the mal_ecplatform rows.
package kd.scm.common.helper.apiconnector.api.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EcApiUtil {

    /** The source (platform number) of a category standard (platform id). */
    public static String getSource(String categoryStandard) {
        return platform("id", categoryStandard, "number");
    }

    public static String getMalName(String source) {
        return platform("number", source, "name");
    }

    private static String platform(String by, String value, String field) {
        DynamicObject platform = QueryServiceHelper.queryOne("mal_ecplatform", field, new QFilter(by, "=", value).toArray());
        return platform == null ? null : platform.getString(field);
    }
}
