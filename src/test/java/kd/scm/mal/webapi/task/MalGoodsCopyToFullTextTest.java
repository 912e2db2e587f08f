/*
 * Renames the first product, runs MalGoodsCopyToFullText twice, and checks that mal_fulltext then
 * holds one copy per product, in product order, with the new name. The second run therefore
 * replaces the copies instead of adding to them.
 */
package kd.scm.mal.webapi.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.EntityStore;

class MalGoodsCopyToFullTextTest {

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    @Test
    void executeReplacesTheCopies() {
        EntityStore.rows("pmm_prodmanage").get(0).put("name", "renamed");
        new MalGoodsCopyToFullText().execute(RequestContext.get(), new HashMap<>());
        new MalGoodsCopyToFullText().execute(RequestContext.get(), new HashMap<>());
        List<Map<String, Object>> store = EntityStore.rows("mal_fulltext");
        assertEquals(EntityStore.rows("pmm_prodmanage").stream().map(r -> r.get("id")).toList(),
                store.stream().map(r -> r.get("srcid")).toList());
        assertEquals("renamed", store.get(0).get("name"));
    }
}
