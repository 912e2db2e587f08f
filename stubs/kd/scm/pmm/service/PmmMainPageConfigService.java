// Stand-in for the pmm module's main page config service: the floors and the header of a pmm_compconfig, as JSON text.
package kd.scm.pmm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class PmmMainPageConfigService {

    /** The config's components from start (default 0), size of them (default all), with the total. */
    public String getFloors(Long configId, Object start, Object size) {
        JSONArray floors = components(configId);
        Long from = EntityStore.toLong(start);
        Long count = EntityStore.toLong(size);
        int begin = (int) Math.min(from == null ? 0 : from, floors.size());
        int end = count == null ? floors.size() : (int) Math.min(begin + count, floors.size());
        JSONObject result = new JSONObject();
        result.put("total", floors.size());
        result.put("floors", floors.subList(begin, end));
        return result.toString();
    }

    /** The config's header with its logo and links. */
    public String getBaseMainPageConfig(Long configId) {
        JSONArray floors = components(configId);
        JSONObject result = rows("pmm_compconfig", configId, "id,name,goodsclass,rank,isnew,isonhomepage", null).getJSONObject(0);
        for (Object floor : floors) {
            Object number = ((JSONObject) floor).get("number");
            Object id = ((JSONObject) floor).get("id");
            if ("pmm_logo".equals(number)) {
                result.put("logo", rows("pmm_logo", id, "picture", null).optJSONObject(0));
            } else if ("pmm_link".equals(number)) {
                result.put("links", rows("pmm_link", id, "entryentity.title,entryentity.url", "entryentity.seq"));
            }
        }
        return result.toString();
    }

    private static JSONArray components(Long configId) {
        JSONArray floors = rows("pmm_compconfig", configId,
                "entryentity.component.id,entryentity.component.name,entryentity.component.group.compobject.number", "entryentity.seq");
        if (floors.isEmpty()) {
            throw new KDBizException("Main page config " + configId + " does not exist.");
        }
        return floors;
    }

    /** The rows of one bill, each keyed by the last segment of the field paths. */
    private static JSONArray rows(String entity, Object id, String fields, String orderBy) {
        JSONArray rows = new JSONArray();
        for (DynamicObject row : QueryServiceHelper.query(entity, fields, new QFilter("id", "=", id).toArray(), orderBy)) {
            JSONObject jo = new JSONObject();
            row.getDataMap().forEach((k, v) -> jo.put(k.substring(k.lastIndexOf('.') + 1), v));
            rows.add(jo);
        }
        return rows;
    }
}
