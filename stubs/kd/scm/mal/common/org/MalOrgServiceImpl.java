// Stand-in for the mall common module's org service implementation: distinct orgs of the relation rows (mal_orgrelation).
package kd.scm.mal.common.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class MalOrgServiceImpl implements IMalOrgService {

    private static List<Long> orgs(String field, QFilter... filters) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("mal_orgrelation", field, filters, field)) {
            if (!ids.contains(r.getLong(field))) {
                ids.add(r.getLong(field));
            }
        }
        return ids;
    }

    public List<Long> getPurchaseOrgList(long dptOrgId) {
        return orgs("purorg", new QFilter("dptorg", "=", dptOrgId));
    }

    public List<Long> getInvOrgList(long purOrgId) {
        return orgs("rcvorg", new QFilter("purorg", "=", purOrgId));
    }

    /** orgId is the receiving org under a delegation, else the department. */
    public List<Long> getSettleOrgList(long purOrgId, long orgId) {
        return orgs("settleorg", new QFilter("purorg", "=", purOrgId),
                new QFilter(MalOrgServiceFactory.hasDelegantRalation() ? "rcvorg" : "dptorg", "=", orgId));
    }
}
