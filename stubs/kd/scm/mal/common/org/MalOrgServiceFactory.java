// Stand-in for the mall common module's org service factory: the relation-row org service and the delegation check.
package kd.scm.mal.common.org;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MalOrgServiceFactory {

    public static IMalOrgService getMalOrgService() {
        return new MalOrgServiceImpl();
    }

    /** Whether an enabled purchase delegation (mal_orgdelegate) exists. */
    public static boolean hasDelegantRalation() {
        return QueryServiceHelper.queryOne("mal_orgdelegate", "id", new QFilter("enable", "=", true).toArray()) != null;
    }
}
