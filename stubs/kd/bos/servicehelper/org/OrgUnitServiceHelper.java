// Platform stand-in: the administrative org tree of bos_org (each row's parent id).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /** The orgs (when includeSelf) and all their descendants, level by level. */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean includeSelf) {
        List<DynamicObject> all = QueryServiceHelper.query("bos_org", "id,parent", null, "number");
        List<Long> tree = new ArrayList<>(orgIds);
        for (int i = 0; i < tree.size(); i++) {
            for (DynamicObject o : all) {
                if (o.getLong("parent") == tree.get(i) && !tree.contains(o.getLong("id"))) {
                    tree.add(o.getLong("id"));
                }
            }
        }
        return includeSelf ? tree : tree.subList(orgIds.size(), tree.size());
    }
}
