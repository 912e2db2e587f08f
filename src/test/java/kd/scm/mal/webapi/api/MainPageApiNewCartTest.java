/*
 * Tests the cart endpoints of MainPageApiNew against the in-memory EntityStore, which is reset
 * before each test. The current org is captured when the test instance is created and restored
 * after each test, because one test switches it.
 */
package kd.scm.mal.webapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.host.EntityStore;

class MainPageApiNewCartTest {
    private final MainPageApiNew api = new MainPageApiNew();

    private final long org = RequestContext.get().getOrgId();

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    @AfterEach
    void restoreOrg() {
        RequestContext.get().setOrgId(org);
    }

    /**
     * Builds a request for scene 8001 and adds tagid only when one is given; with no tagid, the
     * test expects every entry of the scene to be tried. Returns the data map of the result.
     */
    private Map<?, ?> scene(String tagid) {
        Map<String, Object> map = new HashMap<>(Map.of("sceneseid", "8001"));
        if (tagid != null) map.put("tagid", tagid);
        return (Map<?, ?>) api.sceneseAddToCart(map).getData();
    }

    @Test
    void sceneseAddToCartSeveralGoodsOfOneTag() {
        // 1004 is not approved; 1001, 1002 (org 100002 only) and 2001 are added
        Map<?, ?> data = scene("81");
        // issuccess is false as soon as any goods fails, even when others were added; carnumber 4
        // is the one goods already in the cart plus the 3 added.
        assertEquals(false, data.get("issuccess"));
        assertTrue(data.get("message").toString().startsWith("成功加入 3件商品，失败1件"));
        assertEquals(4, data.get("carnumber"));
    }

    @Test
    void sceneseAddToCartChecksEachGoods() {
        // one goods: 1003 is only for org 100004
        assertTrue(scene("82").get("message").toString().startsWith("成功加入 0件商品，失败1件"));
        // all entries: 1003 (org), 1004 (not approved), 1005 (pool off sale) and 2003 (mall off sale) fail
        Map<?, ?> data = scene(null);
        assertTrue(data.get("message").toString().startsWith("成功加入 3件商品，失败4件"));
        assertEquals(4, data.get("carnumber"));
        RequestContext.get().setOrgId(100004L);
        // Under org 100004 the single goods of tag 82 is allowed, so the whole call succeeds.
        assertEquals(true, scene("82").get("issuccess"));
    }

    @Test
    void addToCart() {
        // The data is the new cart count: the one seeded goods plus 1001.
        assertEquals(2, api.addToCart(new HashMap<>(Map.of("pk", 1001, "source", "1"))).getData());
        ApiResult refused = api.addToCart(new HashMap<>(Map.of("pk", 1005, "source", "1")));
        assertFalse(refused.isSuccess());
        assertEquals("Goods SP-0005 is off sale.", refused.getMessage());
    }

    @Test
    void getCartNumAndGetCart() {
        // The seeded cart holds one goods, and getCart also returns a url that opens the
        // mal_newshopcart form.
        assertEquals(1, api.getCartNum(new HashMap<>()).getData());
        Map<?, ?> cart = (Map<?, ?>) api.getCart(new HashMap<>()).getData();
        assertEquals(1, cart.get("count"));
        assertTrue(cart.get("url").toString().contains("formId=mal_newshopcart"));
    }
}
