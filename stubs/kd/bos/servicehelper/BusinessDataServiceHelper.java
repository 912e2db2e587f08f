// Platform stand-in: loads live entity rows of the in-memory entity store.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        DynamicObject found = QueryServiceHelper.queryOne(entity, "id", filters);
        return found == null ? null : loadSingleFromCache(found.get("id"), entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        Map<String, Object> row = EntityStore.byId(entity, pk);
        return row == null ? null : new DynamicObject(row);
    }
}
