// Stand-in for the mall business module's org relation service: reads the relation rows (mal_orgrelation) of the entity store.
package kd.scm.mal.business.org.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.org.entity.MalOrgRelation;

public class MalOrgRelationService {

    /** Through the user's default department (the default org in mal_userorg); null when the user has none. */
    public MalOrgRelation getOrgRelationByUserId(long userId) {
        DynamicObject d = QueryServiceHelper.queryOne("mal_userorg", "org",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("isdefault", "=", true)});
        return d == null ? null : getOrgRelationByDptOrgId(d.getLong("org"));
    }

    /** The department's first relation row; null when it has none. */
    public MalOrgRelation getOrgRelationByDptOrgId(long dptOrgId) {
        DynamicObject r = QueryServiceHelper.queryOne("mal_orgrelation", MalOrgRelation.FIELDS,
                new QFilter("dptorg", "=", dptOrgId).toArray());
        return r == null ? null : new MalOrgRelation(r);
    }
}
