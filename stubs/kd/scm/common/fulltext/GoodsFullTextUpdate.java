// Stand-in for the full-text goods update: copies an entity's rows into the full-text store (entity mal_fulltext).
package kd.scm.common.fulltext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.EntityStore;

public class GoodsFullTextUpdate {

    /** Replaces the store's copies of the entity with fresh ones; every call is a full copy, so the flag changes nothing. */
    public int copyDataToFullText(String entity, boolean incremental) {
        List<Map<String, Object>> store = EntityStore.rows("mal_fulltext");
        store.removeIf(r -> entity.equals(r.get("entity")));
        for (Map<String, Object> row : EntityStore.rows(entity)) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.put("id", EntityStore.newId());
            copy.put("srcid", row.get("id"));
            copy.put("entity", entity);
            store.add(copy);
        }
        return EntityStore.rows(entity).size();
    }
}
