// Stand-in for the mall module's product util: queries the product pool (pmm_prodpool).
package kd.scm.mal.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MalProductUtil {

    public static List<DynamicObject> getProdPools(QFilter[] filters, String fields) {
        return QueryServiceHelper.query("pmm_prodpool", fields, filters);
    }
}
