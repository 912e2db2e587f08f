/*
 * Checks that recommendations for a goods item leave out the item itself and stay within its
 * source. Ids are read with MalSearchControllerTest.ids, and the store is reloaded before each
 * test so that edits made by other tests do not carry over.
 */
package kd.scm.mal.webapi.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.EntityStore;
import kd.scm.mal.domain.model.search.MalSearchResult;

class MalProductControllerRecommendTest {

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    @Test
    void recommendsLikeGoodsButNotItself() {
        MalProductController controller = new MalProductController();
        // self-run, on sale "B": 1002 has another name
        MalSearchResult self = controller.getRecommendedGoods(1001L, "1").getData();
        // For goods 1001 only 1007 is expected, and a recommendation result carries no filter
        // bars.
        assertEquals(List.of(1007L), MalSearchControllerTest.ids(self));
        assertNull(self.getMalFilterBars());
        // e-commerce, on sale "1"
        assertEquals(List.of(2002L), MalSearchControllerTest.ids(controller.getRecommendedGoods(2001L, "2").getData()));
    }
}
