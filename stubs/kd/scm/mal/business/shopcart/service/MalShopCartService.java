// Stand-in for the mall business module's shop cart service: one cart per user, rows (user, goods, platform, qty) of mal_shopcart.
package kd.scm.mal.business.shopcart.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

public class MalShopCartService {
    private static final String CART = "mal_shopcart";

    private static QFilter mine() {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId());
    }

    private static void positive(BigDecimal qty) {
        if (qty == null || qty.signum() <= 0) throw new KDBizException("The quantity must be greater than zero.");
    }

    // A goods that may be sold: known, on sale, in a quantity above zero; priced for the org. Platform "1" is self-run.
    public MalGoods saleable(Long goodsId, String goodsNumber, String platform, BigDecimal qty, long orgId) {
        positive(qty);
        MalGoods goods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParamWithSku(goodsId == null ? 0L : goodsId,
                goodsNumber, platform, qty, null, orgId), true, false);
        if (!goods.isOnSale()) throw new KDBizException(String.format("Goods %s is off sale.", goods.getSku()));
        return goods;
    }

    private DynamicObject item(Long goodsId, String platform) {
        return BusinessDataServiceHelper.loadSingleFromCache(CART,
                mine().and("goods", "=", goodsId).and("platform", "=", platform).toArray());
    }

    public void addToCart(Long goodsId, String platform, BigDecimal qty) {
        saleable(goodsId, null, platform, qty, RequestContext.get().getOrgId());
        DynamicObject item = item(goodsId, platform);
        if (item == null) {
            Map<String, Object> row = new LinkedHashMap<>(Map.of("id", EntityStore.newId(),
                    "user", RequestContext.get().getCurrUserId(), "goods", goodsId, "platform", platform));
            EntityStore.rows(CART).add(row);
            item = new DynamicObject(row);
        }
        item.set("qty", item.getBigDecimal("qty").add(qty));
    }

    public void modifyCartItemQty(Long goodsId, String platform, BigDecimal qty) {
        positive(qty);
        DynamicObject item = item(goodsId, platform);
        if (item == null) throw new KDBizException(String.format("Goods %s is not in the cart.", goodsId));
        item.set("qty", qty);
    }

    public void deleteCartItems(List<Long> goodsIds) {
        long user = RequestContext.get().getCurrUserId();
        EntityStore.rows(CART).removeIf(r -> EntityStore.same(r.get("user"), user) && goodsIds != null
                && goodsIds.stream().anyMatch(id -> EntityStore.same(r.get("goods"), id)));
    }

    // Items priced for the current org; the receipt address only when it is one of the user's.
    public MalCartVo getCart(Long receiptId) {
        List<MalCartItemVo> items = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query(CART, "goods,platform,qty", mine().toArray(), "id asc")) {
            MalGoods goods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(r.getLong("goods"), r.getString("platform"),
                    r.getBigDecimal("qty"), null, RequestContext.get().getOrgId()), true, false);
            items.add(new MalCartItemVo(goods, r.getBigDecimal("qty")));
        }
        return new MalCartVo(items, receiptId == null ? null : address(receiptId));
    }

    public Map<String, Object> address(Long receiptId) {
        DynamicObject a = QueryServiceHelper.queryOne("mal_address", "id,consignee,phone,address",
                mine().and("id", "=", receiptId).toArray());
        return a == null ? null : a.getDataMap();
    }
}
