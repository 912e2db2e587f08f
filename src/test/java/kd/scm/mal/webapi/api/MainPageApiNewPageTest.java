/*
 * Tests the homepage endpoints of MainPageApiNew end to end on the EntityStore data. The store is
 * reset before each test, so edits made with set() do not leak between tests. The data holds two
 * enabled new-style channels, 901 and 902, plus promotions, goods and links. Each test edits a
 * field, calls the API and reads the json-lib result.
 */
package kd.scm.mal.webapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.host.EntityStore;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

class MainPageApiNewPageTest {

    private final MainPageApiNew api = new MainPageApiNew();

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    /**
     * Builds a request map from alternating String keys and values.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Asserts success first, showing the result message on failure, then casts the data to a
     * JSONObject.
     */
    static JSONObject data(ApiResult result) {
        assertTrue(result.isSuccess(), result.getMessage());
        return (JSONObject) result.getData();
    }

    /**
     * Collects the productId of each goods in order, so assertions check both membership and
     * ordering.
     */
    static List<Object> ids(JSONArray goods) {
        List<Object> ids = new ArrayList<>();
        goods.forEach(g -> ids.add(((JSONObject) g).get("productId")));
        return ids;
    }

    /**
     * Changes the stored row in place; the next API call sees the change, and the BeforeEach reset
     * undoes it.
     */
    private static void set(String entity, long id, String field, Object value) {
        EntityStore.byId(entity, id).put(field, value);
    }

    @Test
    void getMainPageConfigBuildsThePageOfTheFirstChannel() {
        // The full page is built from the first enabled channel; each part is checked through one
        // field.
        JSONObject page = data(api.getMainPageConfig(map()));
        assertEquals("¥", page.getJSONObject("constant").get("currencySymbol"));
        String toReceipt = page.getJSONArray("topMenuItem").getJSONObject(0).getJSONArray("menuItems").getJSONObject(0).getString("url");
        // The receipt link carries the form caption, a logStatus list and the account id; only its
        // two ends are checked, so the contents of the list are not asserted.
        assertTrue(toReceipt.contains("formCaption=待收货订单&logStatus=[") && toReceipt.endsWith("]&formType=1&accountId=1001"), toReceipt);
        assertEquals("1", page.getJSONObject("nav").get("source"));
        // showMainPage nests an array under a key of the same name.
        assertEquals(2, page.getJSONObject("showMainPage").getJSONArray("showMainPage").size());
        assertTrue(page.getJSONObject("logo").getString("imgUrl").endsWith("img/logo/mall.png"));
        assertEquals(2, page.getJSONObject("swiper").getJSONArray("swiperSlide").size());
        assertEquals(2, page.getJSONObject("storeBody").getJSONArray("shops").size());
        assertEquals("Help", page.getJSONObject("bottombox").getJSONArray("link").getJSONObject(0).get("name"));
        JSONArray floor = page.getJSONObject("catGoodsShow").getJSONArray("categoryGoods");
        // manual goods of Paper without the off-sale lamp, then the best sold pens
        assertEquals(List.of("1002"), ids(floor.getJSONObject(0).getJSONArray("goods")));
        assertEquals(List.of("1003"), ids(floor.getJSONObject(1).getJSONArray("goods")));
        JSONArray cards = page.getJSONArray("cardBody");
        assertEquals(List.of("1003", "2001"), ids(cards.getJSONObject(0).getJSONArray("goodsGroup").getJSONArray(0)));
    }

    @Test
    void getMainPageConfigWithoutAnEnabledNewChannelRedirectsTo403() {
        set("pmm_compconfig", 901, "enable", false);
        set("pmm_compconfig", 902, "enable", false);
        // With both channels disabled, the API still succeeds and returns a redirect to the
        // error_403 form carrying the enable hint.
        JSONObject data = data(api.getMainPageConfig(map()));
        assertTrue(data.getString("redirect").contains("formId=error_403&cancelMessage=请到“商城管理-基础设置-商城首页配置”中启用首页配置频道。"));
    }

