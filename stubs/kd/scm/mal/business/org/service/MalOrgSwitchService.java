// Stand-in for the mall business module's org switch service: the orgs a user may work for (mal_userorg) on the entity store.
package kd.scm.mal.business.org.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.common.info.PageInfo;

public class MalOrgSwitchService {

    /** The user's org id -> whether it is the user's default org. */
    private static Map<Long, Boolean> userOrgs(long userId) {
        Map<Long, Boolean> orgs = new HashMap<>();
        for (DynamicObject r : QueryServiceHelper.query("mal_userorg", "org,isdefault", new QFilter("user", "=", userId).toArray())) {
            orgs.put(r.getLong("org"), r.getBoolean("isdefault"));
        }
        return orgs;
    }

    // pageNum is 1-based: page 1 is the first page.
    public PageInfo getOrgs(long userId, int pageNum, int pageSize, QFilter filter) {
        Map<Long, Boolean> orgs = userOrgs(userId);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject o : QueryServiceHelper.query("bos_org", "id,number,name",
                new QFilter[]{new QFilter("id", "in", orgs.keySet()), filter}, "number asc")) {
            Map<String, Object> row = o.getDataMap();
            row.put("isdefault", orgs.get(o.getLong("id")));
            row.put("current", o.getLong("id") == RequestContext.get().getOrgId());
            rows.add(row);
        }
        int from = Math.min(rows.size(), Math.max(pageNum - 1, 0) * pageSize);
        return new PageInfo(rows.subList(from, Math.min(rows.size(), from + pageSize)), rows.size(), pageNum, pageSize);
    }

    public void switchOrg(long orgId, boolean isDefault) {
        long userId = RequestContext.get().getCurrUserId();
        if (!userOrgs(userId).containsKey(orgId)
                || QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("id", "=", orgId), new QFilter("enable", "=", "1")}) == null) {
            throw new KDBizException("The user may not work for org " + orgId + ".");
        }
        RequestContext.get().setOrgId(orgId);
        if (isDefault) {
            for (Map<String, Object> r : EntityStore.rows("mal_userorg")) {
                if (EntityStore.same(r.get("user"), userId)) {
                    r.put("isdefault", EntityStore.same(EntityStore.path(r, "org"), orgId));
                }
            }
        }
    }
}
