/*
 * Builds the main page with MainPageConfigServiceImpl over the reloaded sample store and checks
 * the source, swiper, shops, goods cards and category floors it produces. ids reads productId from
 * each goods JSON object, and cardGoods takes the first goods group of the card at the given
 * index. A new instance built after a store row is edited reflects that edit.
 */
package kd.scm.mal.webapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.EntityStore;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.webapi.dto.MainPageConfigDto;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

class MainPageConfigServiceImplTest {

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    private static List<Object> ids(JSONArray goods) {
        List<Object> ids = new ArrayList<>();
        goods.forEach(g -> ids.add(((JSONObject) g).get("productId")));
        return ids;
    }

    private static JSONArray cardGoods(MainPageConfigDto page, int card) {
        return page.getCardBody().getJSONObject(card).getJSONArray("goodsGroup").getJSONArray(0);
    }

    @Test
    void oldMainPageIsBuiltFromTheZeroComponents() {
        MainPageConfigDto page = new MainPageConfigServiceImpl().getMainPageConfig();
        assertEquals("1", page.getSource().get("defaultsource"));
        assertEquals(5000, page.getSwiper().getJSONObject("option").get("delay"));
        assertEquals(2, page.getStoreBody().getJSONArray("shops").size());
        // A: the configured goods on sale; B: best sold first, with the price-down and contract tags
        assertEquals(List.of("1001"), ids(cardGoods(page, 0)));
        assertEquals("1003", ids(cardGoods(page, 1)).get(0));
        assertEquals(List.of("降价", "签约商品"), cardGoods(page, 1).getJSONObject(1).getJSONArray("tags"));
        JSONArray floor = page.getCatGoodsShow().getJSONArray("categoryGoods");
        // C: the three newest papers; A: the configured pen
        assertEquals(List.of("1007", "1006", "1002"), ids(floor.getJSONObject(0).getJSONArray("goods")));
        assertEquals(List.of("1003"), ids(floor.getJSONObject(1).getJSONArray("goods")));
        // Changing bos_param row 993 to "2" changes the default source of the next page that is
        // built.
        EntityStore.byId("bos_param", 993).put("value", "2");
        assertEquals("2", new MainPageConfigServiceImpl().getMainPageConfig().getSource().get("defaultsource"));
    }

    @Test
    void cardsTakeGoodsWithoutPriceOrPictureAndOmitAnUnregisteredMode() {
        EntityStore.byId("pmm_prodmanage", 1001).remove("shopprice");
        EntityStore.byId("pmm_prodmanage", 1001).remove("thumbnail");
        EntityStore.byId("pmm_promotion_0", 954).put("selectmode", " ");
        MainPageConfigDto page = new MainPageConfigServiceImpl().getMainPageConfig();
        // A blank selectmode on promotion row 954 drops that card, leaving one card. Goods 1001
        // still appears without a price or thumbnail, with shopPrice 0.00.
        assertEquals(1, page.getCardBody().size());
        assertEquals("0.00", cardGoods(page, 0).getJSONObject(0).get("shopPrice"));
    }

    @Test
    void aRegisteredStrategyReplacesTheModeOnThatInstanceOnly() {
        MainPageConfigServiceImpl service = new MainPageConfigServiceImpl();
        service.registerGoodsAutoLoadStrategy("B", (count, categoryLongNumber) -> {
            GoodsInfo goods = new GoodsInfo();
            goods.setProductId("1002");
            // 9.995 is shown as 10.00, because card prices are given with two decimals.
            goods.setShopPrice(new BigDecimal("9.995"));
            return List.of(goods);
        });
        JSONArray goods = cardGoods(service.getMainPageConfig(), 1);
        assertEquals(1, goods.size());
        assertEquals("10.00", goods.getJSONObject(0).get("shopPrice"));
        // A fresh instance still uses the built-in B mode, so a registered strategy applies only
        // to the service it was registered on.
        assertEquals("1003", ids(cardGoods(new MainPageConfigServiceImpl().getMainPageConfig(), 1)).get(0));
    }
}