    @Test
    void promotionCardsLoadTheirGoodsBySelectMode() {
        // B: best sold self-run goods first
        assertEquals("1003", firstGoodsOfCard(1));
        set("pmm_promotion", 952, "selectmode", "C");
        // Card index 1 follows promotion 952; mode C replaces the best-sold order that put 1003
        // first.
        assertEquals("1007", firstGoodsOfCard(1));
        // another source: its on-sale e-commerce goods (2003 is off sale)
        set("pmm_compconfig", 901, "goodsclass", "2");
        // With goodsclass 2 on channel 901, the card draws its goods from the other source: mode C
        // gives 2001, 2002, and mode B gives 2002, 2001.
        assertEquals(List.of("2001", "2002"), ids(cardGoods(1)));
        set("pmm_promotion", 952, "selectmode", "B");
        assertEquals(List.of("2002", "2001"), ids(cardGoods(1)));
        // A: the configured goods that are on sale
        set("pmm_prodmanage", 1003, "status", "B");
        // Status B on goods 1003 takes it out of card 0, leaving only 2001 of the configured
        // goods.
        assertEquals(List.of("2001"), ids(cardGoods(0)));
        set("pmm_promotion", 952, "selectmode", "X");
        // An unknown mode X leaves card 1 with no goodsGroup key at all, while the page still
        // builds.
        assertFalse(data(api.getMainPageConfig(map())).getJSONArray("cardBody").getJSONObject(1).has("goodsGroup"));
    }

    private String firstGoodsOfCard(int card) {
        return (String) ids(cardGoods(card)).get(0);
    }

    private JSONArray cardGoods(int card) {
        // Rebuilds the whole page on every call, so each edit is seen; returns the first goods
        // group of the given card.
        JSONObject cardJo = data(api.getMainPageConfig(map())).getJSONArray("cardBody").getJSONObject(card);
        return cardJo.getJSONArray("goodsGroup").getJSONArray(0);
    }

    @Test
    void theRankPicksTheChannelOfEachPart() {
        // rank may be an Integer or a String.
        Map<String, Object> self = map("rank", 1);
        Map<String, Object> jd = map("rank", "2");
        Map<String, Object> unknown = map("rank", 9);
        JSONArray selfFloor = data(api.loadJdProducts(self)).getJSONArray("categoryGoods");
        // categories in configured order: the manual paper before the best sold pens
        assertEquals(List.of("1002"), ids(selfFloor.getJSONObject(0).getJSONArray("goods")));
        assertEquals(List.of("1003"), ids(selfFloor.getJSONObject(1).getJSONArray("goods")));
        JSONObject jdFloor = data(api.loadJdProducts(jd)).getJSONArray("categoryGoods").getJSONObject(0);
        assertEquals("DG01", jdFloor.getJSONObject("category").get("number"));
        assertEquals(List.of("2001"), ids(jdFloor.getJSONArray("goods")));
        assertEquals(2, data(api.loadMalSwiper(self)).getJSONArray("swiperSlide").size());
        // The rank-2 swiper differs in its options, which shows that each part comes from the
        // chosen channel.
        assertEquals(false, data(api.loadMalSwiper(jd)).getJSONObject("option").get("autoplay"));
        assertEquals(2, data(api.loadBottombox(self)).getJSONArray("link").size());
        assertEquals(2, data(api.loadStoreBody(self)).getJSONArray("shops").size());
        assertEquals(2, ((JSONArray) api.loadCardBody(self).getData()).size());
        // An unknown rank still succeeds, giving an empty list or an empty object depending on the
        // part.
        assertTrue(data(api.loadMalSwiper(unknown)).getJSONArray("swiperSlide").isEmpty());
        assertTrue(data(api.loadJdProducts(unknown)).getJSONArray("categoryGoods").isEmpty());
        assertTrue(data(api.loadStoreBody(unknown)).isEmpty());
        assertTrue(((JSONArray) api.loadCardBody(unknown).getData()).isEmpty());
        // With no rank at all, the call fails.
        assertFalse(api.loadMalSwiper(map()).isSuccess());
    }

