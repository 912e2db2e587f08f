/*
 * Exercises the search entry points of MalSearchController against the reloaded sample store: a
 * JSON-bound parameter object, a field with text, a product-obtain id, and a category long number.
 * Results are compared through ids, which lists the goodsid of each returned row in order. ids is
 * static and package-private so that MalProductControllerRecommendTest can reuse it.
 */
package kd.scm.mal.webapi.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.EntityStore;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

class MalSearchControllerTest {

    final MalSearchController controller = new MalSearchController();

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    static List<Object> ids(MalSearchResult r) {
        return r.getGoods().stream().map(g -> g.get("goodsid")).toList();
    }

    @Test
    void searchByParamFromJsonBody() throws Exception {
        MalSearchParam param = new ObjectMapper().readValue(
                "{\"searchField\":\"goods\",\"searchText\":\"LAPTOP\",\"sources\":\"1, 2\",\"pageNum\":0,\"pageSize\":5}", MalSearchParam.class);
        MalSearchResult r = controller.searchByParam(param).getData();
        assertEquals(List.of(2001L, 2002L), ids(r));
        // A search by parameter gives no ES result and no dynamic search part, but it does count
        // filter bars: 2 goods in DG01.
        assertNull(r.getEsResultVo());
        assertNull(r.getMalNewSearchDyn());
        assertEquals(Map.of("DG01", 2L), r.getMalFilterBars());
    }

    @Test
    void searchByFieldPagesAndSortsBothWays() {
        // Four paper goods match. Page numbers start at 0, so page 0 of size 2 holds 1007 and 1001
        // and page 1 holds 1002 and 1006. price_false reverses the order, so its first page starts
        // with 1006 and 1002.
        MalSearchResult first = controller.searchByField("goods", "paper", "price_true", 0, 2).getData();
        assertEquals(4, first.getTotal());
        assertEquals(List.of(1007L, 1001L), ids(first));
        // For a field search, esResultVo is a map whose hits list the same ids as the page.
        assertEquals(List.of(1007L, 1001L), ((Map<?, ?>) first.getEsResultVo()).get("hits"));
        assertNull(first.getMalNewSearchDyn());
        assertEquals(List.of(1002L, 1006L), ids(controller.searchByField("goods", "paper", "price_true", 1, 2).getData()));
        assertEquals(List.of(1006L, 1002L), ids(controller.searchByField("goods", "paper", "price_false", 0, 2).getData()));
    }

    @Test
    void searchFieldsAndNoMatch() {
        // "goods" = name or number; only on-sale goods (1005 is off sale, 1004 not approved)
        assertEquals(List.of(1003L), ids(controller.searchByField("goods", "SP-0003", null, 0, 10).getData()));
        assertEquals(List.of(), ids(controller.searchByField("goods", "SP-0004", null, 0, 10).getData()));
        // The supplier field returns four goods, in ascending id order.
        assertEquals(List.of(1001L, 1002L, 1006L, 1007L), ids(controller.searchByField("supplier", "bright office", null, 0, 10).getData()));
        assertEquals(List.of(), ids(controller.searchByField("name", "no such goods", null, 0, 10).getData()));
    }

    @Test
    void searchByProdObtain() {
        // Product-obtain id 6001 reaches goods of both sources, 1001 and 2001. An unknown id gives
        // an empty result with a total of 0.
        assertEquals(List.of(1001L, 2001L), ids(controller.searchByProductObtain(0, 10, 6001L).getData()));
        assertEquals(0, controller.searchByProductObtain(0, 10, 9999L).getData().getTotal());
    }

    @Test
    void searchByCategoryLongNumberWithChildrenOfTheSource() {
        MalSearchResult r = controller.searchByCategoryLongNumber(0, 10, "OF", "1", 1, "price_true").getData();
        // Level 1 under OF with source "1" also takes in goods of the child categories. The filter
        // bars count them per child, 4 in OF01 and 1 in OF02, which together give the five ids.
        assertEquals(List.of(1003L, 1007L, 1001L, 1002L, 1006L), ids(r));
        assertEquals(Map.of("OF01", 4L, "OF02", 1L), r.getMalFilterBars());
        assertEquals(List.of(1003L), ids(controller.searchByCategoryLongNumber(0, 10, "OF.OF02", "1", 2, null).getData()));
        // not a whole segment, or another source
        assertEquals(0, controller.searchByCategoryLongNumber(0, 10, "OF.OF0", "1", 2, null).getData().getTotal());
        assertEquals(0, controller.searchByCategoryLongNumber(0, 10, "OF", "2", 1, null).getData().getTotal());
    }

    @Test
    void getSearchOptionEnabledInOrder() {
        assertEquals(List.of("goods", "number", "supplier"),
                controller.getSearchOption().getData().stream().map(o -> o.getKey()).toList());
    }
}
