/*
 * Checks that getSearchOption succeeds on an empty request and returns three SearchOption objects,
 * named Goods, Goods number and Supplier, in that order.
 */
package kd.scm.mal.webapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.api.ApiResult;
import kd.bos.host.EntityStore;
import kd.scm.mal.domain.model.search.SearchOption;

class MainPageApiNewSearchOptionTest {

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    @Test
    void getSearchOption() {
        // An empty map is enough; no parameter is required.
        ApiResult r = new MainPageApiNew().getSearchOption(new HashMap<>());
        assertTrue(r.isSuccess());
        assertEquals(List.of("Goods", "Goods number", "Supplier"),
                ((List<?>) r.getData()).stream().map(o -> ((SearchOption) o).getName()).toList());
    }
}