    @Test
    @SuppressWarnings("unchecked")
    void cardsAndFloorsSkipEntriesWithoutGoodsAndKeepGoodsWithoutAPicture() {
        Map<String, Object> self = map("rank", 1);
        // Removing the thumbnail must not drop goods 1003, while removing the goods of the second
        // entry of promotion 951 must drop that entry.
        EntityStore.byId("pmm_prodmanage", 1003).remove("thumbnail");
        ((List<Map<String, Object>>) EntityStore.byId("pmm_promotion", 951).get("entryentity")).get(1).remove("goods");
        set("pmm_promotion", 952, "selectmode", "X");
        JSONArray cards = (JSONArray) api.loadCardBody(self).getData();
        // Card 0 keeps only 1003 once the entry without goods is skipped; card 1 in mode X comes
        // back here with an empty goods group.
        assertEquals(List.of("1003"), ids(cards.getJSONObject(0).getJSONArray("goodsGroup").getJSONArray(0)));
        assertTrue(cards.getJSONObject(1).getJSONArray("goodsGroup").getJSONArray(0).isEmpty());
        JSONArray floor = data(api.loadJdProducts(self)).getJSONArray("categoryGoods");
        assertEquals(List.of("1003"), ids(floor.getJSONObject(1).getJSONArray("goods")));
        // With no entries at all, card 0 still has one goods group, and it is empty.
        EntityStore.byId("pmm_promotion", 951).put("entryentity", new ArrayList<>());
        assertTrue(((JSONArray) api.loadCardBody(self).getData()).getJSONObject(0).getJSONArray("goodsGroup").getJSONArray(0).isEmpty());
    }

    @Test
    void getNavJoGivesTheCategoryTreeOfTheSource() {
        // navItems is the category tree of the source, and source may be a String or an Integer.
        JSONObject nav = data(api.getNavJo(map("source", "1")));
        JSONObject office = nav.getJSONArray("navItems").getJSONObject(0);
        assertEquals("OF", office.get("number"));
        assertEquals(2, office.getJSONArray("children").size());
        assertEquals("DG", data(api.getNavJo(map("source", 2))).getJSONArray("navItems").getJSONObject(0).get("number"));
    }

    @Test
    void floorsAndBaseConfigOfTheHomepageConfigOrAGivenOne() {
        // total counts all 8 floors even though size 2 returns only two.
        JSONObject floors = data(api.getFloors(map("start", 1, "size", 2)));
        assertEquals(8, floors.getInt("total"));
        assertEquals("pmm_carousel", floors.getJSONArray("floors").getJSONObject(0).get("number"));
        assertEquals(2, floors.getJSONArray("floors").size());
        // Without a configId, the config that is on the homepage is used; configId 902 selects
        // another config whose base data has no logo key.
        assertEquals("Self-run channel", data(api.getBaseMainPageConfig(map())).get("name"));
        JSONObject jd = data(api.getBaseMainPageConfig(map("configId", "902")));
        assertEquals("2", jd.get("goodsclass"));
        assertFalse(jd.has("logo"));
        // An unknown configId yields a message that points to error_403 instead of data.
        assertTrue(api.getBaseMainPageConfig(map("configId", 7)).getMessage().contains("error_403"));
    }

    @Test
    void withoutAnEnabledHomepageConfigTheCallerIsToldToEnableOne() {
        set("pmm_compconfig", 901, "isonhomepage", false);
        // With isonhomepage off for 901 there is no homepage config: getBaseMainPageConfig puts
        // the hint in its message, while getFloors throws KDBizException.
        String message = api.getBaseMainPageConfig(map()).getMessage();
        assertTrue(message.contains("cancelMessage=请到“商城管理-基础设置-商城首页配置”中启用首页配置频道。"));
        KDBizException e = assertThrows(KDBizException.class, () -> api.getFloors(map()));
        assertTrue(e.getMessage().contains("启用首页配置频道"));
    }
}
